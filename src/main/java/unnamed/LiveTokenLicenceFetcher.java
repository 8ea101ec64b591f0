/*
 * Fetches a licence from a single JSON endpoint. requestLicence strips the XML declaration from
 * the challenge, wraps it with the live token, EPG id and key ids in a ServiceRequest.InData
 * object, and posts it to baseUrl. parseResponse reads ServiceResponse.Status from the reply.
 * Statuses -1 to -5 become AUTLIVE error callbacks, 0 and 1 take the licence from
 * OutData.LicenseInfo (1 warns first), and any other value returns null. shortRequest is set by
 * requestLicence before parseResponse reads it, and encodeRequest separately sends a signed
 * request in the URL with no headers.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Protocole d'obtention de licence par LiveToken.
 */
@TargetApi(18)
public final class LiveTokenLicenceFetcher implements LicenceFetcher {

    /**
     * Fixed service name used for every wording lookup, unlike the other fetchers, which take it
     * from the constructor's countryCode.
     */
    private final String serviceName = "mycanal";
    private final String baseUrl;
    private final String userKeyId;
    private final String deviceKeyId;
    private final String epgId;
    private final String liveToken;
    private final Context context;
    private final HttpClient httpClient;
    private final Map<String, String> jsonHeaders;
    private final Map<String, String> binaryHeaders;
    private PlayLicenseListener listener;
    private boolean shortRequest;

    public LiveTokenLicenceFetcher(final Context context,
                                 final String baseUrl, final String epgId,
                                 final String token, final String userKeyId,
                                 final String deviceKeyId, final SSLSocketFactory sslSocketFactory,
                                 final PlayLicenseListener licenseListener) {
        this.baseUrl = baseUrl;
        this.userKeyId = userKeyId;
        this.deviceKeyId = deviceKeyId;
        this.epgId = epgId;
        liveToken = token;
        this.context = context;
        listener = licenseListener;
        httpClient = new HttpClient(sslSocketFactory);
        jsonHeaders = new HashMap<>();
        jsonHeaders.put("Content-Type", "application/json");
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
                    httpClient.sendSyncNoCache(context, url, null, null, 3):
                    httpClient.sendSync(context, false, url, null, null, 3);
        else
            return httpClient.sendSync(context, false, url, null, null, 3);
    }

    @Override
    public final LicenceResult parseResponse(final LicenceProtocol.ChallengeRequest request) throws Exception {
        // Null when the challenge was short, baseUrl is empty, or the request returned nothing.
        final byte[] data = requestLicence(request);

        LicenceResult licenceResult = null;
        if (data != null) {
            // analyse de la réponse
            try {
                final JSONObject jsonObject = new JSONObject(new String(data));
                // Status is read as a string; a non-numeric value throws NumberFormatException and
                // lands in the catch below as a generic error.
                switch (Integer.valueOf(jsonObject.getJSONObject("ServiceResponse").getString("Status"))) {
                    // Each negative status maps to its own AUTLIVE code: for example, "-3" gives
                    // code "AUTLIVE-3" and a wording looked up with it.
                    case -1:
                        if (listener != null) {
                            final String code = "AUTLIVE-1";
                            final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
                            listener.onLicenseError(code, message);
                        }
                        break;
                    case -2:
                        if (listener != null) {
                            final String code = "AUTLIVE-2";
                            final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
                            listener.onLicenseError(code, message);
                        }
                        break;
                    case -3:
                        if (listener != null) {
                            final String code = "AUTLIVE-3";
                            final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
                            listener.onLicenseError(code, message);
                        }
                        break;
                    case -4:
                        if (listener != null) {
                            final String code = "AUTLIVE-4";
                            final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
                            listener.onLicenseError(code, message);
                        }
                        break;
                    case -5:
                        if (listener != null) {
                            final String code = "AUTLIVE-5";
                            final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
                            listener.onLicenseError(code, message);
                        }
                        break;

                    case 1:
                        if (listener != null) {
                            listener.onLicenseWarning();
                        }
                        // pas de break : la licence est extraite comme pour le statut 0

                    case 0:
                        licenceResult = extractLicence(jsonObject);
                        break;
                    // Any other status, such as 2, returns null with no callback.
                    default:
                        licenceResult = null;
                        break;
                }
                // Error statuses leave licenceResult null, so the caller gets null after the
                // callback.
                return licenceResult;
            } catch (Exception e) {
                if (listener != null) {
                    final String code = "getPlay";
                    // The code passed to the listener is "getPlay", while the wording lookup uses
                    // an empty code.
                    final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", "");
                    listener.onLicenseError(code, message);
                }
            }
        } else if (shortRequest) {
            if (listener != null) {
                listener.onMissingChallenge();
            }
        }
        return null;
    }

    private byte[] requestLicence(LicenceProtocol.ChallengeRequest request) {
        byte[] data = null;
        final JSONObject jsonObject = new JSONObject();
        try {
            // The XML declaration is removed before both the length check and the request body, so
            // it never counts toward the threshold.
            final String challenge = (new String(request.getBytes())).replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            final String encodeToString = new String(Base64.encode(challenge.getBytes(), Base64.DEFAULT));
            // Example: a challenge of 120 bytes after stripping encodes to 160 characters plus
            // line breaks and is flagged short; 300 bytes give 400 and go on.
            if (encodeToString.length() < 200) {
                shortRequest = true;
                // data is still null here, so this returns null without any network call.
                return data;
            } else {
                shortRequest = false;
                // Builds {"ServiceRequest":{"InData":{"LiveToken", "EpgId", "UserKeyId",
                // "DeviceKeyId", "ChallengeInfo"}}}. The challenge is sent as stripped text, not
                // base64.
                jsonObject.put("ServiceRequest", new JSONObject());
                jsonObject.getJSONObject("ServiceRequest").put("InData", new JSONObject());
                jsonObject.getJSONObject("ServiceRequest").getJSONObject("InData").put("LiveToken", liveToken);
                jsonObject.getJSONObject("ServiceRequest").getJSONObject("InData").put("EpgId", epgId);
                jsonObject.getJSONObject("ServiceRequest").getJSONObject("InData").put("UserKeyId", userKeyId);
                jsonObject.getJSONObject("ServiceRequest").getJSONObject("InData").put("DeviceKeyId", deviceKeyId);
                jsonObject.getJSONObject("ServiceRequest").getJSONObject("InData").put("ChallengeInfo", challenge);
            }
        }
        catch (final Exception ignored) {
        }

        httpClient.acceptGzip = true;
        if (!TextUtils.isEmpty(baseUrl)) {
            data = baseUrl.contains("https")?
                            httpClient.sendSyncNoCache(context, baseUrl, jsonObject.toString().getBytes(), jsonHeaders, 3):
                            httpClient.sendSync(context, false, baseUrl, jsonObject.toString().getBytes(), jsonHeaders, 3);
        }
        return data;
    }

    /**
     * Always returns a non-null result; a missing ServiceResponse, OutData or LicenseInfo leaves
     * licence null.
     */
    private LicenceResult extractLicence(JSONObject json) {
        byte[] data = null;
        try {
            final JSONObject serviceJson = json.getJSONObject("ServiceResponse");
            final JSONObject outJson = serviceJson.getJSONObject("OutData");
            // The LicenseInfo text is stored as its bytes, without base64 decoding.
            data = outJson.getString("LicenseInfo").getBytes();
        } catch (Exception ignored) { }

        final LicenceResult licenceResult = new LicenceResult();
        licenceResult.shortRequest = shortRequest;
        licenceResult.licence = data;


        return licenceResult;
    }

}
