/*
 * Static helpers for push notifications. They start or stop the registration service, read and
 * write push flags in the default SharedPreferences, and open the system notification settings for
 * the app. registerForPush starts RegistrationIntentService only when Google Play services report
 * SUCCESS; otherwise it may show Google's resolution dialog. Writes use apply(), which updates
 * memory at once and saves to disk in the background, so a read right after a write in the same
 * process already sees the new value.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelvenix.android.canal.push.RegistrationIntentService;

public class PushHelper {

    private static final String TAG = PushHelper.class.getSimpleName();

    public static void registerForPush(final Activity activity) {
        final GoogleApiAvailability googlePlayServices = GoogleApiAvailability.getInstance();
        int resultCode = googlePlayServices.isGooglePlayServicesAvailable(activity);
        boolean registerPush = true;
        // Any result other than SUCCESS blocks registration, even when the dialog is shown, so
        // after the user fixes the issue the method must be called again.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googlePlayServices.isUserResolvableError(resultCode)) {
                // 9000 is passed as the dialog's request code, and no cancel listener is set.
                googlePlayServices.getErrorDialog(activity, resultCode, 9000, (DialogInterface.OnCancelListener) null).show();
            }
            registerPush = false;
        }
        if (registerPush) {
            activity.startService(new Intent(activity, RegistrationIntentService.class));
        }
    }

    /**
     * Stopping the service leaves the stored token flag and endpoint as they were.
     */
    public static void unregisterForPush(final Activity activity) {
        activity.stopService(new Intent(activity, RegistrationIntentService.class));
    }

    public static void setTokenSentToServer(final Context context, final boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("tokenSentToServer", value)
                .apply();
    }
    
    public static void setEndpoint(final Context context, final String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("endpointPush", value)
                .apply();
    }

    /**
     * Returns an empty string when no endpoint has been saved.
     */
    public static String getEndpoint(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("endpointPush", "");
    }
    
    public static boolean areNotificationsAllowed(final Context context) {
        // Both the feature flag and the system notification setting for the app must allow
        // notifications.
        return FeatureFlags.pushEnabled && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * False until setDoNotShowPushAgain has run; nothing here sets it back to false.
     */
    public static boolean shouldNotShowPushDialog(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PREFS_PUSH_DO_NOT_SHOW_AGAIN", false);
    }

    public static void setDoNotShowPushAgain(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("PREFS_PUSH_DO_NOT_SHOW_AGAIN", true)
                .apply();
    }

    public static void openNotificationSettings(final Context context) {

        final String packageName = context.getPackageName();

        try {
            // On newer releases the app's own notification screen is opened. Both the older
            // package and uid extras and the newer package extra key are set, so either form of
            // the settings screen can find the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                // ouverture du menu notification de l'application
                context.startActivity(intent);
            } else {
                // ouverture des détails de l'application
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI names this app for the details screen.
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // log de l'exception
            ErrorUtils.logError(e);
        }
    }
}
