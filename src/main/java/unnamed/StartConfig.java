package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Start configuration: the first entry of the list served at url_start. It holds the start item
 * (configuration URL, client ids), the service URLs, the version check and the URL templates.
 */
public class StartConfig {
    public StartItem startItem;
    public Urls urls;
    public Update update;
    public Templates templates;
    public Features features;
    public Feature feature;
    public String liveServiceUrl;
    public String globalChannelsUrl;
    public List<String> excludedDevices;
    public WebAccount webAccount;

    public static final class Urls {
        public String search;
        public String programsUrl;
        public String authenticateUrl;
        public String abTestingUrl;
        public String recommendationsUrl;
    }

    public static final class Update {
        public int minSdkVersion;
        public String sdkMessage;
        public String minVersion;
        public String forceUpdateMessage;
        public String latestVersion;
        public String updateMessage;
        public String infoUrl;
    }

    public static final class WebAccount {
        public String url;
    }

    public static final class Templates {
        public String resizeUrl;
    }

    public static final class Feature {
        public boolean enabled;
    }

    /**
     * Copies every section of config, nulls included. Returns false and leaves this object
     * unchanged only when config is null.
     */
    public boolean copyFrom(StartConfig config) {
        if (config == null) {
            return false;
        }
        startItem = config.startItem;
        urls = config.urls;
        update = config.update;
        templates = config.templates;
        features = config.features;
        webAccount = config.webAccount;
        feature = config.feature;
        liveServiceUrl = config.liveServiceUrl;
        globalChannelsUrl = config.globalChannelsUrl;
        excludedDevices = config.excludedDevices;
        return true;
    }

    public boolean isAbTestEnabled(Context context) {
        return features != null && features.abTesting;
    }

    public boolean isDeviceExcluded(String device) {
        return excludedDevices != null && excludedDevices.contains(device);
    }
}
