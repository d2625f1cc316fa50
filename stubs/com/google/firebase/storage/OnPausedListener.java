/*
 * Stand-in for the Firebase Storage listener of the same name: no registry serves the Firebase
 * client, so a local store replaces it (see FirebaseStorage).
 */
package com.google.firebase.storage;

/**
 * Told when a transfer is paused; local transfers are never paused, so it is never called.
 */
public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
