/*
 * Reports player and interface events to the Crashlytics Answers analytics service, and no public
 * method sends anything while FeatureFlags.analyticsEnabled is false. Custom events go through
 * sendEvent, which appends device type, model, OS version and app version and then calls
 * Analytics.send. Search, share, method and rating events use the typed Answers event classes
 * instead. Their own attribute is written straight into the attributes map, the same device
 * attributes are chained on with put, and the event reaches analytics.eventTracker only when that
 * tracker is non-null. No state is shared between the static methods.
 */
package unnamed;

import com.crashlytics.android.answers.Analytics;
import com.crashlytics.android.answers.AnalyticsEvent;
import com.crashlytics.android.answers.MethodEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;

public final class PlayerAnalytics {

    private static final String TAG = PlayerAnalytics.class.getSimpleName();

    // -------------------------------------------------------------------------
    // API publique
    // -------------------------------------------------------------------------

    public static void sendEvent(AnalyticsEvent event) {
        if (!FeatureFlags.analyticsEnabled) return;
        // The four common device attributes are added here for every event passed in, so callers
        // only add their event-specific keys.
        Analytics.getInstance().send(event.put("Device Type", ScreenUtils.getDeviceType())
                .put("Model", android.os.Build.MODEL)
                .put("OS Version", android.os.Build.VERSION.RELEASE)
                .put("App Version", "3.0.10"));
    }

    public static void sendDeviceStats() {
        if (!FeatureFlags.analyticsEnabled) return;
        // This event goes through sendEvent and so carries all four device attributes. The TV or
        // mobile event below is sent directly and carries no "Device Type" key.
        sendEvent(new AnalyticsEvent("Device Type"));
        // ScreenUtils.isTv picks the second event's name, so each call with the flag on sends two
        // events: the device type one, then either "TV Stats" or "Mobile Stats".
        if (ScreenUtils.isTv()) {
            Analytics.getInstance().send(new AnalyticsEvent("TV Stats").put("Model", android.os.Build.MODEL)
                    .put("OS Version", android.os.Build.VERSION.RELEASE)
                    .put("App Version", "3.0.10"));
        } else {
            Analytics.getInstance().send(new AnalyticsEvent("Mobile Stats").put("Model", android.os.Build.MODEL)
                    .put("OS Version", android.os.Build.VERSION.RELEASE)
                    .put("App Version", "3.0.10"));
        }
    }

    public static void sendSearch(String query, String resultCount) {
        if (!FeatureFlags.analyticsEnabled) return;
        Analytics analytics = Analytics.getInstance();
        SearchEvent searchEvent = new SearchEvent();
        // The query goes into the attributes map directly rather than through put, and the result
        // count is recorded under the "Action" key.
        searchEvent.attributes.put("query", query);
        SearchEvent event = searchEvent.put("Action", resultCount)
                .put("Device Type", ScreenUtils.getDeviceType())
                .put("Model", android.os.Build.MODEL)
                .put("OS Version", android.os.Build.VERSION.RELEASE)
                .put("App Version", "3.0.10");
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        // When the tracker is null the built event is dropped without error, and nothing keeps it
        // for a later send.
        if (analytics.eventTracker != null) {
            analytics.eventTracker.track(event);
        }
    }

    public static void sendShare(String title, String programId, String url, String channel) {
        if (!FeatureFlags.analyticsEnabled) return;
        Analytics analytics = Analytics.getInstance();
        ShareEvent shareEvent = new ShareEvent();
        // channel is recorded twice, as contentType in the attributes map and as "from" through
        // put; url goes under "sharingURL".
        shareEvent.attributes.put("contentName", title);
        shareEvent.attributes.put("contentId", programId);
        shareEvent.attributes.put("contentType", channel);
        ShareEvent event = shareEvent.put("sharingURL", url)
                .put("from", channel)
                .put("Device Type", ScreenUtils.getDeviceType())
                .put("Model", android.os.Build.MODEL)
                .put("OS Version", android.os.Build.VERSION.RELEASE)
                .put("App Version", "3.0.10");
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        if (analytics.eventTracker != null) {
            analytics.eventTracker.track(event);
        }
    }

    public static void sendPlaybackError(String source, String programId, String productId, String errorMessage,
                                         boolean isOffline) {
        if (!FeatureFlags.analyticsEnabled) return;
        // The event name embeds the source, so source "Dash" gives "Exo/Dash". contentType is
        // "download" when isOffline is true and "vod" otherwise.
        sendEvent(new AnalyticsEvent("Exo/" + source)
                .put("contentId", programId)
                .put("productId", productId)
                .put("errorMessage", errorMessage)
                .put("contentType", isOffline ? "download" : "vod"));
    }

