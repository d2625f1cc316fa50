/*
 * Stand-in for Crashlytics Answers. Answers is an analytics service that no registry serves and
 * that cannot be reached here, so this plain stand-in records every event it is given, in order,
 * and writes it to the log (tag "Answers"). Tests read the record with
 * Answers.getInstance().getLoggedEvents() (each event has getType() "purchase" | "custom" |
 * "contentView", getName() and getAttributes()) and empty it with clearLoggedEvents().
 */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics log of the app (one per process).
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    private final List<AnswersEvent> events = new ArrayList<>();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    /** The events logged so far, oldest first. */
    public synchronized List<AnswersEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void clearLoggedEvents() {
        events.clear();
    }

    private synchronized void log(AnswersEvent event) {
        events.add(event);
        Log.i("Answers", event.toString());
    }
}
