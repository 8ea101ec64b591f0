/*
 * Parses a ContentSection with a plain Gson instance and derives its numeric displayType from the
 * type string. The match ignores case, so callers can branch on an int instead of comparing names.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes content section
 */
public class ContentTypeDeserializer implements JsonDeserializer {
    private static final String TAG = ContentTypeDeserializer.class.getSimpleName();

    /**
     * A new Gson with no adapters, so the nested fromJson does not recurse into this deserializer.
     */
    private Gson parser = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ContentSection section = parser.fromJson(json, ContentSection.class);

        if (!TextUtils.isEmpty(section.type)) {
            // Lower-casing first means "ContentGrid" and "contentgrid" select the same case.
            switch (section.type.toLowerCase()) {
                case "carrousel":
                    section.displayType = 1;
                    break;
                case "links":
                    section.displayType = 9;
                    break;
                case "textlist":
                    section.displayType = 2;
                    break;
                case "contentrow":
                    section.displayType = 3;
                    break;
                case "contentgrid":
                    section.displayType = 5;
                    break;
                // A non-empty type that matches no case keeps the displayType the parse produced.
                default:
                    break;
            }
        } else {
            // Reached only for a null or empty type, which always gets displayType 0.
            section.displayType = 0;
            new StringBuilder("Unknown type: ").append(section.type).append(" to be converted to typeId at deserialization");
        }

        return section;
    }
}
