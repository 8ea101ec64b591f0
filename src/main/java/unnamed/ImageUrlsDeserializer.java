/*
 * Parses a Screenshots object with a plain Gson instance, then replaces its compactUrls and
 * regularUrls with the "URLImage" strings from the "compact" and "regular" arrays. getJsonArray
 * locates each array and extractUrls turns it into a list. When an array is missing, its list ends
 * up empty rather than null.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializes compact and regular image urls
 */
public final class ImageUrlsDeserializer implements JsonDeserializer {
    private Gson parser = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Screenshots screenshots = parser.fromJson(json, Screenshots.class);

        JsonArray compactUrlsJson = getJsonArray(json, "compact");
        JsonArray regularUrlsJson = getJsonArray(json, "regular");

        screenshots.compactUrls = extractUrls(compactUrlsJson);
        screenshots.regularUrls = extractUrls(regularUrlsJson);

        return screenshots;
    }

    /**
     * @return The array stored under the given property, or null if there is none
     */
    private static JsonArray getJsonArray(JsonElement json, String propertyName) {
        // Returns null when json is null or not an object, lacks the property, or holds a
        // non-array there; for example, "compact": {} gives null.
        return (json != null) && (json instanceof JsonObject) && json.getAsJsonObject().has(propertyName) &&
                (json.getAsJsonObject().get(propertyName) instanceof JsonArray) ? json.getAsJsonObject().get(propertyName).getAsJsonArray() : null;
    }

    /**
     * @return The non-empty "URLImage" values of the array's elements
     */
    @NonNull
    private static List<String> extractUrls(JsonArray urlsJson) {
        // Null and empty URLs are skipped, so [{"URLImage":""},{"URLImage":"a"}] yields ["a"]. A
        // null array yields an empty list.
        List<String> urls = new ArrayList<>();
        if (urlsJson != null) {
            for (JsonElement object : urlsJson) {
                String url = GsonHolder.getStringProperty(object, "URLImage");

                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }

        return urls;
    }
}
