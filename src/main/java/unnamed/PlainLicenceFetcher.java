/*
 * Fetches a licence by posting the raw challenge bytes, unencoded, to the configured URL with id
 * and token headers. parseResponse then reads the "licence" field of the JSON reply as text bytes.
 * fetchLicence sets shortRequest before parseResponse reads it, and a challenge under 200 bytes is
 * never sent but triggers onMissingChallenge instead. Replies with no licence become a listener
 * error built from the reply's "code" field. encodeRequest separately sends a signed request in
 * the URL with an octet-stream content type.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Protocole en clair : la requête de licence est envoyée telle quelle et la licence
 * est lue dans le corps JSON de la réponse.
 */
@TargetApi(18)
public final class PlainLicenceFetcher implements LicenceFetcher {

    private final String serviceName;
    private final String url;
    private final PlayLicenseListener listener;
    private final HttpClient httpClient;
    private final HashMap<String, String> requestHeaders;
    /**
     * Used only by encodeRequest; challenge POSTs use requestHeaders.
     */
    private final HashMap<String, String> binaryHeaders;
    private boolean shortRequest;
    private final Context context;

    public PlainLicenceFetcher(final Context context, final PlayLicenseListener listener,
                               final String url, final String optionId, final String mediapackId,
                               final String productId, final String countryCode, final String token, final SSLSocketFactory sslSocketFactory) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        serviceName = countryCode;
        httpClient = new HttpClient(sslSocketFactory);

        requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("optionId", optionId);
        requestHeaders.put("mediapackId", mediapackId);
        requestHeaders.put("productId", productId);
        requestHeaders.put("token", token);

        binaryHeaders = new HashMap<>();
        binaryHeaders.put("Content-Type", "application/octet-stream");
    }

    @Override
    public final byte[] encodeRequest(final LicenceProtocol.SignedRequest signedRequest) throws IOException {
        final String requestString = new String(signedRequest.getBytes());
        // The signed bytes become the signedRequest query value, joined with "&" onto the signed
        // URL.
        final String url = signedRequest.getUrl() + "&signedRequest=" + requestString;
        httpClient.acceptGzip = false;
        if(!TextUtils.isEmpty(signedRequest.getUrl()))
            return signedRequest.getUrl().contains("https://")?
                            httpClient.sendSyncNoCache(context, url, null, binaryHeaders, 3):
                            httpClient.sendSync(context, false, url, null, binaryHeaders, 3);
        else
            return httpClient.sendSync(context, false, url, null, binaryHeaders, 3);
    }

    @Override
    public final LicenceResult parseResponse(final LicenceProtocol.ChallengeRequest request) throws IOException {
        // Null for a short challenge, an empty URL, or a failed or throwing request.
        final byte[] challenge = fetchLicence(request);
        if (challenge != null) {
            String licence = null;
            try {
                final JSONObject jsonObject = new JSONObject(new String(challenge));
                licence = jsonObject.getString("licence");
            } catch (Exception e) {
            }

            try {
                if (!TextUtils.isEmpty(licence)) {
                    final LicenceResult licenceResult = new LicenceResult();
                    // Stored as the string's bytes, with no base64 decoding.
                    licenceResult.licence = licence.getBytes();
                    licenceResult.shortRequest = shortRequest;
                    return licenceResult;
                }

                // Reached whenever the licence is missing or empty; falls back to "getPlay" if the
                // reply has no "code".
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
            } catch (Exception e1) {
            }
        }
        else if (shortRequest) {
            // A null reply for a full-size challenge returns null with no callback.
            if (listener != null)
                listener.onMissingChallenge();
        }
        return null;
    }

    private byte[] fetchLicence(final LicenceProtocol.ChallengeRequest request) {
        byte[] data = null;
        try {
            // The threshold applies to raw bytes here: 150 bytes is short, while 200 or more is
            // sent. A null challenge is not treated as short and goes to the else branch.
            if (null != request.getBytes() && 200 > request.getBytes().length) {
                shortRequest = true;
            } else {
                shortRequest = false;
                // Set on every call because encodeRequest turns it off on the same client.
                httpClient.acceptGzip = true;
                if(!TextUtils.isEmpty(url))
                    data = url.contains("https://")?
                                httpClient.sendSyncNoCache(context, url, request.getBytes(), requestHeaders, 3):
                                httpClient.sendSync(context, false, url, request.getBytes(), requestHeaders, 3);
            }
        } catch (final Exception e) {
        }

        return data;
    }
}
