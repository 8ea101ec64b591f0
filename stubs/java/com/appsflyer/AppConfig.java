// Stand-in for the AppsFlyer SDK's properties (AppsFlyerProperties), not served: holds no property.
package com.appsflyer;

public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public String getString(String key) {
        return null;
    }
}
