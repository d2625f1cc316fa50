/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view; it stays empty.
 */
public class AdLayout extends FrameLayout implements Ad {
    private final AdSize adSize;
    private final AdListener listener = new DefaultAdListener();
    private boolean destroyed;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    /** Starts a load; it ends in onAdFailedToLoad (NO_FILL). */
    public boolean loadAd(AdTargetingOptions options) {
        if (destroyed) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdFailedToLoad(AdLayout.this,
                            new AdError(AdError.ErrorCode.NO_FILL, "No ad to show (" + adSize.getWidth() + "x"
                                    + adSize.getHeight() + ")"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
