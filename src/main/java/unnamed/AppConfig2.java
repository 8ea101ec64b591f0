/*
 * Holds the application's configuration sections, each a public field that Gson binds to one JSON
 * key. resolveCmsUrl reads the account section's template and isDeviceBlacklisted reads the
 * blacklist section; both give a neutral result ("" or false) when their section is absent.
 * updateFrom replaces every section at once with the references held by a ProfileConfig.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Application configuration, split by feature
 */
public class AppConfig2 {
    /**
     * Only its items list is read, by isDeviceBlacklisted; a null section or a null items list
     * means no device is blacklisted.
     */
    @SerializedName("deviceBlackListWithoutPersistanceLicence")
    public StringList       deviceBlacklist;
    @SerializedName("apiRater")
    public RatingConfig     apiRater;
    @SerializedName("chromecast")
    public CastConfig       chromecast;
    @SerializedName("download")
    public LocalContentConfig    download;
    /**
     * The iabModification string of this section is the URL template that resolveCmsUrl fills in.
     */
    @SerializedName("account")
    public IabConfig        account;
    @SerializedName("liveTV")
    public VodMobileConfig  liveTv;
    @SerializedName("ad")
    public FreewheelConfig adSettings;
    @SerializedName("omniture")
    public OmnitureConfig   omniture;
    @SerializedName("googleAnalytics")
    public GoogleAnalyticsConfig googleAnalytics;
    @SerializedName("player")
    public AppConfig3      player;
    @SerializedName("remoteControl")
    public PairingImages    remoteControl;
    @SerializedName("push")
    public AwsConfig        push;
    @SerializedName("globalSettings")
    public AppsFlyerConfig     globalSettings;
    @SerializedName("p@ss")
    public TermsConfig    passConfig;

    /**
     * Builds the account URL by replacing its {cmsToken} placeholder
     *
     * @param cmsToken
     *            The cmsToken to include
     * @return The resolved URL, or an empty string
     */
    public final String resolveCmsUrl(String cmsToken) {
        // A null account section, or a null or empty template or token, all give "" rather than
        // null.
        if (this.account == null || TextUtils.isEmpty(this.account.iabModification)
            || TextUtils.isEmpty(cmsToken)) {
            return "";
        }

        // String.replace substitutes every occurrence: template "a/{cmsToken}/b" with token "t1"
        // gives "a/t1/b"; a template with no placeholder comes back unchanged.
        return this.account.iabModification.replace("{cmsToken}", cmsToken);
    }

    /**
     * Determines if the current device is blacklisted
     *
     * @return 'true' if it is, 'false' otherwise
     */
    public final boolean isDeviceBlacklisted() {
        if (this.deviceBlacklist != null) {
            boolean contains = false;
            final StringList collection = this.deviceBlacklist;
            if (collection.items != null) {
                // The loop walks a snapshot of the items, so its size is fixed even if the list is
                // replaced or changed meanwhile.
                final List<String> copy = new ArrayList<String>(collection.items);
                final int size = copy.size();
                for (int i = 0; i < size; i++) {
                    // The match is exact and case-sensitive against Build.DEVICE, and the first
                    // hit ends the search.
                    if (copy.get(i).equals(Build.DEVICE)) {
                        contains = true;
                        break;
                    }
                }
            }

            return contains;
        }

        return false;
    }

    /**
     * Returns false only for a null config, leaving every section as it was. Otherwise every
     * section is overwritten with the same reference from config, so a section that config lacks
     * becomes null here too, and both objects then share the section instances.
     */
    public boolean updateFrom(ProfileConfig config) {
        if (config == null) {
            return false;
        }
        else {
            deviceBlacklist = config.deviceBlacklist;
            apiRater = config.apiRater;
            chromecast = config.chromecast;
            download = config.download;
            account = config.account;
            liveTv = config.liveTv;
            adSettings = config.adSettings;
            omniture = config.omniture;
            googleAnalytics = config.googleAnalytics;
            player = config.player;
            remoteControl = config.remoteControl;
            push = config.push;
            globalSettings = config.globalSettings;
            passConfig = config.passConfig;
            return true;
        }
    }
}
