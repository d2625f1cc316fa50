package com.soltador.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.soltador.ads.enums.AdType;

/**
 * One ad network as AdManager drives it (AdMob, Amazon, offline images): banners put into a
 * container, and full-screen ads in portrait and landscape that are prefetched, then shown.
 */
public interface SoltadorAds {

    /** Puts a banner of the type into the container, replacing what it held. */
    void showAd(Context context, ViewGroup adViewGroup, AdType adType);

    void showAd(Context context, ViewGroup adViewGroup, AdType adType, SoltadorAdListener listener);

    /** Stops the banner (and its refresh). */
    void destroyBannerAd();

    void pause();

    /** Releases the banner and the full-screen ad. */
    void destroy();

    void setDebugMode(boolean isDebugMode);

    /** Logs the message when debug mode is on. */
    void log(String message);

    boolean isInterstitialAdAvailable();

    /** Starts loading a full-screen ad so that a later show finds it ready. */
    void prefetchAds(Activity activity);

    /** Shows a loaded full-screen ad; false when none was ready. */
    boolean showInterstitialAdIfAvailable(OnAdDismissed onAdDismissed);

    /** Shows the full-screen ad now, or as soon as it has loaded. */
    void showInterstitialAdOnReady(Activity activity, OnAdDismissed onAdDismissed);

    /** Loads a full-screen ad of the caller's own, reported to its listener. */
    void loadInterstitialAd(Activity activity, InterstitialAdListener listener);

    boolean isInterstitialLandscapeAdAvailable();

    void loadInterstitialLandscapeAd(Activity activity, InterstitialAdListener listener);

    void prefetchLandscapeAds(Activity activity);

    boolean showInterstitialLandscapeAdIfAvailable(OnAdDismissed onAdDismissed);

    void showInterstitialLandscapeAdOnReady(Activity activity, OnAdDismissed onAdDismissed);

    /** Shows a full-screen ad inside the container. */
    void showInterstitialAd(Context context, ViewGroup adViewGroup, InterstitialAdListener listener);

    void showLandscapeInterstitialAd(Context context, ViewGroup adViewGroup, InterstitialAdListener listener);
}
