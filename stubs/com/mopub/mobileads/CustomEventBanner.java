/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A banner ad network adapter that the ad host loads by class name: it loads and is invalidated,
 * and reports through its listener.
 */
public abstract class CustomEventBanner {

    /** What the adapter tells the host. */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);
    }

    protected abstract void loadBanner(Context context,
            CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
            Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
