/*
 * Stand-in for the Firebase Storage listener of the same name: no registry serves the Firebase
 * client, so a local store replaces it (see FirebaseStorage).
 */
package com.google.firebase.storage;

/**
 * Told, on the main thread, how far a transfer has come.
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
