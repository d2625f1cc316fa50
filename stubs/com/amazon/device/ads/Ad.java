/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

/**
 * An ad object handed to listeners (an AdLayout or an InterstitialAd).
 */
public interface Ad {
}
