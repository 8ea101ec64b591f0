/*
 * Classifies the device once and keeps the result in static fields that the other helpers read.
 * init must therefore run before getDeviceType or the is* size checks, or they give phone answers.
 * The remaining methods are stateless reads of the current configuration and display metrics:
 * orientation, multi-window and picture-in-picture state, dp-to-pixel conversion and screen sides.
 */
package unnamed;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelvenix.android.canal.R;

/**
 * Screen facts set once by init (App.onCreate): the size class (1 phone, 2 and 3 tablets by
 * smallest width 600 and 720 dp, 4 TV) and the device name put in the start URLs.
 */
public final class ScreenUtils {

    /**
     * Stays 1 (phone) until init runs.
     */
    public static int screenSizeClass = 1;
    public static String appName;

    public static void init(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // The TV test comes first, so a TV with a 720 dp smallest width still gets 4.
        if (context.getResources().getBoolean(R.bool.is_google_tv)
                || (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)) {
            screenSizeClass = 4;
        } else if (configuration.smallestScreenWidthDp >= 720) {
            screenSizeClass = 3;
        } else if (configuration.smallestScreenWidthDp >= 600) {
            // Example: a smallest width of 650 dp fails the 720 test and lands here as 2.
            screenSizeClass = 2;
        } else {
            screenSizeClass = 1;
        }
        appName = context.getString(R.string.android_device);
    }

    public static String getDeviceType() {
        // Classes 2 and 3 both map to Tablette; any value other than 2, 3 or 4 gives Mobile.
        switch (screenSizeClass) {
            case 2:
            case 3:
                return "Tablette";
            case 4:
                return "TV";
            default:
                return "Mobile";
        }
    }

    public static boolean isPhone() {
        return screenSizeClass == 1;
    }

    public static boolean isTablet() {
        return screenSizeClass == 2 || screenSizeClass == 3;
    }

    public static boolean isTv() {
        return screenSizeClass == 4;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isInMultiWindow(Activity activity) {
        // The version test short-circuits before isInMultiWindowMode, which exists only from API
        // 24. Unlike the picture-in-picture check, activity must not be null here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    public static boolean isInPictureInPicture(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null && activity.isInPictureInPictureMode();
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 16 dp at density 2.625 gives 42 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getSmallestWidthPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the min and max of the two sides gives the same numbers in portrait and
        // landscape.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getLargestWidthPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static float getSmallestWidthDp(Context context) {
        return getSmallestWidthPx(context) / context.getResources().getDisplayMetrics().density;
    }

    public static float getLargestWidthDp(Context context) {
        return getLargestWidthPx(context) / context.getResources().getDisplayMetrics().density;
    }

    /**
     * True when the longer side is less than 1.5 times the shorter one (4:3 tablets).
     */
    public static boolean isNearSquare(Context context) {
        // Example: 2048x1536 gives 2048 < 2304, so true; 1920x1080 gives 1920 < 1620, so false.
        return getLargestWidthPx(context) < 1.5f * getSmallestWidthPx(context);
    }
}
