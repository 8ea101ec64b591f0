/*
 * Holds at most one partial wake lock in a static field shared by all callers: acquire releases
 * any existing lock and replaces it with a newly acquired one, and release lets it go.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(final Context context) {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
            // Clearing the field first means a null context leaves no lock stored.
            wakeLock = null;
            if (context != null) {
                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "D2gWakeLock");
            }
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (final Exception ignored) {
        }
    }

    public static void release() {
        try {
            // Only a held lock is released, and the field is cleared either way.
            if (wakeLock != null && wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (final Exception ignored) {
                }
            }
            wakeLock = null;
        } catch (final Exception ignored) {
        }
    }
}