    public static void sendLiveError(String source, String epgId, String errorMessage) {
        if (!FeatureFlags.analyticsEnabled) return;
        // Uses the same "Exo/" naming as sendPlaybackError, so live and on-demand errors from one
        // source share an event name and differ by contentType "live" and the epgId key.
        sendEvent(new AnalyticsEvent("Exo/" + source)
                .put("epgId", epgId)
                .put("errorMessage", errorMessage)
                .put("contentType", "live"));
    }

    public static void sendPlayerStart(android.app.Activity activity, String channel, String programId) {
        // The try covers the flag check, the settings read and the send, so any exception, for
        // example from a null activity, is logged through ErrorUtils and the method returns
        // normally.
        try {
            if (!FeatureFlags.analyticsEnabled) return;
            // autoRotation is true when the ACCELEROMETER_ROTATION setting reads 0, which is also
            // the fallback when the setting is absent. That case is reported as "disabled", and
            // any other value is reported as "enabled".
            boolean autoRotation = android.provider.Settings.System.getInt(
                    activity.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
            AnalyticsEvent event = new AnalyticsEvent("Player/play")
                    .put("Content name", channel)
                    .put("contentType", programId)
                    .put("rotation", ScreenUtils.isPortrait(activity) ? "portrait" : "landscape")
                    .put("automaticRotation", autoRotation ? "disabled" : "enabled");
            sendEvent(event);
        } catch (Exception exception) {
            ErrorUtils.logError(exception);
        }
    }

    public static void sendPlayButton(String button) {
        // There is no flag check here because sendEvent performs it. The event shares the
        // "Player/play" name with sendPlayerStart and differs only by its "button" attribute.
        sendEvent(new AnalyticsEvent("Player/play").put("button", button));
    }

    public static void sendMethod(String method) {
        if (!FeatureFlags.analyticsEnabled) return;
        Analytics analytics = Analytics.getInstance();
        MethodEvent methodEvent = new MethodEvent();
        // The method name goes into the attributes map directly; besides it, only the four device
        // attributes are added.
        methodEvent.attributes.put("method", method);
        MethodEvent event = methodEvent.put("Device Type", ScreenUtils.getDeviceType())
                .put("Model", android.os.Build.MODEL)
                .put("OS Version", android.os.Build.VERSION.RELEASE)
                .put("App Version", "3.0.10");
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        if (analytics.eventTracker != null) {
            analytics.eventTracker.track(event);
        }
    }

    public static void sendButton(String mainText, String button) {
        if (!FeatureFlags.analyticsEnabled) return;
        sendEvent(new AnalyticsEvent(mainText).put("button", button));
    }

    public static void sendToggle(String mainText, String button, boolean isOn) {
        if (!FeatureFlags.analyticsEnabled) return;
        // The button name serves both as a value and as a key. For example, button "Subtitles"
        // with isOn true gives button=Subtitles and Subtitles=actif.
        sendEvent(new AnalyticsEvent(mainText).put("button", button).put(button, isOn ? "actif" : "inactif"));
    }

    public static void sendStartover(String before, String after) {
        if (!FeatureFlags.analyticsEnabled) return;
        sendEvent(new AnalyticsEvent("Startover").put("Content name", after).put("from", before));
    }

    public static void sendRating(int newRating, String buttonAction) {
        if (!FeatureFlags.analyticsEnabled) return;
        Analytics analytics = Analytics.getInstance();
        // newRating is treated as a score out of 5 and truncated by the int cast, so 3 gives 60
        // and 4 gives 80. Nothing clamps it, so 6 gives 120 and 0 gives 0.
        RatingEvent ratingEvent = new RatingEvent();
        // Note sur 5 convertie en pourcentage
        ratingEvent.attributes.put("rating", Integer.valueOf((int) ((newRating / 5f) * 100f)));
        RatingEvent event = ratingEvent.put("buttonAction", buttonAction)
                .put("Device Type", ScreenUtils.getDeviceType())
                .put("Model", android.os.Build.MODEL)
                .put("OS Version", android.os.Build.VERSION.RELEASE)
                .put("App Version", "3.0.10");
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        // As with the other typed events, a null eventTracker means this rating is not tracked.
        if (analytics.eventTracker != null) {
            analytics.eventTracker.track(event);
        }
    }
}
