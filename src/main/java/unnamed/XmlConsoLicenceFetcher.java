/*
 * Fetches a licence in two HTTP steps like ConsoLicenceFetcher, but sends the challenge as text
 * with its XML declaration removed and keeps the licence as text bytes without decoding.
 * requestLicence uses presetLicence as the licence path; when that is empty, it posts requestJson
 * to baseUrl + "/conso/view" and reads the path from "@licence". The challenge is then posted to
 * baseUrl plus that path. parseResponse extracts licenseresponse.clientresponse.license[0].data or
 * passes the reply to reportError, which turns a "code" field into a listener error. shortRequest
 * is written by requestLicence and read by parseResponse right after.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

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
public final class XmlConsoLicenceFetcher implements LicenceFetcher {
    private final String serviceName;
    private final String baseUrl;
    private final String platform;
    private final String appName;
    private boolean shortRequest;
    private final String deviceId;
    private JSONObject requestJson;
    /**
     * When non-empty, the /conso/view step is skipped and this value is used as the licence path.
     */
    private final String presetLicence;
    private final String authToken;
    /**
     * Static, shared by all instances, and used only by encodeRequest.
     */
    private final static Map<String, String> binaryHeaders = new HashMap<>();

    static {
        binaryHeaders.put("Content-Type", "application/octet-stream");
    }

    private HttpClient httpClient;
    private PlayLicenseListener listener;
    private Context context;

    public XmlConsoLicenceFetcher(final Context context, final PlayLicenseListener listener,
                                  final String baseUrl, final String deviceId, final String appName,
                                  final String platform, final String countryCode, final JSONObject requestJson,
                                  final String presetLicence, final String token,
                                  final SSLSocketFactory sslSocketFactory) {
        this.context = context;
        this.baseUrl = baseUrl;
        serviceName = countryCode;
        // Stored as given; a null value makes the /conso/view step throw, and requestLicence then
        // returns null through its outer catch.
        this.requestJson = requestJson;
        this.deviceId = deviceId;
        this.appName = appName;
        this.platform = platform;
        authToken = token;
        this.presetLicence = presetLicence;
        this.listener = listener;
        httpClient = new HttpClient(sslSocketFactory);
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
        // Null when the challenge was short, the first reply was empty, or a step threw.
        final byte[] license = requestLicence(request);
        if (license != null) {
            String licence = null;
            try {
                final JSONObject jsonObject = new JSONObject(new String(license));
                final JSONObject licenceObject = jsonObject.getJSONObject("licenseresponse");
                final JSONObject clientresponse = licenceObject.getJSONObject("clientresponse");
                final JSONArray jsonArray = clientresponse.getJSONArray("license");
                final JSONObject data = jsonArray.getJSONObject(0);
                // Any missing level, or an empty license array, throws and leaves licence null,
                // which routes to reportError.
                licence = data.getString("data");

            } catch (Exception ignored) {
            }

            try {
                if (!TextUtils.isEmpty(licence)) {
                    final LicenceResult licenceResult = new LicenceResult();
                    // Kept as the text's bytes; unlike ConsoLicenceFetcher, nothing is decoded
                    // here.
                    licenceResult.licence = licence.getBytes();
                    licenceResult.shortRequest = shortRequest;
                    return licenceResult;
                } else {
                    reportError(new String(license));
                }

            } catch (Exception e1) {
            }
        } else if (shortRequest) {
            // Only short challenges reach this callback; a null result from a failed second call
            // gives none.
            if (listener != null)
                listener.onMissingChallenge();
        }
        return null;
    }

    /**
     * Cette requête fait d'abord un appel à /conso/view pour récupérer le chemin de la licence,
     * puis envoie le challenge à ce chemin afin d'obtenir la licence.
     */
    private byte[] requestLicence(LicenceProtocol.ChallengeRequest request) {

        try {

            // Removing the declaration only changes the body of the second call; the length test
            // below measures the original bytes.
            final String challengeInfo = (new String(request.getBytes())).replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

            // Si c'est une requete courte on ne lance pas la requête
            if (null != request.getBytes() && 200 > request.getBytes().length) {
                shortRequest = true;
            } else {
                shortRequest = false;
                byte[] data;
                // gzip stays off for both steps, whereas ConsoLicenceFetcher turns it on.
                httpClient.acceptGzip = false;
                //Premier appel pour la recuperation du chemin de la licence
                String responseXML = null;

                //Si aucun chemin de licence n'est fourni
                if(TextUtils.isEmpty(presetLicence)){
                    // Only built when no path is preset; carries the same identifying headers as
                    // the second call.
                    Map<String, String> softwareHeaders = new HashMap<String, String>();
                    softwareHeaders.put("Content-Type", "application/json");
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
                    // random int with hyphens; the id is rebuilt for each of the two calls.
                    softwareHeaders.put("XX-REQUEST-Id", this.deviceId + "-" + System.currentTimeMillis() + "-" + Math.abs((new Random()).nextInt()));
                    softwareHeaders.put("XX-API-VERSION","2.1");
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
                        // A reply without "@licence" throws and goes to reportError with that
                        // reply.
                        licenceServerUrl = jsonObject.getString("@licence");
                    } else {
                        licenceServerUrl = presetLicence;
                    }

                    final Map<String, String> softwareHeaders = new HashMap<String, String>();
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
                    softwareHeaders.put("XX-REQUEST-Id", this.deviceId + "-" + System.currentTimeMillis() + "-" + Math.abs((new Random()).nextInt()));
                    softwareHeaders.put("XX-API-VERSION","2.1");
                    // The scheme test is made on the licence path, while the request goes to
                    // baseUrl plus that path.
                    if (licenceServerUrl.startsWith("https://"))
                        data = httpClient.sendSyncNoCache(context, baseUrl + licenceServerUrl, challengeInfo.getBytes(), softwareHeaders, 3);
                    else
                        data = httpClient.sendSync(context, false, baseUrl + licenceServerUrl, challengeInfo.getBytes(), softwareHeaders, 3);
                    return data;

                } catch (Exception e1) {
                    // responseXML is null when presetLicence was used, in which case reportError
                    // falls back to the "getPlay" code.
                    reportError(responseXML);
                }

            }
        } catch (final Exception e) {
        }


        return null;

    }

    private void reportError(String responseXML) {
        // Fallback kept when the text is null, is not JSON or lacks "code". A null argument throws
        // inside the try, so the fallback stays.
        String code = "getPlay";
        try {
            final JSONObject jsonObject = new JSONObject(new String(responseXML));
            code = jsonObject.getString("code");
        } catch (Exception e) {
        }
        final String message = DeviceUtils.getWordingText(context, serviceName, "getPlay", code);
        if (listener != null) {
            listener.onLicenseError(code, message);
        }
    }
}
