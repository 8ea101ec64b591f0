/*
 * Holds a series' information item and its seasons. populate fills them from an org.json object by
 * passing each part to ContentItem's reader methods.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a series detail response
 *
 */
public class SeriesDetail {
    @SerializedName("informations") public ContentItem informations;
    @SerializedName("seasons") public ArrayList<ContentItem> seasons;

    private final String tag = SeriesDetail.class.getSimpleName();

    /**
     * informations is replaced only when its key exists. seasons is replaced by a new list, left
     * empty when its key is absent, unless reading informations throws first. Any exception is
     * dropped.
     */
    public static void populate(SeriesDetail seriesDetail, @NonNull JSONObject jsonObject) {
        try {
            if (jsonObject.has("informations")) {
                JSONObject informationsJSons = jsonObject.optJSONObject("informations");
                seriesDetail.informations = new ContentItem();
                ContentItem.readFromJson(seriesDetail.informations, informationsJSons);
            }

            seriesDetail.seasons = new ArrayList<>();
            if (jsonObject.has("seasons")) {
                JSONArray jSonArray = jsonObject.optJSONArray("seasons");
                ContentItem.readListFromJson(seriesDetail.seasons, jSonArray);
            }
        } catch (Exception ignored) {
        }
    }
}
