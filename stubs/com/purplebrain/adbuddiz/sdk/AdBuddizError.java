/*
 * Stand-in for the AdBuddiz SDK class of the same name. AdBuddiz is an ad service that no
 * registry serves and that cannot be reached here, so this plain stand-in never has an ad: it is
 * never ready, and showing ends in didFailToShowAd, posted on the main thread.
 */
package com.purplebrain.adbuddiz.sdk;

/**
 * Why an ad was not shown.
 */
public enum AdBuddizError {
    NO_MORE_AVAILABLE_ADS
}
