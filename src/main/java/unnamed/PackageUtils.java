/*
 * Checks packages in two ways: a name prefix test, and a PackageManager lookup of the system
 * flags.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Utility functions for dealing with Packages. */
public final class PackageUtils {
    public static boolean isGooglePackage(String packageName) {
        // Null yields false, and only the literal prefix with the trailing dot matches, so
        // "com.google" alone does not count.
        return packageName != null && packageName.startsWith("com.google.");
    }

    public static boolean isSystemApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            // Either flag counts, so a preinstalled app that has since been updated still reports
            // true.
            int appInfoFlags = ai != null ? ai.flags : 0;
            return (appInfoFlags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (appInfoFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
        // An unknown package name lands here and is reported as not a system app.
        return false;
    }
}
