package com.soltador.logomaker;

import android.content.Context;
import android.util.DisplayMetrics;

import com.soltador.analytics.GATracker;
import com.soltador.iap.sku.IAPItem;
import com.soltador.logomaker.util.LogoShare;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.LogoVO;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide state shared between screens (the logo being viewed or edited, the community lists
 * already fetched, one-shot flags), the store keys, the content server address, the grid
 * measures and the app's folders. Every folder lives under the app's files dir, beside the
 * images/ and fonts/ folders that SplashScreenActivity extracts there.
 */
public class AppManager {

    /**
     * Base64 SHA-1 of the certificate the release is signed with; a placeholder, so the piracy
     * check refuses every build until the real one is put here.
     */
    public static final String SIGNING_CERTIFICATE = "AAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    /** The Play store's licence key of the app (placeholder like the other store keys). */
    public static final String BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /** Root of the content server (shape packs, thumbnails, images); setting logomaker.content.url. */
    public static final String BASE = System.getProperty("logomaker.content.url",
            "https://content.example/logomaker/");
    public static final String BASE_URL = BASE;
    /** Tried when BASE_URL times out. */
    public static final String ALTERNATE_BASE_URL = BASE;

    /** The store items on offer, as the store or the static list gave them. */
    public static ArrayList<IAPItem> availableIAPList;
    /** Community lists already fetched in this process. */
    public static ArrayList<LogoShare> tempPopularLogoList;
    public static ArrayList<LogoShare> tempLatestLogoList;

    /** Set when a logo was saved, so the main screen may show an interstitial. */
    public static boolean showInterstitialAd = false;
    /** Set when a logo was saved or shared, so the main screen may show the logo promo. */
    public static boolean showLogoPromo = false;
    /** Set when a shared logo was removed, so the community lists reload. */
    public static boolean isLogoDeleted = false;
    /** True while an auto-saved logo exists. */
    public static boolean AUTO_SAVE = false;

    /** Next number for a layer tag; saved with a logo as "lo_id". */
    public static int viewCount = 1;

    private static final int SPAN = 3;

    private static LogoVO data;
    private static LogoShare sharedData;

    public static LogoVO getData() {
        return data;
    }

    public static void setData(LogoVO logoVO) {
        data = logoVO;
    }

    public static LogoShare getSharedData() {
        return sharedData;
    }

    public static void setSharedData(LogoShare logoShare) {
        sharedData = logoShare;
    }

    /** A tag not yet given to a layer of the current logo. */
    public static String getViewName() {
        return "view_" + (viewCount++);
    }

    /** Columns of the logo and image grids. */
    public static int getSpan() {
        return SPAN;
    }

    /** Side of a square grid cell: the screen width split into getSpan() columns. */
    public static int getItemSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / getSpan();
    }

    /**
     * Side of a square grid cell when the grid loses extraSpace of the screen width to its margins
     * and padding between two columns.
     */
    public static int getItemSize(Context context, int extraSpace, int padding) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int span = getSpan();
        return (metrics.widthPixels - extraSpace - padding * (span - 1)) / span;
    }

    /** Saved logos: <name>.json, <name>_undoredo.json and <name>.png|jpg. */
    public static File getSavedFileLocation(Context context) {
        return getFolder(context.getFilesDir(), "saved");
    }

    /** Copies of the saved logo images. */
    public static File getGalleryFileLocation(Context context) {
        return getFolder(context.getFilesDir(), "gallery");
    }

    /** Images handed to other apps when sharing; emptied on each main screen resume. */
    public static File getShareFileLocation(Context context) {
        return getFolder(context.getFilesDir(), "share");
    }

    /**
     * Community logos downloaded for editing ("downloads" beside it is FirebaseUtil's file of the
     * keys this device has downloaded).
     */
    public static File getDownloadLocation(Context context) {
        return getFolder(context.getFilesDir(), "downloaded");
    }

    /** The fonts SplashScreenActivity extracts from files.zip. */
    public static File getFontsDirectory(Context context) {
        return getFolder(context.getFilesDir(), LogoUtils.FONTS_DIR);
    }

    /** Background images picked for logos, by file name. */
    public static File getImageBackgroundDir(Context context) {
        return getFolder(context.getFilesDir(), "backgrounds");
    }

    /**
     * Cached community lists (CacheUtil), in the app's cache dir; the app context is the one the
     * Application gave GATracker at start.
     */
    public static File getCacheDirs() {
        return getFolder(GATracker.getContext().getCacheDir(), "community");
    }

    private static File getFolder(File parent, String name) {
        File folder = new File(parent, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
