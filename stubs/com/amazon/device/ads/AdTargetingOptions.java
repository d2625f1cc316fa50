/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

/**
 * Targeting for an ad request; none is set by the app.
 */
public class AdTargetingOptions {
    public AdTargetingOptions() {
    }
}
