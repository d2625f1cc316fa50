/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

import android.util.Log;

/**
 * An AdListener that only logs; subclasses override what they need.
 */
public class DefaultAdListener implements AdListener {
    private static final String TAG = "AmazonAds";

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        Log.d(TAG, "ad loaded");
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        Log.d(TAG, "ad failed to load: " + error.getMessage());
    }

    @Override
    public void onAdExpanded(Ad ad) {
        Log.d(TAG, "ad expanded");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        Log.d(TAG, "ad collapsed");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        Log.d(TAG, "ad dismissed");
    }
}
