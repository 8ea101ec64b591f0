// Stand-in for Fabric Answers (com.crashlytics.android.answers), not served: the base of its events, holding their attributes.
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    public final Map<String, Object> attributes = new HashMap<>();

    @SuppressWarnings("unchecked")
    public T put(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }
}
