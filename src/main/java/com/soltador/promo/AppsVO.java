package com.soltador.promo;

/**
 * An app promoted at launch. The image fields and the store URL come from the feed's props for
 * this device size (phone "small", tablet "large") and stay unset when the feed has none.
 */
public class AppsVO {
    public String appName;
    public String packageName;
    /** Lower comes first when the launch list is not randomized. */
    public int priority;
    /** How many promotion images the app has, numbered from 1. */
    public int imageMaxRange;
    /** Image path relative to the feed's base URL; "#" stands for the image number. */
    public String imgPattern;
    /** Where the promotion's button leads (a store link). */
    public String marketUrl;
}
