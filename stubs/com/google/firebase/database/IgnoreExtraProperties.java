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
 * Marks a class whose stored records may hold properties it has no member for; they are skipped
 * silently (without it, each one is logged before being skipped).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
