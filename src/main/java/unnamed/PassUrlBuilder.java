/*
 * Builds the authenticate URL from the start configuration and the PassManager state, and keeps
 * the session id in a static cache backed by preferences. buildUrl fills the placeholders in the
 * configured template, then adds query parameters, each gated by a feature flag; most of them are
 * added only for an identified user. saveSessionId writes both the cache and the preferences, and
 * getSessionId reads the preferences only while the cache is empty.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.UserData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public final class PassUrlBuilder {

    /**
     * Shared by all callers in the process; null or empty means the id has not been loaded yet.
     */
    private static String cachedSessionId = null;

    public static String buildUrl(Context ctx) {
        StartConfig config = ConfigHolder.getConfig(ctx);

        // Returned unchanged when there is no configuration, so callers get an empty string, not
        // null.
        String resultUrl = "";

        if (config != null) {
            Resources resources = ctx.getResources();

            resultUrl = config.urls.authenticateUrl;

            // The template must be non-null. String.replace swaps every occurrence, and a
            // placeholder that is absent leaves the URL unchanged.
            resultUrl = resultUrl.replace("{device}", resources.getString(R.string.android_device));
            resultUrl = resultUrl.replace("{authenticateVersion}", resources.getString(R.string.ca_api_ver));
            // The pass token of an identified user in place of {passToken}, none otherwise.
            String passToken = PassManager.isIdentified(ctx) ? PassManager.getPassToken(ctx) : null;
            resultUrl = resultUrl.replace("{passToken}", passToken != null ? passToken : "");

            // This opens the query string; every later parameter is joined with '&'.
            resultUrl += "?highResolution=1";

            final Features features = config.features;

            final ZoneConfig geozone = AppPreferences.getGeoZone(ctx);

            // features must be non-null here. The zone is added only when its flag is on and a
            // zone has been saved.
            if (features.geoZone && geozone != null) {
                resultUrl += "&geozone=" + geozone.idZone;
            }

            final boolean isLoggedIn = PassManager.isIdentified(ctx);

            if (isLoggedIn) {
                // The population is sent only when A/B testing is on for this config and a
                // non-empty population is stored.
                if (config.isAbTestEnabled(ctx)) {
                    final String abTestingPop = AppPreferences.getAbTestPopulation(ctx);
                    if (!TextUtils.isEmpty(abTestingPop)) {
                        resultUrl += "&abTestingPopulation=" + abTestingPop;
                    }
                }

                final String extrainfo = PassManager.getExtrainfo(ctx);
                if (features.extraInfo && !TextUtils.isEmpty(extrainfo)) {
                    resultUrl += "&extraInfo=" + extrainfo;
                }

                if (features.hardware) {
                    final UserData userData = PassManager.getUserData(ctx);
                    if (userData != null) {
                        // Joins the two codes with a comma only when both are non-empty: "A" and
                        // "B" give "A,B", and "A" and "" give "A". But "" and "B" give "", so no
                        // hardware parameter is added. Both getters must return non-null.
                        String hardwareInfo = userData.getVectCode() + (userData.getVectCode().length() > 0 && userData.getVectCode_OTT().length() > 0 ? "," + userData.getVectCode_OTT() : "");
                        if (hardwareInfo.length() > 0) {
                            resultUrl += "&hardware=[" + hardwareInfo + "]";
                        }
                    }
                }

                if (features.activated) {
                    final boolean isActivated = PassManager.isActivated(ctx);
                    // Sent as 1 or 0, not as true or false.
                    resultUrl += "&isActivated=" + (isActivated ? 1 : 0);
                }

                if (features.authenticated) {
                    // The user is identified inside this branch, so the value is fixed at 1; the
                    // else branch below sends 0 for anonymous users.
                    resultUrl += "&isAuthenticated=1";
                }

                final String macroEligibility = PassManager.getMacroEligibility(ctx);
                if (features.macros && !TextUtils.isEmpty(macroEligibility)) {
                    // The list is encoded inside the brackets, so its commas become %2C while the
                    // brackets stay literal.
                    resultUrl += "&macros=[" + urlEncode(macroEligibility) + "]";
                }

                final String microEligibility = PassManager.getMicroEligibility(ctx);
                if (features.micros && !TextUtils.isEmpty(microEligibility)) {
                    resultUrl += "&micros=[" + urlEncode(microEligibility) + "]";
                }

                final String epgIds = PassManager.getEpgid_OTT(ctx);
                if (features.pdsNormal && !TextUtils.isEmpty(epgIds)) {
                    // Each EPG id is cut to its part before ':' before encoding; see filterEpgIds.
                    final String fixedEpgIds = filterEpgIds(epgIds);
                    resultUrl += "&pdsNormal=[" + urlEncode(fixedEpgIds) + "]";
                }

                final String epgIdsHybrid = PassManager.getEpgid_hybrid(ctx);
                if (features.pdsHybrids && !TextUtils.isEmpty(epgIdsHybrid)) {
                    resultUrl += "&pdsHybrids=[" + urlEncode(epgIdsHybrid) + "]";
                }
            } else if (features.authenticated) {
                resultUrl += "&isAuthenticated=0";
            }
        }

        return resultUrl;
    }

    /**
     * Writes memory and preferences together, so getSessionId returns this value now and after a
     * process restart.
     */
    public static void saveSessionId(Context ctx, String sessionId) {
        cachedSessionId = sessionId;
        AppPreferences.setAuthenticateToken(ctx, sessionId);
    }

    public static String getSessionId(Context ctx) {
        // Reads preferences only while the cache is empty. Once a non-empty id is cached it is
        // returned without reading again.
        if(TextUtils.isEmpty(cachedSessionId)) {
            cachedSessionId = AppPreferences.getAuthenticateToken(ctx);
        }

        return cachedSessionId;
    }

    /**
     * Form-encodes in UTF-8, so a space becomes '+' and a comma becomes %2C.
     */
    private static String urlEncode(String param) {
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return param;
    }

    @Nullable
    private static String filterEpgIds(String epgIds) {
        String resultIds = null;

        if (!TextUtils.isEmpty(epgIds)) {
            resultIds = "";

            String currentId;
            final StringTokenizer s = new StringTokenizer(epgIds, ",");
            while (s.hasMoreElements()) {
                currentId = s.nextElement().toString();
                if (currentId.contains(":")) {
                    currentId = currentId.substring(0, currentId.indexOf(":"));
                }
                if (!TextUtils.isEmpty(currentId) && currentId.length() > 0) {
                    resultIds += currentId + ",";
                }
            }

            // Removes the trailing comma left by the loop. If no id survived, the result stays an
            // empty string rather than null.
            if (!TextUtils.isEmpty(resultIds) && resultIds.length() > 0) {
                resultIds = resultIds.substring(0, resultIds.length() - 1);
            }
        }

        return resultIds;
    }

}
