/*
 * Stand-in for the Firebase Realtime Database listener of the same name: the Firebase client is
 * not served by any registry here, so this local store replaces it (see FirebaseDatabase).
 */
package com.google.firebase.database;

/**
 * Receives the result of a read, on the main thread.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
