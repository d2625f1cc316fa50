/*
 * Stand-in for the AdBuddiz SDK class of the same name. AdBuddiz is an ad service that no
 * registry serves and that cannot be reached here, so this plain stand-in never has an ad: it is
 * never ready, and showing ends in didFailToShowAd, posted on the main thread.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The SDK's static entry points (one delegate per process).
 */
public class AdBuddiz {
    private static AdBuddizDelegate delegate;
    private static AdBuddizLogLevel logLevel = AdBuddizLogLevel.Info;

    private AdBuddiz() {
    }

    public static void setDelegate(AdBuddizDelegate adBuddizDelegate) {
        delegate = adBuddizDelegate;
    }

    public static void setLogLevel(AdBuddizLogLevel level) {
        logLevel = level;
    }

    public static void setPublisherKey(String publisherKey) {
        log("publisher key set");
    }

    /** Asks for ads to be fetched; none ever comes, so didCacheAd is never called. */
    public static void cacheAds(Activity activity) {
        log("no ad to cache");
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return false;
    }

    /** There is no ad, so the delegate is told didFailToShowAd. */
    public static void showAd(Activity activity) {
        final AdBuddizDelegate target = delegate;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.didFailToShowAd(AdBuddizError.NO_MORE_AVAILABLE_ADS);
                }
            });
        }
    }

    public static void onDestroy() {
        delegate = null;
    }

    private static void log(String message) {
        if (logLevel != AdBuddizLogLevel.Silent) {
            Log.i("AdBuddiz", message);
        }
    }
}
