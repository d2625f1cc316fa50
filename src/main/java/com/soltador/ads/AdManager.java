package com.soltador.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.soltador.ads.admediation.AdMediatorPreference;
import com.soltador.ads.admediation.AdMediatorService;
import com.soltador.ads.admob.AdMob;
import com.soltador.ads.admob.AdMobKey;
import com.soltador.ads.amazon.AmazonAds;
import com.soltador.ads.enums.AdType;
import com.soltador.ads.offline.OfflineAds;
import com.soltador.common.Platform;

/**
 * The app's one entry to ads. init picks the ad network for the platform (AdMob on Google Play,
 * Amazon's on Amazon, the bundled offline images elsewhere) and refreshes the mediation choice;
 * banners and full-screen ads then go through that network. getAdType tells which banner the
 * mediation chose: 0 this manager's banner, 1 (the default) AdMob's native banner.
 */
public class AdManager {

    private static final String KEY_AD_MEDIATOR = "selected_ad_mediator";

    private static SoltadorAds sAds;
    private static boolean sInitialized = false;

    /**
     * @param platform      the store's name, Platform.getPlatform()
     * @param offlineImages the images the offline network shows (may be null where it is not used)
     */
    public static void init(Activity activity, String platform, AdsKey adsKey, AdMobKey adMobKey,
                            boolean isDebugMode, OfflineAds.OfflineImages offlineImages) {
        if (Platform.GOOGLE_PLAY.getPlatform().equals(platform)) {
            sAds = new AdMob(activity, adMobKey);
        } else if (Platform.AMAZON.getPlatform().equals(platform)) {
            sAds = new AmazonAds(adsKey.getAmazonAdKey());
        } else {
            OfflineAds.setImageResources(offlineImages);
            sAds = new OfflineAds();
        }
        sAds.setDebugMode(isDebugMode);
        new AdMediatorService(activity, null);
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** 0: the banner of showBannerAd; any other value: the native banner. */
    public static int getAdType(Context context) {
        return AdMediatorPreference.getInt(context, KEY_AD_MEDIATOR, 1);
    }

    public static void prefetchInterstitialAds(Activity activity) {
        sAds.prefetchAds(activity);
    }

    /** A banner sized for the screen's width in the container. */
    public static void showBannerAd(Activity activity, ViewGroup container) {
        sAds.showAd(activity, container, getBannerType(activity));
    }

    public static void showInterstitialAdOnReady(Activity activity) {
        sAds.showInterstitialAdOnReady(activity, null);
    }

    /** Releases the network's ads; init is needed again before the next ad. */
    public static void onDestroy() {
        if (sAds != null) {
            sAds.destroy();
            sAds = null;
        }
        sInitialized = false;
    }

    /** 1024x50 from 1024dp wide, 600x90 from 600dp, else 320x50. */
    private static AdType getBannerType(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        if (widthDp >= 1024) {
            return AdType.LARGE;
        } else if (widthDp >= 600) {
            return AdType.MEDIUM;
        }
        return AdType.SMALL;
    }
}
