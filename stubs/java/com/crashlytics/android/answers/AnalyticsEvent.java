// Stand-in for Fabric Answers' CustomEvent, not served: a named event with attributes.
package com.crashlytics.android.answers;

public class AnalyticsEvent extends AnswersEvent<AnalyticsEvent> {

    public final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }
}
