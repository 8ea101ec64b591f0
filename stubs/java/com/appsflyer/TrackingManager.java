// Stand-in for the AppsFlyer SDK (AppsFlyerLib.trackEvent), not served: sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class TrackingManager {

    private static final TrackingManager instance = new TrackingManager();

    public static TrackingManager getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
