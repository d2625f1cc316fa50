package com.soltador.promo;

import java.io.File;
import java.net.URL;

/**
 * File cache and image URLs of the promotion. Cached files live in a "CrossPromo" folder of
 * the app's (external, else internal) cache and count as expired after a day. Image URLs are
 * made from the base URL of the last feed read.
 */
public class PromoUtils {

    private static final long CACHE_LIFETIME_MS = 24L * 60 * 60 * 1000;
    /** Base URL of the last feed CrossPromotion received. */
    static String baseUrl = "";

    /** A file name for the URL. */
    public static String getHashCode(URL url) {
        return getHashCode(url.toString());
    }

    /** A file name for the text: its hash in hexadecimal. */
    public static String getHashCode(String text) {
        return Integer.toHexString(text.hashCode());
    }

    public static File getCacheDirectory() {
        File root = CrossPromotion.sContext.getExternalCacheDir();
        if (root == null) {
            root = CrossPromotion.sContext.getCacheDir();
        }
        File dir = new File(root, "CrossPromo");
        dir.mkdirs();
        return dir;
    }

    /** A sub folder of the cache, e.g. one per promoted app. */
    public static File getCacheDirectory(String dirName) {
        File dir = new File(getCacheDirectory(), dirName);
        dir.mkdirs();
        return dir;
    }

    public static boolean isExpired(File file) {
        return System.currentTimeMillis() - file.lastModified() > CACHE_LIFETIME_MS;
    }

    /**
     * The URL of one of the app's promotion images: the position picks the image number, e.g.
     * pattern "logo_#.png" with 3 images gives logo_1.png for 0, logo_2.png for 1, logo_1.png for 3.
     */
    public static String getPromoAppImage(AppsVO app, int position) {
        int number = app.imageMaxRange > 0 ? position % app.imageMaxRange + 1 : 1;
        return baseUrl + app.imgPattern.replace("#", String.valueOf(number));
    }

    public static String getTargetAppIcon(TargetVO target) {
        return baseUrl + target.icon;
    }
}
