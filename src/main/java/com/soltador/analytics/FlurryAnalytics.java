package com.soltador.analytics;

import com.soltador.common.util.Logger;

/**
 * The app's event tracker. The analytics service it reported to is not part of this build, so
 * each event goes to the log.
 */
public class FlurryAnalytics {

    private static final String TAG = "FlurryAnalytics";

    public static void trackFlurryEvent(String event) {
        Logger.print(TAG, event);
    }
}
