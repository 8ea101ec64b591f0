/*
 * Fetches a DRM licence over HTTP. parseResponse first calls fetchLicence, which base64-encodes
 * the challenge and posts it with the id and token headers set in the constructor; parseResponse
 * then reads a base64 "licence" field from the JSON reply. fetchLicence also sets shortRequest,
 * which parseResponse copies into the result and uses to choose between an error callback and
 * onMissingChallenge. encodeRequest is a separate path that sends a signed request in the URL with
 * no body. Both paths share one HttpClient and set its acceptGzip flag before each call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Protocole Base64 : la requête de licence est encodée en base64 et la réponse contenant la licence est en JSON.
 */
@TargetApi(18)
public final class Base64LicenceFetcher implements LicenceFetcher {

    private final String serviceName;
    private final String url;
    private final PlayLicenseListener listener;
    private final HttpClient httpClient;
    /**
     * Sent with every challenge POST; the values come straight from the constructor arguments.
     */
    private final HashMap<String, String> requestHeaders;
    private final HashMap<String, String> jsonHeaders;
    /**
     * Written by fetchLicence on each call and read right after by parseResponse, so it always
     * reflects the latest challenge.
     */
    private boolean shortRequest;
    private final Context context;

    public Base64LicenceFetcher(final Context context, final PlayLicenseListener licenseListener,
                                final String url, final String optionId, final String mediapackId,
                                final String productId, final String countryCode, final String token, final SSLSocketFactory sslSocketFactory) {
        this.context = context;
        this.url = url;
        listener = licenseListener;
        serviceName = countryCode;
        httpClient = new HttpClient(sslSocketFactory);

        requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("optionId", optionId);
        requestHeaders.put("mediapackId", mediapackId);
        requestHeaders.put("productId", productId);
        requestHeaders.put("token", token);

        jsonHeaders = new HashMap<>();
        jsonHeaders.put("Content-Type", "application/json");
    }

    @Override
    public final byte[] encodeRequest(final LicenceProtocol.SignedRequest signedRequest) throws IOException {
        final String requestString = new String(signedRequest.getBytes());
        // The raw signed bytes become the signedRequest query value, joined with "&" onto whatever
        // query the signed URL already has.
        final String url = signedRequest.getUrl() + "&signedRequest=" + requestString;

        httpClient.acceptGzip = false;
        // An https URL goes through sendSyncNoCache; any other URL, or an empty one, goes through
        // sendSync.
        if(!TextUtils.isEmpty(signedRequest.getUrl()))
            return signedRequest.getUrl().contains("https://")?
                            httpClient.sendSyncNoCache(context, url, null, jsonHeaders, 3):
                            httpClient.sendSync(context, false, url, null, jsonHeaders, 3);
        else
            return httpClient.sendSync(context, false, url, null, jsonHeaders, 3);
    }

    @Override
    public final LicenceResult parseResponse(final LicenceProtocol.ChallengeRequest request) throws IOException {
        // Null here means the challenge was short, the URL was empty, or the request failed or
        // threw.
        final byte[] challenge = fetchLicence(request);
        if (challenge != null) {
            String licence = null;
            try {
                final JSONObject jsonObject = new JSONObject(new String(challenge));
                // A reply that is not JSON or lacks "licence" leaves licence null and falls to the
                // error branch below.
                licence = jsonObject.getString("licence");
            } catch (Exception ignored) { }

            try {
                if (!TextUtils.isEmpty(licence)) {
                    final LicenceResult licenceResult = new LicenceResult();
                    // The licence arrives as base64 text and is decoded here so the caller gets
                    // raw bytes.
                    licenceResult.licence = Base64.decode(licence, Base64.DEFAULT);
                    licenceResult.shortRequest = shortRequest;
                    return licenceResult;
                } else {

                    // Default error code when the reply carries no "code" field; the code is also
                    // the wording key passed to getWordingText.
                    String code = "getPlay";
                    try {
                        final JSONObject jsonObject = new JSONObject(new String(challenge));
                        code = jsonObject.getString("code");
                    } catch (Exception e) {
                    }
                    final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
                    if (listener != null) {
                        listener.onLicenseError(code, message);
                    }
                }
            } catch (Exception e1) {
            }
        } else if (shortRequest) {
            // Only a short challenge produces this callback; a failed request with a full-size
            // challenge returns null with no callback.
            if (listener != null)
                listener.onMissingChallenge();
        }
        return null;
    }

    private byte[] fetchLicence(LicenceProtocol.ChallengeRequest request) {
        byte[] data = null;
        try {
            // DEFAULT wraps lines, so the measured length includes line breaks. A 120-byte
            // challenge gives 160 characters plus breaks and is flagged short; a 300-byte one
            // gives 400 and is sent.
            final String encodeToString = new String(Base64.encode(request.getBytes(), Base64.DEFAULT));
            if (200 > encodeToString.length()) {
                shortRequest = true;
            } else {
                shortRequest = false;
                // gzip is turned on here and off in encodeRequest, because both paths share
                // httpClient.
                httpClient.acceptGzip = true;
                if(!TextUtils.isEmpty(url))
                    data = url.contains("https://")?
                                    httpClient.sendSyncNoCache(context, url, encodeToString.getBytes(), requestHeaders, 3):
                                    httpClient.sendSync(context, false, url, encodeToString.getBytes(), requestHeaders, 3);
            }
        } catch (Exception ignored) { }

        return data;
    }
}
