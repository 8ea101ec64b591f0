/*
 * Fetches a DRM licence in two HTTP steps. requestLicence first posts the stored request JSON to
 * baseUrl + "/conso/view" and reads the licence path from the "@licence" field of the reply. It
 * then posts the base64-encoded challenge to baseUrl plus that path. parseResponse digs the
 * licence out of licenseresponse.clientresponse.license[0].data and base64-decodes it; otherwise
 * it hands the reply to reportError, which maps a "code" field to a wording text and calls the
 * listener. shortRequest is set by requestLicence and read by parseResponse right after.
 * Challenges under 200 base64 characters skip the network entirely.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Protocole de récupération de licence "Conso".
 */
@TargetApi(18)
public final class ConsoLicenceFetcher implements LicenceFetcher {
    private final String serviceName;
    private final String baseUrl;
    private final String platform;
    private final String appName;
    /**
     * Set on each requestLicence call before any network step, so parseResponse can tell a skipped
     * short challenge from a failed fetch.
     */
    private boolean shortRequest;
    private final String deviceId;
    /**
     * Stays null if the constructor string is not valid JSON. The first call then throws on
     * toString, and requestLicence returns null through its outer catch.
     */
    private JSONObject requestJson;
    /**
     * Assigned null in the constructor, so requestLicence always makes the /conso/view call and
     * reads the path from its reply.
     */
    private final String presetLicence;
    private final String authToken;
    /**
     * Static and shared by all instances; only encodeRequest uses it.
     */
    private final static Map<String, String> jsonHeaders = new HashMap<>();

    static {
        jsonHeaders.put("Content-Type", "application/json");
    }

    private HttpClient httpClient;
    private PlayLicenseListener listener;
    private Context context;

    public ConsoLicenceFetcher(final Context mContext, final PlayLicenseListener licenseListener,
                               final String baseUrl, final String deviceId, final String appName,
                               final String platform, final String countryCode, final String requestJson,
                               final String token, final SSLSocketFactory sslSocketFactory) {
        context = mContext;
        this.baseUrl = baseUrl;
        this.serviceName = countryCode;
        try {
            // Parse errors are swallowed here and surface later as a null licence.
            this.requestJson = new JSONObject(requestJson);
        } catch (Exception ignored) { }
        this.deviceId = deviceId;
        this.appName = appName;
        this.platform = platform;
        this.presetLicence = null;
        this.authToken = token;
        listener = licenseListener;
        httpClient = new HttpClient(sslSocketFactory);
    }

    @Override
    public final byte[] encodeRequest(final LicenceProtocol.SignedRequest signedRequest) throws IOException {
        final String requestString = new String(signedRequest.getBytes());
        // The signed bytes become the signedRequest query value, joined with "&" onto whatever
        // query the signed URL already has.
        final String url = signedRequest.getUrl() + "&signedRequest=" + requestString;
        httpClient.acceptGzip = false;
        if(!TextUtils.isEmpty(signedRequest.getUrl()))
            return signedRequest.getUrl().contains("https://")?
                            httpClient.sendSyncNoCache(context, url, null, jsonHeaders, 3):
                            httpClient.sendSync(context, false, url, null, jsonHeaders, 3);
        else
            return httpClient.sendSync(context, false, url, null, jsonHeaders, 3);
    }

    @Override
    public final LicenceResult parseResponse(final LicenceProtocol.ChallengeRequest request) throws IOException {
        // Null when the challenge was short, the first call returned nothing, or either call
        // threw.
        final byte[] license = requestLicence(request);
        if (license != null) {
            String licence = null;
            try {
                final JSONObject jsonObject = new JSONObject(new String(license));
                // Any missing level, or an empty license array, throws here and leaves licence
                // null.
                final JSONObject licenceObject = jsonObject.getJSONObject("licenseresponse");
                final JSONObject clientresponse = licenceObject.getJSONObject("clientresponse");
                final JSONArray jsonArray = clientresponse.getJSONArray("license");
                final JSONObject data = jsonArray.getJSONObject(0);
                licence = data.getString("data");

            } catch (final Exception ignored) {
            }

            try {
                if (!TextUtils.isEmpty(licence)) {
                    final LicenceResult licenceResult = new LicenceResult();
                    // The data field holds base64 text, which is decoded so the caller gets raw
                    // licence bytes.
                    licenceResult.licence = Base64.decode(licence, Base64.DEFAULT);
                    licenceResult.shortRequest = shortRequest;
                    return licenceResult;
                } else {
                    // The whole reply body is passed so that reportError can look for a "code"
                    // field in it.
                    reportError(new String(license));
                }

            } catch (Exception e1) {
            }
        } else if (shortRequest) {
            // A null result with shortRequest false, such as a failed second call, ends with no
            // listener callback.
            if (listener != null)
                listener.onMissingChallenge();
        }
        return null;
    }

