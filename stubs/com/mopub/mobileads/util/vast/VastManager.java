/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads.util.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Turns VAST XML into a playable video configuration. The stand-in host prepares no video: the
 * listener is told null (on the main thread), which adapters treat as a failed preparation.
 */
public class VastManager {

    /** Told the prepared configuration, or null. */
    public interface VastManagerListener {
        void onVastVideoConfigurationPrepared(VastVideoConfiguration vastVideoConfiguration);
    }

    public VastManager(Context context) {
    }

    public void prepareVastVideoConfiguration(String vastXml, final VastManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVastVideoConfigurationPrepared(null);
            }
        });
    }
}
