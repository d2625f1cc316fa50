/*
 * Stand-in for the Firebase Realtime Database class of the same name: the Firebase client is not
 * served by any registry here, so this local store replaces it (see FirebaseDatabase).
 */
package com.google.firebase.database;

/**
 * Why a read or write on the local store failed (the store file could not be read or written).
 */
public class DatabaseError {
    private final Exception cause;

    DatabaseError(Exception cause) {
        this.cause = cause;
    }

    public String getMessage() {
        return String.valueOf(cause.getMessage());
    }

    @Override
    public String toString() {
        return "DatabaseError: " + getMessage();
    }
}
