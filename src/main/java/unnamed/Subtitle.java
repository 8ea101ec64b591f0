package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details for a subscription sub list item.
 */
public final class Subtitle {
    /**
     * Display title.
     */
    @SerializedName("label")
    public String label;
    /**
     * Package color as hexadecimal code.
     */
    @SerializedName("hexadecimalPackageColorCode")
    public String packageColorHex;

    /**
     * Loads subtitle objects from JSON array.
     *
     * @param out collection to add objects in.
     * @param jArray JSON array to load objects from.
     */
    public final static void parseSubtitles(List<Subtitle> out, JSONArray jArray){
        // A null output list makes this a no-op, and a null array adds nothing.
        if (out != null) {
            try {
                int count = jArray == null ? 0 : jArray.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject jSbtl = jArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (jSbtl == null) continue;
                    Subtitle subtitle = new Subtitle();
                    try {
                        subtitle.label = jSbtl.optString("label");
                        // The colour code is stored as the raw string, and a missing key gives an
                        // empty string.
                        subtitle.packageColorHex = jSbtl.optString("hexadecimalPackageColorCode");
                    } catch (Exception ignore) { }
                    out.add(subtitle);
                }
            } catch (Exception ignore) { }
        }
    }
}
