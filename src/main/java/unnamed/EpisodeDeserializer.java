/*
 * Turns episode JSON into a Program through a plain Gson parse. It then sets seasonNumber to -1
 * when the key is absent, and stores each raw "videoURLs" entry as a JSON string on the video at
 * the same index.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes an episode
 */
public class EpisodeDeserializer implements JsonDeserializer {
    private static final String TAG = EpisodeDeserializer.class.getSimpleName();

    private Gson parser = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseEpisode(json);
    }

    private Program parseEpisode(JsonElement json) throws JsonParseException {
        Program program = parser.fromJson(json, Program.class);

        // Checked on the raw JSON rather than on the parsed field, so an absent key can be told
        // apart from any parsed value.
        boolean containsSeason = json != null && json instanceof JsonObject && json.getAsJsonObject().has("seasonNumber");
        if (!containsSeason) {
            program.seasonNumber = -1;
        }

        try {
            JsonArray jsonVideoUrls = (JsonArray) json.getAsJsonObject().get("videoURLs");
            // Entries pair by index: video i gets array entry i. A shorter array, a non-array
            // value or a non-object json throws, and the catch logs it, keeping any entries
            // already set.
            if ((jsonVideoUrls != null) && (jsonVideoUrls.size() > 0)) {
                for (int i = 0; i < program.videos.size(); i++) {
                    program.videos.get(i).jsonVideoUrl = jsonVideoUrls.get(i).getAsJsonObject().toString();
                }
            }
        } catch (Exception e) {
            ErrorUtils.logError(e);
        }

        return program;
    }
}
