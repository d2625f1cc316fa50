/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): records each hit it is sent,
 * with the screen name set at that time, and writes it to the log (tag "Analytics").
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits for one tracking id.
 */
public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("tid", trackingId);
        sent.put("cd", screenName);
        sentHits.add(sent);
        Log.i("Analytics", sent.toString());
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
