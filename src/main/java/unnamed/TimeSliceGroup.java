/*
 * Models a time slice label with its content items, filled by Gson or by parseList from an
 * org.json array. parseList appends one group per object element, reading timeSlice and passing
 * the contents array to ContentItem.readListFromJson.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modèle pour une tranche horaire et ses contenus
 */

public final class TimeSliceGroup {
    /**
     * Tranche horaire
     */
    @SerializedName(value = "timeSlice")
    public String timeSlice;

    /**
     * Contenus
     */
    @SerializedName(value = "contents")
    public List<ContentItem> contents;


    /**
     * A null result list makes this a no-op and a null array adds nothing. Each object element is
     * added even when reading it throws partway.
     */
    public static void parseList(List<TimeSliceGroup> result, JSONArray array) {
        if (result != null) {
            int i;
            JSONArray optJSONArray;
            JSONObject optJSONObject;
            try {
                int count = array != null ? array.length() : 0;
                for (i = 0; i < count; i++) {
                    optJSONObject = array.optJSONObject(i);
                    if (optJSONObject != null) {
                        TimeSliceGroup item = new TimeSliceGroup();
                        try {
                            item.timeSlice = optJSONObject.optString("timeSlice");
                            optJSONArray = optJSONObject.optJSONArray("contents");
                            if (optJSONArray != null) {
                                // contents starts null here, so only a non-empty array gets a new
                                // list. An empty array passes null to readListFromJson, and a
                                // missing key leaves contents null.
                                if (optJSONArray.length() > 0) {
                                    if (item.contents == null) {
                                        item.contents = new ArrayList();
                                    } else {
                                        item.contents.clear();
                                    }
                                }
                                ContentItem.readListFromJson(item.contents, optJSONArray);
                            } else if (item.contents != null) {
                                item.contents.clear();
                            }
                        } catch (Exception e) {
                        }
                        result.add(item);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
