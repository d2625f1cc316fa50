/*
 * Stand-in for Google Analytics' hit builders (see GoogleAnalytics).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter maps of hits.
 */
public class HitBuilders {
    public static class EventBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("t", "event");
            return hit;
        }
    }
}
