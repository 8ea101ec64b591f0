package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens another application ("externalapp" links) by its package name, or its page in the store
 * when it is not installed: the store application first, the store's web page when there is none.
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    public static void openAppOrStore(Activity activity, String appId) {
        if (activity == null || TextUtils.isEmpty(appId)) {
            return;
        }
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appId);
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }
}
