/*
 * Wraps the Google Mobile Ads SDK in static calls for a banner and one interstitial. The ad keys,
 * the current interstitial and a single listener live in static fields shared by every caller.
 * init must run first, because showBanner and loadInterstitialAd read their unit ids from the
 * stored key object. Interstitial events are passed to whatever listener is set at the moment they
 * fire.
 */
package com.soltador.common.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.soltador.ads.admob.AdMobKey;

public class AdMob {
	/**
	 * Replaced on every loadInterstitialAd call, so only the most recent load can be checked or
	 * shown.
	 */
	private static InterstitialAd mInterstitialAd;

	private static AdListener mListener;
	private static AdMobKey mAdMobKey;

	public static void setListener(AdListener listener) {
		mListener = listener;
	}

	public static void init(Context context, com.soltador.ads.admob.AdMobKey adMobKey) {
		mAdMobKey = adMobKey;
		MobileAds.initialize(context, adMobKey.getAdMobAppId());
	}

	/**
	 * Clears every child of layout and puts in a new medium-rectangle banner. The banner turns
	 * visible when it loads and drops out of the layout with GONE when it fails.
	 */
	public static void showBanner(Context context, ViewGroup layout) {
		final AdView adView = new AdView(context);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId(mAdMobKey.getAdMobBannerKey());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
			}
		});

		final AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();

		adView.loadAd(adRequest);
		layout.removeAllViews();
		layout.addView(adView);
	}

	public static void loadInterstitialAd(Context context) {
		try {
			MobileAds.initialize(context, mAdMobKey.getAdMobAppId());
			mInterstitialAd = new InterstitialAd(context);
			mInterstitialAd.setAdUnitId(mAdMobKey.getAdMobInterstitialKey());
			final AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			mInterstitialAd.loadAd(adRequest);
			// Each callback first runs the SDK's own handler, then forwards to mListener only if
			// one is set, so events with no listener are dropped.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (mListener != null)
						mListener.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (mListener != null)
						mListener.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (mListener != null)
						mListener.onAdFailedToLoad(errorCode);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Requires an earlier loadInterstitialAd call; isReady is the null-checked way to test first.
	 */
	public static void showInterstitial() {
		if (mInterstitialAd.isLoaded())
			mInterstitialAd.show();
	}

	public static boolean isReady() {
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}

}
