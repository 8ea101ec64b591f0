package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screenshot image urls of a banner page, in a compact and a regular size. ImageUrlsDeserializer
 * fills both lists for Gson; populateFromJson does the same from org.json.
 */
public final class Screenshots {
    public List<String> compactUrls;
    public List<String> regularUrls;

    /**
     * Replaces both lists with the non-empty "URLImage" values of the "compact" and "regular"
     * arrays. A missing array gives an empty list.
     */
    public static void populateFromJson(Screenshots screenshots, JSONObject object) {
        screenshots.compactUrls = readUrls(object.optJSONArray("compact"));
        screenshots.regularUrls = readUrls(object.optJSONArray("regular"));
    }

    private static List<String> readUrls(JSONArray array) {
        List<String> urls = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject image = array.optJSONObject(i);
                String url = image != null ? image.optString("URLImage") : null;
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }
}
