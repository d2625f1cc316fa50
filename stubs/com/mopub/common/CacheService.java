/*
 * Stand-in for the class of the same name in the old MoPub SDK (used by the com.pririlix Opera
 * adapters). No registry serves that old SDK and the MoPub ad host cannot be had here, so this is
 * a plain stand-in written from those callers.
 */
package com.mopub.common;

import android.content.Context;

import java.io.File;

/**
 * The host's disk cache for ad media: a folder in the app's cache dir.
 */
public class CacheService {
    private CacheService() {
    }

    /** Makes the cache folder; true when it is there. */
    public static boolean initializeDiskCache(Context context) {
        if (context == null) {
            return false;
        }
        File dir = new File(context.getCacheDir(), "mopub-cache");
        return dir.isDirectory() || dir.mkdirs();
    }
}
