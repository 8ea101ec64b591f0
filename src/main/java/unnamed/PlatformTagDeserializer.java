/*
 * Parses AppConfig3 with a plain Gson instance, then overwrites platform with "pc" when
 * DeviceUtils.getDrmLevel() returns 1. Any other level keeps the parsed platform value.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes the app configuration and forces the "pc" platform when the device reports level 1
 */
public final class PlatformTagDeserializer implements JsonDeserializer {
    private Gson parser = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AppConfig3 config = parser.fromJson(json, AppConfig3.class);
        // The level is queried on every deserialization and is not stored here.
        if (DeviceUtils.getDrmLevel() == 1) {
            config.platform = "pc";
        }

        return config;
    }
}
