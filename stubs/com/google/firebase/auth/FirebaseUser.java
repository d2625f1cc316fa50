/*
 * Stand-in for the Firebase Auth class of the same name: Firebase Auth is a sign-in service that
 * no registry serves and that cannot be reached here (see FirebaseAuth).
 */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * A signed-in user of the stand-in: a generated uid, a display name, no email and no photo.
 */
public class FirebaseUser {
    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
