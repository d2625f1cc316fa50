/*
 * Stand-in for the Firebase Realtime Database entry point. No registry serves the Firebase
 * client and its server cannot be had here, so this is a small working replacement over a local
 * store: the whole database is one JSON tree in the file
 *   <app files dir>/firebase/database.json
 * (e.g. /data/data/com.soltador.logomaker/files/firebase/database.json; under Robolectric
 * new File(context.getFilesDir(), "firebase/database.json")). A test or a run fills the store
 * by writing that file before the app reads it, e.g.
 *   {"logos": {"-Nabc": {"imageFile": "u1_logo.png", "approved": true, "downloadCount": 3, ...}},
 *    "users": {"u1": {"username": "Guest", ...}}}
 * The file is read again on every operation and rewritten on every write. The app context is
 * taken from ActivityThread.currentApplication(), so the stand-in does not depend on app classes.
 */
package com.google.firebase.database;

import java.util.ArrayList;

/**
 * The local database; references made from it read and write the store file.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the store. */
    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    /** The reference to a path; leading, trailing and doubled slashes do not count. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(LocalStore.segments(path));
    }
}
