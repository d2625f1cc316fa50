/*
 * Stand-in for the PiracyChecker library class of the same name (licence/signature checks).
 * No registry serves it here, so it is written from its one caller,
 * AppBaseActivity, which only asks for the signing-certificate check (see PiracyChecker).
 */
package com.github.javiersantos.piracychecker.enums;

/**
 * Why a check failed. The app shows the first letters of the name's words (SNV).
 */
public enum PiracyCheckerError {
    SIGNATURE_NOT_VALID
}
