/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * A full-screen ad network adapter that the ad host loads by class name: it loads, shows and is
 * invalidated, and reports through its listener.
 */
public abstract class CustomEventInterstitial {

    /** What the adapter tells the host. */
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
