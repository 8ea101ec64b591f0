/*
 * Reads single properties out of a parsed JSON tree and hands out one Gson set up with custom
 * deserializers for nine model types. The two property readers do not use the Gson instance: each
 * checks that the element is a JSON object holding a primitive under the key before converting it.
 * getGson builds the instance on its first call, after storing the application resources in a
 * static field of TextResourcesDeserializer, and returns that same instance afterwards.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Static helpers around one shared Gson that is built lazily.
 */
public final class GsonHolder
{
    /**
     * Null until the first getGson call, then kept for the life of the process.
     */
    private static Gson gson;

    /**
     * For {"id": 42} and key "id" this returns "42"; a missing key, a JSON null, an array or a
     * nested object gives null.
     */
    @Nullable
    public static String getStringProperty(JsonElement objects, String content_id)
    {
        String result = null;

        // Returns null unless objects is a JsonObject and both checks on content_id pass.
        if (objects != null && objects instanceof JsonObject && objects.getAsJsonObject().has(content_id)
            && objects.getAsJsonObject().get(content_id) instanceof JsonPrimitive)
        {
            result = objects.getAsJsonObject().get(content_id).getAsString();
        }

        return result;
    }

    /**
     * JsonPrimitive.getAsBoolean parses a non-boolean primitive as text, so "TRUE" gives true
     * while 1 or "yes" give false; a missing key or a non-primitive value also gives false.
     */
    public static boolean getBooleanProperty(JsonElement objects, String content_id)
    {
        Boolean result = null;

        if (objects != null && objects instanceof JsonObject && objects.getAsJsonObject().has(content_id)
            && objects.getAsJsonObject().get(content_id) instanceof JsonPrimitive)
        {
            result = objects.getAsJsonObject().get(content_id).getAsBoolean();
        }

        return result != null ? result : false;
    }

    /**
     * Only the first call's Context is used; later calls return the stored instance and ignore
     * ctx.
     */
    public static Gson getGson(Context ctx)
    {
        if (gson == null)
        {
            GsonBuilder gsonBuilder = new GsonBuilder();

            // Takes the resources of the application context rather than ctx itself, so the stored
            // reference does not depend on which component called first.
            TextResourcesDeserializer.resources = ctx.getApplicationContext().getResources();
            gsonBuilder.registerTypeAdapter(StartItem.class, new TextResourcesDeserializer());
            gsonBuilder.registerTypeAdapter(ContentSection.class, new ContentTypeDeserializer());
            gsonBuilder.registerTypeAdapter(FilterLabels.class, new FilterStateDeserializer());
            gsonBuilder.registerTypeAdapter(ChannelInfo2.class, new AccessRightsDeserializer());
            gsonBuilder.registerTypeAdapter(Screenshots.class, new ImageUrlsDeserializer());
            gsonBuilder.registerTypeAdapter(StringList.class, new TrueKeysDeserializer());
            gsonBuilder.registerTypeAdapter(AppConfig3.class, new PlatformTagDeserializer());
            gsonBuilder.registerTypeAdapter(ContentItem.class, new PlaybackItemDeserializer());
            gsonBuilder.registerTypeAdapter(Program.class, new EpisodeDeserializer());

            gson = gsonBuilder.create();
        }

        return gson;
    }
}
