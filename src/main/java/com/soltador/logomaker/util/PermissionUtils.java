package com.soltador.logomaker.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the storage permissions that saving and sharing logos need, and asks for them when
 * told to; the answer comes back to the activity's onRequestPermissionsResult under
 * REQUEST_READ_WRITE.
 */
public class PermissionUtils {

    public static final int REQUEST_READ_WRITE = 10002;

    private static final String[] READ_WRITE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * True when both storage permissions are granted. Otherwise, when askIfMissing is set and the
     * context is an Activity, the permissions are requested and false is returned.
     */
    public static boolean isReadWritePermissionEnabled(Context context, boolean askIfMissing) {
        boolean granted = true;
        for (String permission : READ_WRITE) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted && askIfMissing && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, READ_WRITE, REQUEST_READ_WRITE);
        }
        return granted;
    }
}
