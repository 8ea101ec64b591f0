/*
 * Implements LicenceFetcher over HTTP for a licence server. encodeRequest fetches the signed
 * request URL with the challenge appended as a query value. parseResponse posts a JSON
 * ServiceRequest holding the live token, EPG id, the two key ids and the base64 challenge, then
 * maps ServiceResponse.Status to a LicenceResult built from the decoded LicenseInfo or to a
 * listener callback. A challenge whose base64 form is under 200 characters is not sent;
 * licenseMissing records this, parseResponse then reports onMissingChallenge, and parseLicense
 * copies the flag into shortRequest.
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

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class PlayLicenseClient implements LicenceFetcher {
    private final String serverUrl;
    private final String epgId;
    private final String liveToken;
    private final String userKeyId;
    private final String deviceKeyId;
    private final Context context;
    private final HttpClient requester;
    private final String channel="mycanal";
    private final Map<String, String> requestHeaders;
    private final Map<String, String> fallbackHeaders;
    private PlayLicenseListener listener;
    /**
     * Only postChallenge assigns this, always to true, so once set it stays set for the life of
     * the instance.
     */
    private boolean licenseMissing;



    public PlayLicenseClient(Context context, String serverUrl, String epgId, String liveToken
            , String userKeyId, String deviceKeyId, SSLSocketFactory sslSocketFactory, PlayLicenseListener listener) {
        this.serverUrl = serverUrl;
        this.deviceKeyId = deviceKeyId;
        this.epgId = epgId;
        this.liveToken = liveToken;
        this.context = context;
        this.userKeyId = userKeyId;
        this.listener = listener;
        requester = new HttpClient(sslSocketFactory);
        requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json");
        fallbackHeaders = new HashMap<>();
        fallbackHeaders.put("Content-Type", "application/json");
    }

    @Override
    public final byte[] encodeRequest(LicenceProtocol.SignedRequest request) throws IOException {
        byte[] response = null;
        int count = 3;
        // The challenge bytes are decoded with the default charset and appended without encoding.
        // The "&" expects the URL to carry a query already. Example: a URL ending "?a=1" and
        // challenge "abc" end in "?a=1&signedRequest=abc".
        String challenge = new String(request.getBytes());
        String defaultUrl= request.getUrl() + "&signedRequest=" + challenge;
        // acceptGzip is shared by both requests, so it has to be set before each one: off here,
        // and on in postChallenge.
        requester.acceptGzip = false;


        if (!TextUtils.isEmpty(request.getUrl())) {
            response = request.getUrl().contains("https://") ? requester.sendSyncNoCache(this.context, defaultUrl, null, null, count) : requester.sendSync(this.context, false, defaultUrl, null, null, count);
        } else{

            response = requester.sendSync(this.context, false, defaultUrl, null, null, count);
        }

        return response;
    }

    @Override
    public final LicenceResult parseResponse(final LicenceProtocol.ChallengeRequest request)
            throws Exception {
        // A null body leaves the result null. A result is built only for status 0 or 1.
        byte[] licenseResult = postChallenge(request);
        LicenceResult licence = null;
        if(licenseResult != null) {
            final JSONObject jsonLicense;
            try {
                String strLicense = new String(licenseResult);
                jsonLicense = new JSONObject(strLicense);
                // Status is read as a string and parsed. Any other number falls through the switch
                // with no callback and a null result. Example: "1" raises the warning and still
                // returns the licence.
                int statucCode = Integer.valueOf(jsonLicense.getJSONObject("ServiceResponse").getString("Status"));
                String errorKey;
                // 0 and 1 carry a licence, negative statuses are reported as errors
                switch (statucCode) {
                    case 0:
                        licence = parseLicense(jsonLicense);
                        break;
                    case 1:
                        // The warning reaches the listener before the licence is parsed.
                        if (listener != null) listener.onLicenseWarning();
                        licence = parseLicense(jsonLicense);
                        break;
                    case -1:
                        // Each negative status n maps to key AUTLIVE-n, and its message text is
                        // looked up under the fixed channel and "getPlay".
                        errorKey = "AUTLIVE-1";

                        if (listener != null)
                            listener.onLicenseError(errorKey, DeviceUtils.getWordingText(context, channel, "getPlay", errorKey));
                        break;
                    case -2:
                        errorKey = "AUTLIVE-2";

                        if (listener != null)
                            listener.onLicenseError(errorKey, DeviceUtils.getWordingText(context, channel, "getPlay", errorKey));
                        break;
                    case -3:
                        errorKey = "AUTLIVE-3";

                        if (listener != null)
                            listener.onLicenseError(errorKey, DeviceUtils.getWordingText(context, channel, "getPlay", errorKey));
                        break;
                    case -4:
                        errorKey = "AUTLIVE-4";

                        if (listener != null)
                            listener.onLicenseError(errorKey, DeviceUtils.getWordingText(context, channel, "getPlay", errorKey));
                        break;
                    case -5:
                        errorKey = "AUTLIVE-5";

                        if (listener != null)
                            listener.onLicenseError(errorKey, DeviceUtils.getWordingText(context, channel, "getPlay", errorKey));
                        break;
                }
            } catch (Exception e) {
                // Any exception while reading the response, such as a missing field or a
                // non-numeric status, is reported under the key "getPlay".
                String errorKey = "getPlay";

                if (listener != null)
                    listener.onLicenseError(errorKey, DeviceUtils.getWordingText(context, channel, "getPlay", ""));
            }
        }else if(licenseMissing){
                if (listener != null) {
                    listener.onMissingChallenge();
                }
        }

        return licence;
    }

    private byte[] postChallenge(final LicenceProtocol.ChallengeRequest request) {
        byte[] defaultResult = null;
        final JSONObject jsonChallengeInfo = new JSONObject();
        try {
            // Convert the bytes to a base64 string
            byte[] array = request.getBytes();
            // Base64.DEFAULT inserts a line break every 76 characters and a trailing one, and they
            // count toward the length. Example: a 120-byte challenge gives 160 characters plus 3
            // breaks, 163 in all, which is under 200, so nothing is sent.
            String encoded = new String(Base64.encode(array, Base64.DEFAULT));
            if(encoded.length()<200){
                licenseMissing = true;
                return defaultResult;
                }
            // If building the JSON throws, the exception is swallowed and whatever was built so
            // far is still posted.
            jsonChallengeInfo.put("ServiceRequest", new JSONObject());
            jsonChallengeInfo.getJSONObject("ServiceRequest").put("InData", new JSONObject());
            jsonChallengeInfo.getJSONObject("ServiceRequest").getJSONObject("InData").put("LiveToken", liveToken);
            jsonChallengeInfo.getJSONObject("ServiceRequest").getJSONObject("InData").put("EpgId", epgId);
            jsonChallengeInfo.getJSONObject("ServiceRequest").getJSONObject("InData").put("UserKeyId", userKeyId);
            jsonChallengeInfo.getJSONObject("ServiceRequest").getJSONObject("InData").put("DeviceKeyId", deviceKeyId);
            jsonChallengeInfo.getJSONObject("ServiceRequest").getJSONObject("InData").put("ChallengeInfo", encoded);
        } catch (Exception e) {
        }

        this.requester.acceptGzip = true;
        int steps = 3;
        // An empty server URL returns null without a request. licenseMissing is not set in that
        // case, so parseResponse reports nothing.
        if (!TextUtils.isEmpty(this.serverUrl)) {
            // "https" is matched anywhere in the URL, not only as the scheme.
            defaultResult = this.serverUrl.contains("https")
                    ? this.requester.sendSyncNoCache(this.context, this.serverUrl, jsonChallengeInfo.toString().getBytes(), this.requestHeaders, steps)
                    : this.requester.sendSync(this.context, false, this.serverUrl, jsonChallengeInfo.toString().getBytes(), this.requestHeaders, steps);
        }

        return defaultResult;
    }

    private LicenceResult parseLicense(JSONObject jsonLicense) {
        LicenceResult licenceResult;
        byte[] license=null;
        try{
            final String base64License =
                    jsonLicense.getJSONObject("ServiceResponse")
                            .getJSONObject("OutData")
                            .getString("LicenseInfo");

            // If any field is missing or the decode fails, license stays null, and a result object
            // is still returned with a null licence.
            license = Base64.decode(base64License, Base64.DEFAULT);
        }catch (Exception e){}
        licenceResult = new LicenceResult();
        licenceResult.shortRequest = licenseMissing;
        licenceResult.licence = license;

        return licenceResult;
    }

}
