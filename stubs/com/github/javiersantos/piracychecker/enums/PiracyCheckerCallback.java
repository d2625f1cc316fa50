/*
 * Stand-in for the PiracyChecker library class of the same name (licence/signature checks).
 * No registry serves it here, so it is written from its one caller,
 * AppBaseActivity, which only asks for the signing-certificate check (see PiracyChecker).
 */
package com.github.javiersantos.piracychecker.enums;

/**
 * Told the outcome of PiracyChecker.start(): allow() when every check passes, otherwise
 * dontAllow() with the reason.
 */
public abstract class PiracyCheckerCallback {
    public abstract void allow();

    public abstract void dontAllow(PiracyCheckerError error, PirateApp app);
}
