/*
 * Builds an ad-request URL by filling placeholders in a template, fetches it on a background
 * thread, parses the JSON into an AdFetchResult and hands its breaks to an AdListCallback on the
 * main thread. doInBackground runs fetchResponse, and onPostExecute passes the callback null when
 * there is no result or no break. All inputs are fixed in the constructor, so one task instance
 * serves one request.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Random;

public final class AdFetchTask extends AsyncTask<Void, Void, AdFetchResult> {
    final int connectTimeout;
    final AdTracker.AdListCallback callback;
    final Context context;
    final String contentId;
    final String deviceType;
    final int durationSeconds;
    final boolean nonSubscriber;
    final boolean subscriber;
    final String urc;
    final String urlTemplate;


    public AdFetchTask(String urlTemplate, String urc, int durationSeconds, boolean subscriber, boolean nonSubscriber, String contentId, String deviceType, final Context context, final int connectTimeout, final AdTracker.AdListCallback callback) {
        this.urlTemplate = urlTemplate;
        this.urc = urc;
        this.durationSeconds = durationSeconds;
        this.subscriber = subscriber;
        this.nonSubscriber = nonSubscriber;
        this.contentId = contentId;
        this.deviceType = deviceType;
        this.context = context;
        this.connectTimeout = connectTimeout;
        this.callback = callback;
    }

    @Override
    protected final AdFetchResult doInBackground(Void... nothing) {
        return fetchResponse();
    }

    /**
     * Runs on the UI thread; the callback gets either a non-empty list or null, never an empty
     * list, and a null callback is skipped.
     */
    @Override
    protected final void onPostExecute(AdFetchResult result) {
        if (result != null) {
            if (result.breaks.size() > 0) {
                if (this.callback != null) {
                    this.callback.onResponse(result.breaks);
                }
            } else if (this.callback != null) {
                this.callback.onResponse(null);
            }
        } else if (this.callback != null) {
            this.callback.onResponse(null);
        }
    }

    /**
     * Each placeholder is replaced with String.replace, so every occurrence is filled and
     * placeholders missing from the template are ignored. An empty or null urc skips the request
     * and returns null.
     */
    private AdFetchResult fetchResponse() {
        AdFetchResult result = null;
        String urlTemplate = this.urlTemplate;
        String urc = this.urc;
        if (!TextUtils.isEmpty(urc)) {
            // Braces are stripped from urc, so a value like {abc} is inserted as abc.
            String urlTemplate2 = urlTemplate.replace("{URC}", urc.replace("{", "").replace("}", ""));
            // pvrn and vprn each get their own random number.
            String urlTemplate3 = urlTemplate2.replace("{pvrn}", String.valueOf(Math.abs(new Random().nextInt())));
            String urlTemplate4 = urlTemplate3.replace("{vprn}", String.valueOf(Math.abs(new Random().nextInt())));
            // A zero or negative duration falls back to 60: 0 gives 60, while 45 gives 45.
            String urlTemplate5 = urlTemplate4.replace("{vdur}", this.durationSeconds > 0 ? String.valueOf(this.durationSeconds) : "60");
            // Subscriber wins when both flags are true; with both false the status is non_logged.
            String urlTemplate6 = urlTemplate5.replace("{userStatus}", this.subscriber ? "subscriber" : this.nonSubscriber ? "non_subscriber" : "non_logged");
            String urlTemplate7 = urlTemplate6.replace("{contentID}", !TextUtils.isEmpty(this.contentId) ? this.contentId : "0");
            String urlTemplate8 = urlTemplate7.replace("{deviceType}", this.deviceType);
            // Stays the literal text null when the advertising ID lookup throws or returns no
            // info.
            String gaid = "null";
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (adInfo != null) {
                    gaid = adInfo.getId();
                }
            } catch (Exception e) {
            }
            String urlTemplate9 = urlTemplate8.replace("{gaid}", gaid);
            String udid = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
            String urlTemplate10 = urlTemplate9.replace("{udid}", udid);
            HttpClient http = new HttpClient();
            http.connectTimeout = this.connectTimeout;
            try {
                // A blocking request is used because this runs off the main thread; any failure in
                // the request or in parsing increments AdTracker.failureCount and makes the result
                // null.
                byte[] responseValue = http.sendSync(this.context, true, urlTemplate10, null, null, 1);
                JsonResponse response = new JsonResponse.JsonResponseBuilder(new String(responseValue)).build();
                result = new AdFetchResult();
                AdFetchResult.populate(this.context, this.connectTimeout, result, response.data);
            } catch (Exception e2) {
                AdTracker.failureCount++;
                result = null;
            }
        }
        return result;
    }
}
