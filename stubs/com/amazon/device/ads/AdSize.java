/*
 * Stand-in for the Amazon Mobile Ads class of the same name. The Amazon ad service is not served
 * by any registry and cannot be reached here, so this plain stand-in never fills an ad: every
 * load ends in onAdFailedToLoad with a NO_FILL error, posted on the main thread.
 */
package com.amazon.device.ads;

/**
 * A banner size in pixels.
 */
public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize(320, 50);
    public static final AdSize SIZE_300x250 = new AdSize(300, 250);
    public static final AdSize SIZE_600x90 = new AdSize(600, 90);
    public static final AdSize SIZE_1024x50 = new AdSize(1024, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
