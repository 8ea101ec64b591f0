/*
 * Forwards an event name, with no extra values, to the shared TrackingManager instance.
 */
package unnamed;

import android.content.Context;

import com.appsflyer.TrackingManager;

public final class TrackingHelper {
    public static void trackEvent(Context context, String message) {
        TrackingManager.getInstance().trackEvent(context, message, null);
    }
}
