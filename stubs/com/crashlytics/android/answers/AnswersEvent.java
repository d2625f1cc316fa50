/*
 * Stand-in for the Crashlytics Answers event base. Answers is an analytics service that no
 * registry serves and that cannot be reached here; this plain stand-in records what it is given
 * (see Answers).
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event: its kind, an optional name and its attributes in the order they were put.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {
    private final String type;
    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    AnswersEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /** "purchase", "custom" or "contentView". */
    public String getType() {
        return type;
    }

    /** The name a custom event was made with; null for the others. */
    public String getName() {
        return name;
    }

    /** The attributes put so far, by name (e.g. "itemPrice", "contentId" or a custom key). */
    public Map<String, Object> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return type + (name != null ? " " + name : "") + " " + attributes;
    }
}
