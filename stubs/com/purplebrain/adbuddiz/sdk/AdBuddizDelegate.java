/*
 * Stand-in for the AdBuddiz SDK class of the same name. AdBuddiz is an ad service that no
 * registry serves and that cannot be reached here, so this plain stand-in never has an ad: it is
 * never ready, and showing ends in didFailToShowAd, posted on the main thread.
 */
package com.purplebrain.adbuddiz.sdk;

/**
 * Told, on the main thread, what happens to the SDK's ads.
 */
public interface AdBuddizDelegate {
    void didCacheAd();

    void didClick();

    void didFailToShowAd(AdBuddizError error);

    void didHideAd();

    void didShowAd();
}
