package unnamed;

import java.lang.reflect.Type;

/**
 * Deserializes an item
 */
public final class AccessRightsDeserializer implements JsonDeserializer {
    private Gson parser = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
        ChannelInfo2 channelInfo = parser.fromJson(json, ChannelInfo2.class);

        JsonObject accessRights = null;
        // accessRights stays null unless AccessRights is a JSON object, so a missing, null or
        // non-object value reaches both flag lookups as null.
        if ((json instanceof JsonObject) && json.getAsJsonObject().has("AccessRights") && (json.getAsJsonObject().get("AccessRights") instanceof JsonObject)) {
            accessRights = json.getAsJsonObject().get("AccessRights").getAsJsonObject();
        }

        channelInfo.noAccess = JsonUtils.getBooleanProperty(accessRights, "NoAccess");
        channelInfo.cat5Access = JsonUtils.getBooleanProperty(accessRights, "Cat5Access");

        return channelInfo;
    }
}
