/*
 * Decides whether a video ad should be fetched for a content detail and, if so, starts a
 * background fetch. loadAd reads the ad settings from the shared profile configuration, the item's
 * URL, duration and id from the detail response, and the user's subscriber and identified status.
 * It then either answers the callback with null or hands all of this to an AdFetchTask on the
 * serial executor. The task is kept in AdTracker.pendingTask so that the next call cancels it
 * before starting another.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import fr.evrenex.cansso.sdkandroid.PassManager;

public final class AdLoader {

    public static void loadAd(Context context, DetailResponse detailResponse, AdTracker.AdListCallback adListCallback) {
        // Screen size classes 2 and 3 map to Tablette and class 4 maps to TV; any other value
        // keeps Mobile.
        String device = "Mobile";
        switch (ScreenUtils.screenSizeClass) {
            case 2:
            case 3:
                device = "Tablette";
                break;
            case 4:
                device = "TV";
                break;
        }
        final ProfileConfig configState = ApiConfigLoader.getState(context);
        if (configState == null || configState.adSettings == null || detailResponse == null ||
                detailResponse.detail == null || detailResponse.detail.informations == null) {
            adListCallback.onResponse(null);
        } else {
            boolean enable = ApiConfigLoader.getState(context).adSettings.freewheelActivation;
            int failureCount = ApiConfigLoader.getState(context).adSettings.freewheelErrorMax;
            int postDelay = ApiConfigLoader.getState(context).adSettings.freewheelAdWaitingDelay;
            String adUnit = ApiConfigLoader.getState(context).adSettings.freewheelServerUrl;
            String url = detailResponse.detail.informations.url;
            boolean isOut = detailResponse.detail.informations.isOut;
            // The detail duration is divided by 1000 with integer division, so 90500 becomes 90.
            int duration = detailResponse.detail.informations.duration / 1000;
            String itemId = detailResponse.detail.informations.itemId;
            boolean subscriber = PassManager.isSubscriber(context);
            boolean identified = PassManager.isIdentified(context);
            boolean configPresent = enable && !TextUtils.isEmpty(adUnit) && !TextUtils.isEmpty(device);
            boolean urlPresent = !TextUtils.isEmpty(url) && !isOut;
            // Ads stop only once the tracked failure count exceeds the configured maximum: with a
            // maximum of 3, a fourth failure blocks them.
            final boolean forbiddenAfterTooManyFailures = AdTracker.failureCount > failureCount;
            if (!configPresent || !urlPresent || forbiddenAfterTooManyFailures) {
                adListCallback.onResponse(null);
            } else {
                if (AdTracker.pendingTask != null) {
                    AdTracker.pendingTask.cancel(true);
                    AdTracker.pendingTask = null;
                }
                AdTracker.pendingTask = new AdFetchTask(adUnit, url, duration, subscriber, identified, itemId, device, context, postDelay, adListCallback)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }
}
