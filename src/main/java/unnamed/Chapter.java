/*
 * Holds one chapter marker, made of a default flag, a label, a duration and a time, and turns a
 * JSON array into a list of them.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Chapter {
    @SerializedName("default")
    public boolean isDefault;
    @SerializedName("label")
    public String label;
    @SerializedName("duration")
    public int duration;
    @SerializedName("time")
    public int time;

    /**
     * Appends one Chapter per object element to chapters without clearing it. A null list does
     * nothing. Non-object elements are skipped. Missing keys give false, "" and 0.
     */
    public static void parseList(ArrayList<Chapter> chapters, JSONArray jsonArray) {
        if (chapters != null) {
            // If jsonArray is null, length() throws and the outer catch leaves the list unchanged.
            try {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = jsonArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        Chapter chapter = new Chapter();
                        // A failure here keeps the fields set so far and still adds the chapter.
                        try {
                            chapter.isDefault = optJSONObject.optBoolean("default");
                            chapter.label = optJSONObject.optString("label");
                            chapter.duration = optJSONObject.optInt("duration");
                            chapter.time = optJSONObject.optInt("time");
                        } catch (Exception e) {
                        }
                        chapters.add(chapter);
                    }
                }
            } catch (Exception e2) {
            }
        }
    }
}
