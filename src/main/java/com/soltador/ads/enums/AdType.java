package com.soltador.ads.enums;

/** Ad sizes: banners for phones (SMALL), small and large tablets, and the full-screen ad. */
public enum AdType {
    /** 320x50 */
    SMALL,
    /** 600x90 */
    MEDIUM,
    /** 1024x50 */
    LARGE,
    /** 300x250 */
    INTERSTITIAL
}
