/*
 * Adapts an ad SDK's static interstitial API to MoPub's custom interstitial contract.
 * loadInterstitial picks a publisher key from the server extras or a fixed fallback, registers
 * this object as the SDK's delegate and starts caching. The SDK then calls the delegate methods,
 * which forward cache, show, click, hide and show-failure events to the MoPub listener stored at
 * load time. showInterstitial displays only when the SDK says an ad is ready for the activity
 * captured during load, so load must run first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

import java.util.Map;

public class AdBuddizInterstitial extends CustomEventInterstitial implements AdBuddizDelegate {

    /* MoPub specific */
    private CustomEventInterstitialListener mInterstitialListener;

    /* global */
    private static final String APP_ID_KEY = "appId";
    /**
     * Fallback publisher key, used only when the server extras carry no appId entry at all.
     */
    public static final String AD_BUDDIZ_KEY = "YOUR_ADBUDDIZ_PUBLISHER_KEY";
    private Activity activity;

    @Override
    protected void loadInterstitial(
            Context context,
            CustomEventInterstitialListener interstitialListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        mInterstitialListener = interstitialListener;

        // Reset on every load so that a non-Activity context does not leave an earlier activity in
        // place; such a context makes the load fail with INTERNAL_ERROR.
        activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // Ensure we have what we need to request an AdBuddiz instance.
        String appId;
        // A server entry wins even when its value is empty: an empty appId is not replaced by the
        // fallback and instead fails the check below.
        if (serverExtras != null && serverExtras.containsKey(APP_ID_KEY)) {
           appId = serverExtras.get(APP_ID_KEY);
        } else {
           appId = AD_BUDDIZ_KEY;
        }
        if (activity == null || TextUtils.isEmpty(appId)) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        } else {
            Log.d("MoPub", "InnerActive Request received for new interstitial.");
            // The SDK is static, so the delegate is process-wide and the instance that loaded most
            // recently receives every callback.
            AdBuddiz.setDelegate(this);
            AdBuddiz.setLogLevel(AdBuddizLogLevel.Silent);
            AdBuddiz.setPublisherKey(appId);
            AdBuddiz.cacheAds(activity);
            // Load is reported as soon as caching starts; didCacheAd reports it again once the SDK
            // has finished caching.
            mInterstitialListener.onInterstitialLoaded();
        }
    }

    @Override
    protected void onInvalidate() {
        Log.d("MoPub/AdBuddiz", "onInvalidate");
        AdBuddiz.onDestroy();
    }

    @Override
    protected void showInterstitial() {
        Log.d("MoPub/AdBuddiz", "showInterstitial");
        // Uses the activity stored by loadInterstitial; a not-ready SDK turns the show request
        // into a SERVER_ERROR failure rather than a silent no-op.
        if (AdBuddiz.isReadyToShowAd(this.activity)) {
            Log.i("MoPub/AdBuddiz", "Interstitial is ready and will be displayed");
            AdBuddiz.showAd(this.activity);
        }
        else {
            Log.i("MoPub/AdBuddiz", "Interstitial is not ready and will not be displayed");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.SERVER_ERROR);
        }
    }

    @Override
    public void didCacheAd() {
        Log.i("MoPub/AdBuddiz", "didCacheAd");
        mInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void didClick() {
        Log.i("MoPub/AdBuddiz", "didClick");
        mInterstitialListener.onInterstitialClicked();
    }


    @Override
    public void didFailToShowAd(AdBuddizError error) {
        Log.i("MoPub/AdBuddiz", "didFailToShowAd with error: " + error);
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.SERVER_ERROR);
    }

    @Override
    public void didHideAd() {
        Log.i("MoPub/AdBuddiz", "didHideAd");
        mInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void didShowAd() {
        Log.i("MoPub/AdBuddiz", "didShowAd");
        mInterstitialListener.onInterstitialShown();
    }
}
