package com.soltador.common;

/**
 * The store a build is made for. {@link #getPlatform()} is the name shown to users (the piracy
 * message names the store to download from) and is compared with Build.MANUFACTURER to tell
 * the maker's own devices (Amazon, BlackBerry) apart.
 */
public enum Platform {
    GOOGLE_PLAY("Google Play"),
    AMAZON("Amazon"),
    SAMSUNG("Samsung"),
    BLACKBERRY("BlackBerry"),
    OTHERS("Others");

    private final String platform;

    Platform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
