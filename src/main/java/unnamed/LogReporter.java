/*
 * Posts video statistics and error entries as a JSON request to a configured URL and reports the
 * parsed reply through a ResultListener. The constructor stores the endpoint, script info, token
 * and app id, and builds one response listener that every sendLogs call reuses, so the status and
 * count it parses persist between requests. sendLogs builds the body and hands it to
 * HttpClient.sendSync. The listener's onComplete parses the reply, and onSuccess forwards whatever
 * values the listener currently holds.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.EventListener;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public final class LogReporter {
    private final Context context;
    private final HttpClient fetcher;
    private final String scriptInfo;
    private final String token;
    private final String url;
    public int appId;
    final ResultListener listener;
    private final HttpClient.ResponseListener responseListener;

    public LogReporter(final Context context, final String url, final String scriptInfo, final int appId, final String token, final ResultListener listener, final SSLSocketFactory sslSocketFactory) {
        this.responseListener = new HttpClient.ResponseListener() {
            int status;
            int count;

            {
                // Both values start at -1000, so if no reply has been parsed, onSuccess forwards
                // -1000 or whatever an earlier reply left.
                this.status = -1000;
                this.count = -1000;
            }

            @Override
            public void onSuccess(final byte[] array) {
                // The result listener may be null, in which case results are dropped.
                if (LogReporter.this.listener != null) {
                    LogReporter.this.listener.onResult(this.status, this.count);
                }
            }

            @Override
            public void onNetworkUnavailable() {
            }

            @Override
            public void onFailure(final int errorCode, final byte[] errorData) {
            }

            @Override
            public void onComplete(final byte[] array) {
                JSONObject jsonObject;
                try {
                    // A reply that is not valid JSON returns early and leaves both fields
                    // unchanged.
                    jsonObject = new JSONObject(new String(array));
                } catch (final Exception ex) {
                    return;
                }
                try {
                    // For {"RestCallResult":{"Status":"1","Output":{"Count":"5"}}}, status becomes
                    // 1 and count 5; each field is read in its own try, so a missing Count does
                    // not stop Status from being stored.
                    this.status = Integer.valueOf(jsonObject.getJSONObject("RestCallResult").getString("Status"));
                } catch (final Exception ex2) {
                }
                try {
                    this.count = Integer.valueOf(jsonObject.getJSONObject("RestCallResult").getJSONObject("Output").getString("Count"));
                } catch (final Exception ex3) {
                }
            }
        };

        this.context = context;
        this.url = url;
        this.fetcher = new HttpClient(sslSocketFactory);
        this.appId = appId;
        this.scriptInfo = scriptInfo;
        this.token = token;
        this.listener = listener;
    }

    public final void sendLogs(final String videoStats, final String errorEntries) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("Token", this.token);
            // DeviceKey is the device's ANDROID_ID from secure settings.
            jsonObject.put("DeviceKey", Settings.Secure.getString(this.context.getContentResolver(), "android_id"));
            jsonObject.put("AppId", this.appId);
            if (!TextUtils.isEmpty(null)) {
                jsonObject.put("StreamId", null);
            }
            jsonObject.put("LogVideoStats", videoStats);
            jsonObject.put("LogErrorEntries", errorEntries);
            // The final body nests ScriptInfo and the InDatas object built above under a single
            // RestCallMethod key.
            final JSONObject restCallMethod = new JSONObject();
            restCallMethod.put("ScriptInfo", this.scriptInfo);
            restCallMethod.put("InDatas", jsonObject);
            final JSONObject request = new JSONObject();
            request.put("RestCallMethod", restCallMethod);
            // Any exception while building the JSON or sending is caught here, so the caller gets
            // no signal other than the listener callbacks.
            this.fetcher.sendSync(this.context, false, this.url, request.toString().getBytes(), headers, 3, this.responseListener);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Receives the parsed Status and Count, each -1000 when never read from a reply.
     */
    public interface ResultListener extends EventListener {
        public void onResult(final int status, final int count);
    }
}
