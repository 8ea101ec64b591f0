/*
 * Display settings for a screen: template, name, logo, pull-to-refresh flag, URLVitrine, path,
 * query and BOName, filled by Gson or by populateFromJson. populateFromJson overwrites each field
 * on the given object rather than merging with it. A missing key becomes an empty string, or false
 * for pullToRefresh, so earlier values are not kept.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class DisplayConfig {

    /**
     * display template
     */
    @SerializedName("displayTemplate")
    public String displayTemplate;

    /**
     * display name
     */
    @SerializedName("displayName")
    public String displayName;

    /**
     * display logo
     */
    @SerializedName("displayLogo")
    public String displayLogo;

    /**
     * pull to refresh activation
     */
    @SerializedName("pullToRefresh")
    public boolean pullToRefresh;

    /**
     * URL vitrine
     */
    @SerializedName("URLVitrine")
    public String urlVitrine;

    @SerializedName("path")
    public String path;

    @SerializedName("query")
    public String query;

    @SerializedName("BOName")
    public String boName;

    public static void populateFromJson(@NonNull final DisplayConfig obj,
                                        @NonNull final JSONObject json) {

        // An exception stops the copy early, leaving the later fields with their previous values.
        try {

            obj.displayTemplate = json.optString("displayTemplate");
            obj.displayName = json.optString("displayName");
            obj.pullToRefresh = json.optBoolean("pullToRefresh");
            obj.displayLogo = json.optString("displayLogo");
            obj.urlVitrine = json.optString("URLVitrine");
            obj.path = json.optString("path");
            obj.query = json.optString("query");
            obj.boName = json.optString("BOName");

        } catch (final Exception e) {
        }

    }

}
