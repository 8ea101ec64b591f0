/*
 * Lazily creates one shared instance whose ChannelManager is built from the application context,
 * so every caller reaches the same channel cache; creation uses double-checked locking on the
 * class.
 */
package unnamed;

import android.content.Context;

public class CacheManager {
    /**
     * Volatile so a thread reading it outside the lock sees a fully built instance once another
     * thread has published it.
     */
    static volatile CacheManager instance = null;

    public final ChannelManager cache;

    public static final class Builder {
        final Context appContext;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            this.appContext = context.getApplicationContext();
        }
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null || instance.cache == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    Builder builder = new Builder(context);
                    instance = new CacheManager(builder.appContext);
                }
            }
        }

        return instance;
    }

    private CacheManager(Context context) {
        this.cache = new ChannelManager(context.getApplicationContext());
    }
}
