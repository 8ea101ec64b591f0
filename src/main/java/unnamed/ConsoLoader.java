/*
 * Posts one JSON body per video item to the "/conso/view" endpoint and copies the session id,
 * licence URL, stream URL and distribution id from each reply into that item. requestConsoForItems
 * resets the retry flag and picks items by whether their encryption type is "drm widevine
 * download". requestConso builds the headers, creates the shared HapiService if needed, and
 * subscribes; parseConsoResponse fills in the VideoItem. A 403 reply triggers one token refresh
 * and a repeat of that request, and the static retriedAfterAuth flag limits this to one retry per
 * batch, not one per item. Replies arrive asynchronously, so items are updated after
 * requestConsoForItems has returned.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelvenix.android.canal.retrofit.services.HapiService;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;

public class ConsoLoader {
    private static final String tag = ConsoLoader.class.getSimpleName();
    /**
     * Shared by every request in a batch. The first 403 in a batch sets it, and later 403s in the
     * same batch are not retried until requestConsoForItems clears it.
     */
    private static boolean retriedAfterAuth = false;
    private static void requestConso(final int deviceIndex, final Context context, final String jsonVideo, final VideoItem videoItem, final String category) {
        ImageUrlResizer.getConfig(context);
        final String initPlayURL = StartItem.getBaseUrl() + "/conso/view";
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "PASS Token=\"" + PassManager.getPassToken(context) + "\"");
        headers.put("XX-Profile-Id", "0");
        headers.put("XX-Domain", "json");
        headers.put("XX-Service", "streamhub");
        // The value is the indexed device type, a space, the Android id, then quoted manufacturer,
        // model, the platform from the loaded config, and the OS release, each separated by two
        // spaces.
        headers.put("XX-Device", ApiManager.getDeviceTypeIndexed(context.getResources(), deviceIndex) + " " + androidId + "  manufacturer=\""
                + Build.MANUFACTURER + "\"  model=\"" + Build.MODEL + "\"  plateform=\""
                + ApiConfigLoader.getState(context).player.platform + "\"  version=\"" + Build.VERSION.RELEASE + "\" ");
        headers.put("XX-Operator", ApiConfigLoader.getState(context).player.platform);
        // Joins the Android id, the current time in milliseconds, the absolute value of a random
        // int and the category with dashes, so repeated requests for the same item carry different
        // ids.
        headers.put("XX-REQUEST-Id", androidId + "-" + System.currentTimeMillis() + "-"
                + Math.abs(new Random().nextInt()) + "-" + category);
        headers.put("XX-API-VERSION", "2.1");
        headers.put("XX-FOLLOW-LINKS", "medias");
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                jsonVideo);
        // The service is created lazily and shared
        if (ApiServices.hapiService == null) {
            // Connection-failure retries are turned off on this client, so OkHttp does not resend
            // the POST on its own; the only repeat is the 403 path in onError.
            final OkHttpClient.Builder clientBuilder = ApiServices.createHttpClientBuilder(context, false);
            clientBuilder.retryOnConnectionFailure(false);
            ApiServices.hapiService = ApiServices.createRetrofit(context, clientBuilder,
                    context.getString(R.string.hapiApiHost) + "/").create(HapiService.class);
        }
        // The Observable is raw, so onNext receives Object and casts each emitted value to
        // ResponseBody.
        Observable obs = ApiServices.hapiService.getConso(initPlayURL, headers, requestBody);
        obs.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(this);
            }

            @Override
            public void onError(final Throwable error) {
                ErrorUtils.logError(error);
                if (error instanceof HttpException) {
                    final HttpException httpException = (HttpException) error;
                    // Retry once with a new token after a 403
                    if (httpException.code() == HttpURLConnection.HTTP_FORBIDDEN && !retriedAfterAuth) {
                        retriedAfterAuth = true;
                        // createToken is called directly inside onError. Only a non-null,
                        // successful response leads to the repeat, which reuses the same
                        // arguments; otherwise the error stops here.
                        final AuthResponse authResponse = PassAuth.createToken(context);
                        if (authResponse != null && authResponse.isSuccess()) {
                            // Ask conso URL again
                            requestConso(deviceIndex, context, jsonVideo, videoItem, category);
                        }
                    }
                }
                // Unsubscribing here does not affect a repeat started above, because requestConso
                // makes a new subscription.
                RxUtils.unsubscribeQuietly(this);
            }

            @Override
            public void onNext(final Object response) {
                final ResponseBody responseBody = (ResponseBody) response;
                if (responseBody != null) {
                    // If reading the body throws, responseString stays null and parseConsoResponse
                    // does nothing, because it skips empty strings.
                    String responseString = null;
                    try {
                        responseString = responseBody.string();
                    } catch (final IOException ignored) {
                    }
                    parseConsoResponse(responseString, videoItem);
                }
            }
        });
    }

    /**
     * A missing "id" gives an empty string through optString. A missing "medias" throws; the
     * exception is logged, hapiSessionId is already set at that point, and the URLs are left
     * unchanged.
     */
    public static void parseConsoResponse(final String responseString, final VideoItem videoItem) {
        try {
            if (!TextUtils.isEmpty(responseString)) {
                final JSONObject root = new JSONObject(responseString);
                videoItem.hapiSessionId = root.optString("id");
                final JSONObject medias = root.getJSONObject("medias");

                try {
                    videoItem.consoLicenceUrl = root.optString("@licence");
                } catch (final Exception ex) {
                }

                final String[] mediaTypes = new String[]{"VOST/VF", "VOST", "VF", "VM"};
                // Each key is tried in order and the loop does not stop at a match, so the last
                // key present wins: if both "VOST" and "VF" exist, videoURL and mediaPackId come
                // from "VF". For each key, the first choice and its first media entry are used. A
                // missing key throws and is skipped.
                for (final String mediaType : mediaTypes) {
                    try {
                        final JSONObject choiceSelectedObject = medias.getJSONArray(mediaType)
                                .getJSONObject(0);
                        videoItem.videoURL = choiceSelectedObject.getJSONArray("media")
                                .getJSONObject(0).getString("distribURL");
                        videoItem.mediaPackId = choiceSelectedObject.optString("distribId");
                    } catch (final Exception ignored2) {
                        // Ignore
                    }
                }

            }
        } catch (final Exception ex) {
            ErrorUtils.logError(ex);
        }
    }

    /**
     * When widevineItems is true, only items whose encryption type equals "drm widevine download"
     * (ignoring case) are requested; when it is false, only the other items are. A null list
     * requests nothing, and each selected item starts its own asynchronous request.
     */
    public static void requestConsoForItems(int deviceIndex, Context context, List<VideoItem> videoItems, boolean widevineItems, String category) {
        // Clearing the flag here gives each batch one 403 retry.
        retriedAfterAuth = false;
        final int n = videoItems != null ? videoItems.size() : 0;
        for (int i = 0; i < n; i++) {
            VideoItem videoItem = videoItems.get(i);
            if (widevineItems) {
                if ("drm widevine download".equalsIgnoreCase(videoItem
                        .getEncryptionType())) {
                    ConsoLoader.requestConso(deviceIndex, context, videoItem.getJsonVideo(), videoItem, category);
                }
            } else {
                if (!"drm widevine download"
                        .equalsIgnoreCase(videoItem.getEncryptionType())) {
                    ConsoLoader.requestConso(deviceIndex,context, videoItem.getJsonVideo(), videoItem, category);
                }
            }
        }
    }
}
