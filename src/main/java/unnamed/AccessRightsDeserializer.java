/*
 * Builds a ChannelInfo2 from JSON with a plain Gson parse, then sets its noAccess and cat5Access
 * flags from the nested "AccessRights" object, both read through GsonHolder.getBooleanProperty.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes an item
 */
public final class AccessRightsDeserializer implements JsonDeserializer {
    /**
     * A new Gson with no adapters registered, so the fromJson call below does not call back into
     * this deserializer.
     */
    private Gson parser = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ChannelInfo2 channelInfo = parser.fromJson(json, ChannelInfo2.class);

        // Stays null when json is not an object, or when "AccessRights" is missing or is not an
        // object; both flags are then read from null.
        JsonObject accessRights = null;
        if ((json instanceof JsonObject) && json.getAsJsonObject().has("AccessRights") && (json.getAsJsonObject().get("AccessRights") instanceof JsonObject)) {
            accessRights = json.getAsJsonObject().get("AccessRights").getAsJsonObject();
        }

        channelInfo.noAccess = GsonHolder.getBooleanProperty(accessRights, "NoAccess");
        channelInfo.cat5Access = GsonHolder.getBooleanProperty(accessRights, "Cat5Access");

        return channelInfo;
    }
}
