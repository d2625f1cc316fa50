/*
 * Adapts the Google Mobile Ads SDK to the SoltadorAds interface for banners and one portrait
 * interstitial. Each showAd call builds a fresh banner view with its own listener. The
 * interstitial is created lazily and shared, and this class is its AdListener. The overridden
 * onAdLoaded, onAdFailedToLoad and onAdClosed therefore keep the isAvailable flag and forward a
 * close to the OnAdDismissed last passed to showInterstitialAdOnReady. The AdMobKey is static, so
 * each new instance replaces the key used by all of them.
 */
package com.soltador.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.soltador.ads.InterstitialAdListener;
import com.soltador.ads.OnAdDismissed;
import com.soltador.ads.SoltadorAdListener;
import com.soltador.ads.SoltadorAds;
import com.soltador.ads.enums.AdType;

public class AdMob extends AdListener implements SoltadorAds {

    private static final String TAG = "AdMob";
    private static AdMobKey mAdMobKey;
    private InterstitialAd mInterstitialAd;
    private boolean isAvailable = false;
    private OnAdDismissed onAdDismissed;

    /**
     * MobileAds is initialized with the app id only when a key is given; a null key still replaces
     * the static one.
     */
    public AdMob(Context context, AdMobKey key) {
        mAdMobKey = key;
        if (mAdMobKey != null) {
            MobileAds.initialize(context, mAdMobKey.getAdMobAppId());
            Log.d(TAG, "Ad Mob Initialized");
        }
    }

    @Override
    public void showAd(Context context, ViewGroup adViewGroup, AdType adTypeOfAd) {
        showAd(context, adViewGroup, adTypeOfAd, new SoltadorAdListener());
    }

    @Override
    public void showAd(Context context, ViewGroup adViewGroup, AdType adTypeOfAd,
                       final SoltadorAdListener soltadorAdListener) {
        // Every call builds a new smart-banner view. The banner's own listener, separate from the
        // interstitial listener below, shows it on load and hides it with GONE on failure.
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(mAdMobKey.getAdMobBannerKey());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Ad Mob Loaded Successfully!");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "Ad Mob Failed!");
                adView.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Clearing the group first replaces any banner an earlier call added.
        adViewGroup.removeAllViews();
        adViewGroup.addView(adView);

    }


    @Override
    public void destroyBannerAd() {

    }

    @Override
    public void pause() {

    }

    /**
     * Detaching the listener stops interstitial events from reaching this object, and dropping the
     * reference makes the next getInterstitialAd build a new one; banners are left as they are.
     */
    @Override
    public void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
        }
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {

    }

    @Override
    public void log(String log) {

    }


    @Override
    public boolean isInterstitialAdAvailable() {
        return isAvailable;
    }

    @Override
    public void prefetchAds(final Activity context) {
        // A request is sent only when the shared interstitial is neither loading nor loaded, so
        // repeated calls do not stack requests.
        InterstitialAd adMobInterstitial = getInterstitialAd(context);
        if (!adMobInterstitial.isLoading() && !adMobInterstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(adRequest);
            Log.d(TAG, "Ad Mob load ad Request");
        }

    }

    @Override
    public boolean showInterstitialAdIfAvailable(OnAdDismissed onAdDismissed) {
        return false;
    }

    /**
     * The callback is stored first so onAdClosed can reach it. A loaded ad is shown and the flag
     * cleared; otherwise a load is started, but the ad is not shown when it arrives, only on a
     * later call.
     */
    @Override
    public void showInterstitialAdOnReady(Activity activity, OnAdDismissed onAdDismissed) {
        this.onAdDismissed = onAdDismissed;
        InterstitialAd adMobInterstitial = getInterstitialAd(activity);
        if (adMobInterstitial.isLoaded()) {
            mInterstitialAd.show();
            isAvailable = false;
        } else {
            prefetchAds(activity);
        }
    }

    /**
     * Only makes sure the shared interstitial exists; no load is requested here, and errors from
     * creating it are printed rather than thrown.
     */
    @Override
    public void loadInterstitialAd(Activity activity, InterstitialAdListener iAdListener) {
        try {
            getInterstitialAd(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public boolean isInterstitialLandscapeAdAvailable() {
        return false;
    }

    @Override
    public void loadInterstitialLandscapeAd(Activity activity,
                                            InterstitialAdListener iAdListener) {

    }

    @Override
    public void prefetchLandscapeAds(final Activity activity) {

    }

    @Override
    public boolean showInterstitialLandscapeAdIfAvailable(OnAdDismissed onAdDismissed) {
        return false;
    }

    @Override
    public void showInterstitialLandscapeAdOnReady(Activity activity, OnAdDismissed onAdDismissed) {

    }


    @Override
    public void showInterstitialAd(Context context, ViewGroup adViewGroup,
                                   InterstitialAdListener iAdListener) {


    }

    @Override
    public void showLandscapeInterstitialAd(Context context,
                                            ViewGroup adViewGroup, InterstitialAdListener iAdListener) {


    }


    /**
     * Gets the Admob InterstitialAd and sets the listener
     *
     * @param context
     * @return InterstitialAd
     */
    private InterstitialAd getInterstitialAd(final Activity context) {
        // Created once and reused, even when a different Activity is passed later, until destroy
        // clears the field.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(mAdMobKey.getAdMobInterstitialKey());
            mInterstitialAd.setAdListener(this);
        }
        return mInterstitialAd;
    }

    /**
     * These three overrides receive interstitial events only, because getInterstitialAd registers
     * this object as that ad's listener.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // isAvailable is set here and cleared when a load fails or the ad is shown.
        if (mInterstitialAd.isLoaded()) {
            isAvailable = true;
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        isAvailable = false;
    }

    /**
     * Nothing reloads after a close; a new ad comes only from a later prefetchAds or
     * showInterstitialAdOnReady.
     */
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (onAdDismissed != null) {
            onAdDismissed.onClosed();
        }
    }
}
