/*
 * Stand-in for Google Analytics (play-services-analytics). The registry serves only 8.4.0, whose
 * play-services-basement clashes with the basement 17 that the served ads SDK needs (the newer
 * analytics versions need an -impl artifact that is not served), and the analytics service
 * cannot be reached here. This plain stand-in hands out trackers that record the hits they are
 * sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The analytics entry point: one per process.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
