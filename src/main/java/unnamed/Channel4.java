package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscription offer channel details.
 */
public final class Channel4 {
    /**
     * Program guide item ID.
     */
    @SerializedName("EpgId")
    public String epgId;
    /**
     * Image asset URL.
     */
    @SerializedName("URLImage")
    public String urlImage;

    /**
     * Loads channels from JSON array.
     *
     * @param out list to collected loaded objects in.
     * @param jArray JSON array with objects.
     */
    public final static void parseChannels(List<Channel4> out, JSONArray jArray) {
        // A null output list makes this a no-op, and a null array adds nothing.
        if (out != null) {
            try {
                int count = jArray == null ? 0 : jArray.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject jChannel = jArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (jChannel == null) continue;
                    Channel4 channel = new Channel4();
                    try {
                        // Missing keys give an empty string rather than null, and the key names
                        // are case-sensitive.
                        channel.epgId = jChannel.optString("EpgId");
                        channel.urlImage = jChannel.optString("URLImage");
                    } catch (Exception ignore) { }
                    out.add(channel);
                }
            } catch (Exception ignore) { }
        }
    }
}
