/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads.util.vast;

import java.io.Serializable;

/**
 * A prepared VAST video (its cached media and tracking); the stand-in VastManager never makes
 * one.
 */
public class VastVideoConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
}
