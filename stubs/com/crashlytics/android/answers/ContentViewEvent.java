/*
 * Stand-in for the Crashlytics Answers class of the same name: an analytics service that no
 * registry serves; this plain stand-in records what it is given (see Answers).
 */
package com.crashlytics.android.answers;

/**
 * A screen or item the user looked at.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent() {
        super("contentView", null);
    }

    public ContentViewEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
