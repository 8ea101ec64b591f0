/*
 * Holds a program detail response made of a display configuration and a program detail. It can be
 * filled either from a whole JSON object or from an array of playset entries. populate fills the
 * existing sub-objects in place, creating each one only when its key is present and the field is
 * still null. populatePlaysets instead replaces the detail with a fresh one whose program holds
 * only playsets built from the array.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DetailResponse {
    @SerializedName("currentPage") public DisplayConfig currentPage;
    @SerializedName("detail") public ProgramDetail detail;

    /**
     * Reads "currentPage" and then "detail". Any exception is dropped, so a failure while reading
     * the first part leaves detail untouched.
     */
    public static void populate(DetailResponse detailResponse, JSONObject jsonObject) {
        try {
            JSONObject displayConfigJSon = jsonObject.optJSONObject("currentPage");
            if (displayConfigJSon != null) {
                if (detailResponse.currentPage == null) {
                    detailResponse.currentPage = new DisplayConfig();
                }
                DisplayConfig.populateFromJson(detailResponse.currentPage, displayConfigJSon);
            }

            JSONObject detailJSon = jsonObject.optJSONObject("detail");
            if (detailJSon != null) {
                if (detailResponse.detail == null) {
                    detailResponse.detail = new ProgramDetail();
                }
                ProgramDetail.populateFromJson(detailResponse.detail, detailJSon);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any earlier detail is discarded. Each array element must be an object that holds a "playset"
     * object, because psPlayset is used without a null check.
     */
    public static void populatePlaysets(DetailResponse detailResponse, JSONArray jsonArray) throws JSONException {
        detailResponse.detail = new ProgramDetail();

        detailResponse.detail.informations = new Program();
        detailResponse.detail.informations.playsets = new ArrayList<VideoItem>();

        // Each array entry becomes one playset of the program
        for (int ps = 0; ps < jsonArray.length(); ps++) {
            JSONObject playsetJSON = jsonArray.getJSONObject(ps);
            VideoItem videoItem = new VideoItem();
            JSONObject psPlayset = playsetJSON.optJSONObject("playset");
            videoItem.encryption = psPlayset.optString("drmType");
            videoItem.optionId = psPlayset.optString("distTechnology");
            videoItem.productId = psPlayset.optString("contentId");
            videoItem.idKey = psPlayset.optString("idKey");
            // The whole array entry is passed on as text, not only its playset object, together
            // with the VideoItem already partly filled above.
            ConsoLoader.parseConsoResponse(playsetJSON.toString(), videoItem);
            detailResponse.detail.informations.playsets.add(videoItem);
        }
    }
}
