// Stand-in for Fabric Answers' RatingEvent, not served: an event with attributes.
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {
}
