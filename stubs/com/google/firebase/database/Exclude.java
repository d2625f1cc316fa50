/*
 * Stand-in for the Firebase Realtime Database annotation of the same name: the Firebase client
 * is not served by any registry here, so this local store replaces it (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field or getter that the local store neither writes nor fills.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
