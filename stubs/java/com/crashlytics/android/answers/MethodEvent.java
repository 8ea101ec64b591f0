// Stand-in for Fabric Answers' LoginEvent, not served: an event with attributes.
package com.crashlytics.android.answers;

public class MethodEvent extends AnswersEvent<MethodEvent> {
}
