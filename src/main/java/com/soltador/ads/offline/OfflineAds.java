/*
 * Shows locally bundled drawable images in place of network ads, behind the SoltadorAds interface.
 * A caller first builds an OfflineImages set with createOfflineImages and installs it with
 * setImageResources. showAd and showInterstitialAd then pick one of its resource IDs, wrap it in
 * an ImageView and swap it into the given container. Interstitial loading, availability checks and
 * the remaining lifecycle calls do nothing or return false.
 */
package com.soltador.ads.offline;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltador.ads.InterstitialAdListener;
import com.soltador.ads.OnAdDismissed;
import com.soltador.ads.SoltadorAdListener;
import com.soltador.ads.SoltadorAds;
import com.soltador.ads.enums.AdType;

public class OfflineAds implements SoltadorAds {
    final String TAG = OfflineAds.class.getSimpleName();
    /**
     * Shared by every instance and null until setImageResources runs; showAd and
     * showInterstitialAd read its fields directly, so it must be set before either is called.
     */
    private static OfflineImages offlineImages;
    /**
     * Static, so it holds only the container from the most recent showAd call across all
     * instances; destroy clears that one.
     */
    static ViewGroup adContainer;

    @Override
    public void showAd(Context context, ViewGroup adContainer, AdType adtype) {
        // With a null listener the image gets no click handler.
        showAd(context, adContainer, adtype, null);
    }

    @Override
    public void showAd(Context context, ViewGroup adContainer, AdType adtype, final SoltadorAdListener listener) {

        ImageView adImageView = new ImageView(context);
        // Every switch branch reassigns this, so any type other than MEDIUM, LARGE or INTERSTITIAL
        // falls to default and gets the 320x50 image.
        int adImageRes = offlineImages.ad_320x50;

        switch (adtype) {
            case MEDIUM:
                adImageRes = offlineImages.ad_600x90;
                break;
            case LARGE:
                adImageRes = offlineImages.ad_1024x50;
                break;
            case INTERSTITIAL:
                adImageRes = offlineImages.ad_300x250;
                break;
            default:
                adImageRes = offlineImages.ad_320x50;
                break;
        }

        adImageView.setImageDrawable(context.getResources().getDrawable(adImageRes));
        if (listener != null) {
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(view);
                }
            });
        }
        // Clearing first makes each call replace the previous ad instead of stacking images in the
        // container.
        adContainer.removeAllViews();
        adContainer.addView(adImageView);
        // The parameter shadows the static field, so the class name is needed here;
        // showInterstitialAd does not record its container, so destroy will not clear one used
        // only there.
        OfflineAds.adContainer = adContainer;
    }

    @Override
    public void showLandscapeInterstitialAd(Context context, ViewGroup adContainer, final InterstitialAdListener listener) {
        //DO NOTHING AS OFFLINE ADS.
    }

    @Override
    public void showInterstitialAd(Context context, ViewGroup adContainer, final InterstitialAdListener listener) {

        ImageView adImageView = new ImageView(context);
        // Always the 300x250 image, the same one showAd uses for INTERSTITIAL, shown inside the
        // caller's container rather than full screen.
        int adImageRes = offlineImages.ad_300x250;

        adImageView.setImageDrawable(context.getResources().getDrawable(adImageRes));
        if (listener != null) {
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(view);
                }
            });
        }
        adContainer.removeAllViews();
        adContainer.addView(adImageView);
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialAdListener listener) {

    }

    @Override
    public boolean isInterstitialAdAvailable() {
        // Nothing is ever loaded offline, so callers that check availability first never reach a
        // show path.
        return false;
    }

    @Override
    public boolean showInterstitialAdIfAvailable(OnAdDismissed onAdDissmissed) {
        // Returns false without calling onAdDissmissed.
        return false;
    }

    @Override
    public void pause() {
        //DO NOTHING AS OFFLINE ADS.
    }

    @Override
    public void destroy() {
        // Null until showAd has run at least once.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        //DO NOTHING AS OFFLINE ADS.
    }

    @Override
    public void log(String message) {
        //DO NOTHING AS OFFLINE ADS.
    }

    public static void setImageResources(OfflineImages images){
        offlineImages = images;
    }

    /**
     * The argument order is small, medium, large, interstitial, matching the default, MEDIUM,
     * LARGE and INTERSTITIAL cases in showAd; the result has no effect until passed to
     * setImageResources.
     */
    public static OfflineImages createOfflineImages(int small, int medium, int large, int interstitial){
        OfflineImages images = new OfflineImages();
        images.ad_320x50 = small;
        images.ad_600x90 = medium;
        images.ad_1024x50 = large;
        images.ad_300x250 = interstitial;
        return images;
    }

    @Override
    public void prefetchAds(Activity activity) {
        //DO NOTHING AS OFFLINE ADS.
    }

    @Override
    public void prefetchLandscapeAds(Activity activity) {

    }

    @Override
    public void loadInterstitialLandscapeAd(Activity context, final InterstitialAdListener listener) {

    }

    @Override
    public boolean showInterstitialLandscapeAdIfAvailable(OnAdDismissed onAdDissmissed) {
        return false;
    }

    @Override
    public void showInterstitialLandscapeAdOnReady(Activity context, OnAdDismissed onAdDissmissed) {
        //DO NOTHING AS OFFLINE ADS.
    }

    @Override
    public void showInterstitialAdOnReady(Activity context, OnAdDismissed onAdDissmissed) {

    }

    @Override
    public boolean isInterstitialLandscapeAdAvailable() {
        return false;
    }

    @Override
    public void destroyBannerAd() {

    }

    /**
     * Holds drawable resource IDs, one per ad size.
     */
    public static class OfflineImages{
        public int ad_320x50;
        public int ad_600x90;
        public int ad_1024x50;
        public int ad_300x250;
    }
}
