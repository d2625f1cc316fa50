/*
 * Stand-in for the Firebase Auth interface of the same name: Firebase Auth is a sign-in service
 * that no registry serves and that cannot be reached here (see FirebaseAuth).
 */
package com.google.firebase.auth;

/**
 * The outcome of a sign-in.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
