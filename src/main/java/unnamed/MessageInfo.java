/*
 * A Page carrying a message title, a text and a numeric code, which can be filled from an org.json
 * object through populate.
 */
package unnamed;

import org.json.JSONObject;
import com.google.gson.annotations.SerializedName;

public final class MessageInfo extends Page {
    @SerializedName("title") public String title;
    @SerializedName("text") public String text;
    @SerializedName("code") public int code;

    /**
     * Reuses an existing currentPage, or creates one only when the key is present. A missing title
     * or text becomes an empty string and a missing code becomes 0. Any exception is dropped and
     * skips the remaining steps.
     */
    public static void populate(MessageInfo messageInfo, JSONObject jsonObject) {
        try {
            JSONObject displayConfigJSon = jsonObject.optJSONObject("currentPage");
            if (displayConfigJSon != null) {
                if (messageInfo.currentPage == null) {
                    messageInfo.currentPage = new DisplayConfig();
                }
                DisplayConfig.populateFromJson(messageInfo.currentPage, displayConfigJSon);
            }
            messageInfo.title = jsonObject.optString("title");
            messageInfo.text = jsonObject.optString("text");
            messageInfo.code = jsonObject.optInt("code");

        } catch (Exception ignored) {
        }
    }
}
