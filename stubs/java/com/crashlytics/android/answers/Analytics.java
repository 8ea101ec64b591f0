// Stand-in for Fabric Answers (the Answers kit), not served: Fabric is not started, so nothing is sent.
package com.crashlytics.android.answers;

public class Analytics {

    public interface EventTracker {
        void track(AnswersEvent<?> event);
    }

    private static final Analytics instance = new Analytics();

    /** Null while Fabric is not started. */
    public EventTracker eventTracker;

    public static Analytics getInstance() {
        return instance;
    }

    public void send(AnalyticsEvent event) {
        if (eventTracker != null) {
            eventTracker.track(event);
        }
    }
}
