// Stand-in for Fabric Answers' ShareEvent, not served: an event with attributes.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
}
