/*
 * Deserializes a ContentItem with a plain Gson and sets seasonNumber to -1 when the JSON object
 * has no seasonNumber key. This lets callers tell an absent season from a parsed value such as 0.
 * When the key is present, Gson's result is left untouched.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class PlaybackItemDeserializer implements JsonDeserializer {
    private Gson gson = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException

    {
        ContentItem deserialized = this.gson.fromJson(json, ContentItem.class);

        boolean hasSeasonNumber = false;
        if (json != null && json instanceof JsonObject) {
            JsonObject obj = json.getAsJsonObject();
            if (obj.has("seasonNumber")) {
                hasSeasonNumber = true;
            }
        }

        if (!hasSeasonNumber) {
            deserialized.seasonNumber = -1;
        }

        return deserialized;
    }
}
