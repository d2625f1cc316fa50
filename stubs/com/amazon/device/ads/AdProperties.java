/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

/**
 * What a loaded ad is like; no ad is ever loaded, so none is ever made.
 */
public class AdProperties {
    AdProperties() {
    }
}
