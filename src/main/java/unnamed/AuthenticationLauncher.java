/*
 * Opens the PassManager authentication view for the caller's request code, passing fixed arguments
 * null, 1000 and null; enabled is public and mutable.
 */
package unnamed;

import android.app.Activity;

import fr.evrenex.cansso.sdkandroid.PassManager;

public final class AuthenticationLauncher {
    public static boolean enabled = true;
    public static final int authRequestCode = AnalyticsEvent.codes.Authentication;

    public static void display(Activity activity, int requestCode) {
        PassManager.displayAuthenticationCosView(activity, null, 1000, requestCode, null);
    }
}
