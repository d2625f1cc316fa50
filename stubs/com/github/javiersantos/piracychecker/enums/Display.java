/*
 * Stand-in for the PiracyChecker library class of the same name (licence/signature checks).
 * No registry serves it here, so it is written from its one caller,
 * AppBaseActivity, which only asks for the signing-certificate check (see PiracyChecker).
 */
package com.github.javiersantos.piracychecker.enums;

/**
 * How the library would show a failed check itself; with a callback set, the app shows it.
 */
public enum Display {
    DIALOG, ACTIVITY
}
