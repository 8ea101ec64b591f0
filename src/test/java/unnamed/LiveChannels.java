package unnamed;

import android.content.Context;

/**
 * Test support for the live channels: the app's channel cache as a newly started app has it. The
 * cache is a singleton (CacheManager), so without this a test would get the previous test's
 * manager, its application and its load flags (a load whose result never reached the main looper
 * stays "loading" and the next load does nothing).
 */
public final class LiveChannels {

    private LiveChannels() {
    }

    /** A new channel manager, its cache files cleared. */
    public static ChannelManager fresh(Context context) {
        CacheManager.instance = null;
        ChannelManager channels = CacheManager.getInstance(context).cache;
        channels.clearCache();
        return channels;
    }
}
