/*
 * Stand-in for the class of the same name in the old MoPub SDK (used by the com.pririlix Opera
 * adapters). No registry serves that old SDK and the MoPub ad host cannot be had here, so this is
 * a plain stand-in written from those callers.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reads the advertising id settings. There is no advertising id service here: tracking is not
 * limited, and a fetch ends (on the main thread) without setting any advertising info.
 */
public class GpsHelper {

    /** Told when the advertising info fetch has ended. */
    public interface GpsHelperListener {
        void onFetchAdInfoCompleted();
    }

    private GpsHelper() {
    }

    public static boolean isLimitAdTrackingEnabled(Context context) {
        return false;
    }

    public static void fetchAdvertisingInfoAsync(Context context, final GpsHelperListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFetchAdInfoCompleted();
                }
            }
        });
    }
}
