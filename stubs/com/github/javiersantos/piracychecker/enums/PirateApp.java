/*
 * Stand-in for the PiracyChecker library class of the same name (licence/signature checks).
 * No registry serves it here, so it is written from its one caller, AppBaseActivity, which only
 * asks for the signing-certificate check (see PiracyChecker).
 */
package com.github.javiersantos.piracychecker.enums;

/**
 * An installed piracy tool found by a check; the signature check finds none, so it is null.
 */
public class PirateApp {
}
