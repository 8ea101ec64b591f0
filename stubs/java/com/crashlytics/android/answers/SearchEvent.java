// Stand-in for Fabric Answers' SearchEvent, not served: an event with attributes.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {
}
