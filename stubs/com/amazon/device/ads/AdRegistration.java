/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

import android.util.Log;

/**
 * The app's ad settings; they are only kept and logged.
 */
public class AdRegistration {
    private static String appKey;
    private static boolean logging;
    private static boolean testing;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
        Log.d("AmazonAds", "app key set");
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }
}
