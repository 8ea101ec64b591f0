/*
 * Caches the start and profile configurations read from preferences in static fields; once a field
 * is non-null, later calls return it without reading preferences again.
 */
package unnamed;

import android.content.Context;

public final class ConfigHolder {

    public static StartConfig config;
    public static ProfileConfig account;

    public static StartConfig getConfig(Context context) {
        if (config == null) {
            config = AppPreferences.getStart(context);
        }
        return config;
    }

    public static ProfileConfig getAccount(Context context) {
        if (account == null) {
            account = AppPreferences.getConfiguration(context);
        }
        return account;
    }
}
