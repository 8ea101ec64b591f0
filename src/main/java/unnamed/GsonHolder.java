package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Static helpers around one shared cph that is built lazily.
 */
public final class GsonHolder
{
    /**
     * Built on the first getGson call and reused by every call after it.
     */
    private static cph gson;

    @Nullable
    public static String getStringProperty(cpm objects, String content_id)
    {
        String result = null;

        // Returns null unless objects is a cpp and both checks on content_id pass.
        if (objects != null && objects instanceof cpp && objects.g().a(content_id)
            && objects.g().b(content_id) instanceof cpr)
        {
            result = objects.g().b(content_id).b();
        }

        return result;
    }

    public static boolean getBooleanProperty(cpm objects, String content_id)
    {
        Boolean result = null;

        if (objects != null && objects instanceof cpp && objects.g().a(content_id)
            && objects.g().b(content_id) instanceof cpr)
        {
            result = objects.g().b(content_id).f();
        }

        // Any failed check gives false, so a false result cannot tell a stored false from a
        // missing entry.
        return result != null ? result : false;
    }

    /**
     * ctx is read only on the first call. After that the same instance is returned and ctx is
     * ignored.
     */
    public static cph getGson(Context ctx)
    {
        if (gson == null)
        {
            cpi gsonBuilder = new cpi();

            // Set before the deserializers are registered, and taken from the application context
            // rather than from ctx, which may be an activity.
            TextResourcesDeserializer.resources = ctx.getApplicationContext().getResources();
            gsonBuilder.a(StartItem.class, new TextResourcesDeserializer());
            gsonBuilder.a(ContentSection.class, new ContentTypeDeserializer());
            gsonBuilder.a(FilterLabels.class, new FilterStateDeserializer());
            gsonBuilder.a(ChannelRights.class, new AccessRightsDeserializer());
            gsonBuilder.a(Screenshots.class, new ImageUrlsDeserializer());
            gsonBuilder.a(StringList.class, new TrueKeysDeserializer());
            gsonBuilder.a(PlatformConfig.class, new PlatformTagDeserializer());
            gsonBuilder.a(ContentItem.class, new PlaybackItemDeserializer());
            gsonBuilder.a(Program.class, new EpisodeDeserializer());

            gson = gsonBuilder.a();
        }

        return gson;
    }
}
