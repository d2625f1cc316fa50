/*
 * Stand-in for the Firebase Storage entry point. No registry serves the Firebase client and its
 * server cannot be had here, so this is a small working replacement over a local folder: every
 * object is a file under
 *   <app files dir>/firebase/storage/<path>
 * (e.g. files/firebase/storage/images/u1_logo.png). Every bucket ("gs://..." string) maps to
 * this one folder, so the app's different bucket names all reach the same objects. A test or a
 * run fills the store by putting files there. The app context is taken from
 * ActivityThread.currentApplication(), so the stand-in does not depend on app classes.
 */
package com.google.firebase.storage;

/**
 * The local storage; references made from it read and write files in the storage folder.
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * The reference for a "gs://bucket/path" (or "https://host/path") string; the bucket is not
     * looked at, only the path after it.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String rest = fullUrl;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
            int slash = rest.indexOf('/');
            rest = slash >= 0 ? rest.substring(slash) : "";
        }
        return new StorageReference("").child(rest);
    }
}
