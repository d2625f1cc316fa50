package com.soltador.admediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.soltador.common.util.Logger;

import java.util.ArrayList;

/**
 * AdMob native ads drawn as a banner: init loads a few ads, showNativeBanner puts the next loaded
 * one (icon, headline, action button) into a container, in turn. While none has loaded the
 * container is left as it is.
 */
public class AdMobNativeBanner {

    private static final String TAG = "AdMobNativeBanner";
    /** The native ad unit (a placeholder like the app's other ad keys). */
    private static final String NATIVE_AD_UNIT_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    private static final ArrayList<UnifiedNativeAd> sAds = new ArrayList<>();
    private static int sNext = 0;

    /** Starts loading up to count native ads. */
    public static void init(Context context, int count) {
        try {
            AdLoader adLoader = new AdLoader.Builder(context, NATIVE_AD_UNIT_ID)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            sAds.add(unifiedNativeAd);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Logger.print(TAG, "Native ad failed to load: " + errorCode);
                        }
                    })
                    .build();
            adLoader.loadAds(new AdRequest.Builder().build(), count);
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    public static void showNativeBanner(Activity activity, ViewGroup container) {
        if (sAds.isEmpty()) {
            return;
        }
        UnifiedNativeAd ad = sAds.get(sNext++ % sAds.size());

        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        ImageView icon = new ImageView(activity);
        TextView headline = new TextView(activity);
        Button action = new Button(activity);
        LinearLayout.LayoutParams headlineParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        row.addView(icon);
        row.addView(headline, headlineParams);
        row.addView(action);
        adView.addView(row);

        headline.setText(ad.getHeadline());
        action.setText(ad.getCallToAction());
        if (ad.getIcon() != null) {
            icon.setImageDrawable(ad.getIcon().getDrawable());
        } else {
            icon.setVisibility(View.GONE);
        }
        adView.setIconView(icon);
        adView.setHeadlineView(headline);
        adView.setCallToActionView(action);
        adView.setNativeAd(ad);

        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    /** Native banners hold nothing that runs while the screen is paused. */
    public static void onPause() {
    }

    /** Releases the loaded ads (after a purchase no more are shown). */
    public static void onDestroy() {
        for (UnifiedNativeAd ad : sAds) {
            ad.destroy();
        }
        sAds.clear();
        sNext = 0;
    }
}
