/*
 * Stand-in for the class of the same name in the old MoPub SDK (used by the com.pririlix Opera
 * adapters). No registry serves that old SDK and the MoPub ad host cannot be had here, so this is
 * a plain stand-in written from those callers.
 */
package com.mopub.common;

import android.content.Context;

/**
 * What the host knows about the device. No advertising info is ever set here (see GpsHelper).
 */
public class ClientMetadata {
    private static ClientMetadata instance;

    private ClientMetadata() {
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata();
        }
        return instance;
    }

    public boolean isAdvertisingInfoSet() {
        return false;
    }

    public String getAdvertisingId() {
        return null;
    }

    public boolean isDoNotTrackSet() {
        return false;
    }
}
