/*
 * Turns a JSON object of flags into a StringList of the keys whose value is the boolean true, in
 * the object's key order. {"a": true, "b": false, "c": "true"} gives [a], since the string "true"
 * is not a boolean primitive. Any input that is not a JSON object, including null, gives an empty
 * list rather than null.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public final class TrueKeysDeserializer implements JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException

    {
        StringList result = new StringList();
        result.items = new ArrayList<String>();

        if (json != null && json instanceof JsonObject) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Values that are arrays, objects, numbers, strings or JSON null are skipped without
            // error.
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                JsonElement jsonElement = entry.getValue();
                if (jsonElement != null
                        && jsonElement instanceof JsonPrimitive
                        && jsonElement.getAsJsonPrimitive().isBoolean()
                        && jsonElement.getAsBoolean()) {
                    String key = entry.getKey();
                    result.items.add(key);
                }
            }
        }

        return result;
    }
}
