/*
 * Describes one broadcast of a programme: channel name, date text, UTC date and logo URL, read by
 * Gson or by parseDiffusions. parseDiffusions appends one Diffusion per JSONObject element of the
 * array to the caller's list. It skips elements that are not objects and does nothing when the
 * list is null.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Diffusion {

    @SerializedName("channelName")
    public String channelName;

    @SerializedName("diffusionDateUTC")
    public long diffusionDateUtc;

    @SerializedName("diffusionDate")
    public String diffusionDate;

    @SerializedName("URLLogo")
    public String logoUrl;

    public static void parseDiffusions(@NonNull final List<Diffusion> objects, @NonNull final JSONArray json) {

        if (objects != null) {
            try {
                // A null array gives a size of 0, so nothing is added.
                final int size = (json != null) ? json.length() : 0;
                for (int index = 0; index < size; index++) {
                    final JSONObject object = json.optJSONObject(index);
                    if (object != null) {
                        final Diffusion diffusion = new Diffusion();
                        try {
                            diffusion.logoUrl = object.optString("URLLogo");
                            diffusion.diffusionDate = object.optString("diffusionDate");
                            diffusion.diffusionDateUtc = object.optLong("diffusionDateUTC");
                            diffusion.channelName = object.optString("channelName");
                        } catch (final Exception e) {
                        }
                        // The Diffusion is added even if reading a field threw, keeping whatever
                        // was set. Missing keys give "" for the strings and 0 for the UTC date.
                        objects.add(diffusion);
                    }
                }
            } catch (final Exception e) {
            }
        }

    }

}
