/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads;

/**
 * Why an ad failed.
 */
public enum MoPubErrorCode {
    NO_FILL, SERVER_ERROR, INTERNAL_ERROR, ADAPTER_CONFIGURATION_ERROR, VIDEO_CACHE_ERROR
}