    /**
     * Cette requête fait d'abord un appel à /conso/view pour récupérer le chemin de la licence,
     * puis envoie le challenge encodé en base64 à ce chemin afin d'obtenir la licence.
     */
    private byte[] requestLicence(LicenceProtocol.ChallengeRequest request) {

        try {
            // DEFAULT wraps lines, so the checked length includes line breaks. This encoded text
            // is also the body of the second call.
            final String base64Encoded = new String(Base64.encode(request.getBytes(), Base64.DEFAULT));

            // Si c'est une requete courte on ne lance pas la requête
            if (200 > base64Encoded.length()) {
                // Example: a 120-byte challenge encodes to 160 characters plus breaks, which is
                // below 200, so no call is made.
                shortRequest = true;
                return null;
            } else {
                shortRequest = false;
                byte[] data;
                httpClient.acceptGzip = true;
                //Premier appel pour la recuperation du chemin de la licence
                String responseXML = null;

                //Si aucun chemin de licence n'est fourni
                if(TextUtils.isEmpty(presetLicence)){
                    final Map<String, String> softwareHeaders = new HashMap<>();
                    softwareHeaders.put("Content-Type", "application/json");
                    // These headers are built the same way for both calls, apart from Content-Type
                    // and Accept.
                    softwareHeaders.put("Authorization", "PASS Token=\"" + authToken + "\"");
                    softwareHeaders.put("XX-Profile-Id", "0");
                    softwareHeaders.put("XX-Domain", "json");
                    softwareHeaders.put("XX-Service", serviceName);

                    // Space-separated appName and deviceId, followed by quoted manufacturer,
                    // model, platform and OS release values; the key plateform is sent as spelled.
                    final String xxDeviceValue = appName + " " + deviceId + " "
                            + "manufacturer=\"" + Build.MANUFACTURER + "\""
                            + " model=\"" + Build.MODEL + "\""
                            + " plateform=\"" + platform + "\""
                            + " version=\"" + Build.VERSION.RELEASE + "\"";
                    softwareHeaders.put("XX-Device", xxDeviceValue);
                    softwareHeaders.put("XX-Operator", platform);
                    // Joins deviceId, the current time in milliseconds and the absolute value of a
                    // random int with hyphens, so each request gets a new id.
                    softwareHeaders.put("XX-REQUEST-Id", deviceId + "-" + System.currentTimeMillis() + "-" + Math.abs((new Random()).nextInt()));
                    softwareHeaders.put("XX-API-VERSION","2.1");
                    // The scheme test uses baseUrl here but the licence path in the second call.
                    if(baseUrl.startsWith("https://"))
                        data = httpClient.sendSyncNoCache(context, baseUrl + "/conso/view", requestJson.toString().getBytes(), softwareHeaders, 2);
                    else
                        data = httpClient.sendSync(context, false, baseUrl + "/conso/view", requestJson.toString().getBytes(), softwareHeaders, 2);

                    //Si on a erreur, ou arret de traitement
                    if (data == null || data.length <= 0) {
                        return null;
                    }

                    responseXML = new String(data);
                }

                //Deuxieme appel pour aller chercher la licence
                String licenceServerUrl = null;
                try {
                    //Si le chemin n'est pas fourni, il est lu dans la réponse du premier appel
                    if (TextUtils.isEmpty(presetLicence)) {
                        final JSONObject jsonObject = new JSONObject(responseXML);
                        // A reply without "@licence" throws here and is reported through
                        // reportError with that reply.
                        licenceServerUrl = jsonObject.getString("@licence");
                    } else {
                        licenceServerUrl = presetLicence;
                    }

                    final Map<String, String> softwareHeaders = new HashMap<>();
                    softwareHeaders.put("Content-Type", "text/plain");
                    softwareHeaders.put("Accept", "application/json");
                    softwareHeaders.put("Authorization", "PASS Token=\"" + authToken + "\"");
                    softwareHeaders.put("XX-Profile-Id", "0");
                    softwareHeaders.put("XX-Domain", "json");
                    softwareHeaders.put("XX-Service", serviceName);

                    final String xxDeviceValue = appName + " " + deviceId + " "
                            + "manufacturer=\"" + Build.MANUFACTURER + "\""
                            + " model=\"" + Build.MODEL + "\""
                            + " plateform=\"" + platform + "\""
                            + " version=\"" + Build.VERSION.RELEASE + "\"";
                    softwareHeaders.put("XX-Device", xxDeviceValue);
                    softwareHeaders.put("XX-Operator", platform);
                    softwareHeaders.put("XX-REQUEST-Id", deviceId + "-" + System.currentTimeMillis() + "-" + Math.abs((new Random()).nextInt()));
                    softwareHeaders.put("XX-API-VERSION","2.1");
                    if (licenceServerUrl.startsWith("https://"))
                        data = httpClient.sendSyncNoCache(context, baseUrl + licenceServerUrl, base64Encoded.getBytes(), softwareHeaders, 3);
                    else
                        data = httpClient.sendSync(context, false, baseUrl + licenceServerUrl, base64Encoded.getBytes(), softwareHeaders, 3);
                    return data;

                } catch (Exception e1) {
                    // Reached for parse or send failures in the second step; requestLicence then
                    // returns null.
                    reportError(responseXML);
                }


            }
        } catch (final Exception ignored) { }

        return null;

    }

    private void reportError(String responseXML) {
        // Fallback code used when the text is null, is not JSON or has no "code". With null input,
        // new String throws inside the try, so the fallback stays.
        String code = "getPlay";
        try {
            final JSONObject jsonObject = new JSONObject(new String(responseXML));
            code = jsonObject.getString("code");
        } catch (Exception ignored) {}
        // The message is looked up by service name, the fixed key "getPlay" and the code.
        final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
        if (listener != null) {
            listener.onLicenseError(code, message);
        }
    }
}
