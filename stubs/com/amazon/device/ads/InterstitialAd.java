/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad; it never loads, so it is never shown.
 */
public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Starts a load; it ends in onAdFailedToLoad (NO_FILL) on the listener set then. */
    public boolean loadAd() {
        if (loading) {
            return false;
        }
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this,
                            new AdError(AdError.ErrorCode.NO_FILL, "No ad to show"));
                }
            }
        });
        return true;
    }

    /** Shows the loaded ad; as none is ever loaded, returns false. */
    public boolean showAd() {
        return false;
    }
}
