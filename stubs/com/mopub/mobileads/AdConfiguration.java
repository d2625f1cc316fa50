/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads;

import java.io.Serializable;

/**
 * The host's settings for one ad, handed to custom events in the local extras under
 * "Ad-Configuration" and passed on in intents.
 */
public class AdConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
}
