/*
 * Stand-in for the Crashlytics Answers class of the same name: an analytics service that no
 * registry serves; this plain stand-in records what it is given (see Answers).
 */
package com.crashlytics.android.answers;

/**
 * A named event with the app's own attributes.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        super("custom", eventName);
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }
}
