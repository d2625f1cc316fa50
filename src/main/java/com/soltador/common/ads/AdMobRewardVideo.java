/*
 * Loads and shows rewarded video ads through one shared instance that listens to its own SDK
 * object. The constructor initializes the SDK, registers itself as listener and starts the first
 * load. After each close it reloads with the saved key, so a fresh ad is fetched for the next
 * showing. Only a reward and a load failure reach the outside listener; the other events are just
 * logged. The host screen forwards its resume, pause and destroy through the matching methods.
 */
package com.soltador.common.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardVideo implements RewardedVideoAdListener {
	private static final String TAG = "AdMobRewardVideo";
	private RewardedVideoAd mRewardedVideoAd;
	private String mRewardedAdKey;

	private static AdMobRewardVideo mAdMobRewardVideo;

	private AdMobRewardVideoListener mListener;

	/**
	 * A null listener is ignored, so an earlier listener stays set and cannot be cleared here.
	 */
	public void setListener(AdMobRewardVideoListener listener) {
		if (listener != null)
			mListener = listener;
	}

	/**
	 * The arguments are used only on the first call; later calls return the existing instance with
	 * its original ids and key.
	 */
	public static AdMobRewardVideo getInstance(Context context, String id, String rewardedAdKey) {
		if (mAdMobRewardVideo == null)
			mAdMobRewardVideo = new AdMobRewardVideo(context, id, rewardedAdKey);
		return mAdMobRewardVideo;
	}

	public AdMobRewardVideo(Context context, String id, String rewardedAdKey) {
		MobileAds.initialize(context, id);

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedVideoAd(rewardedAdKey);
	}

	private void loadRewardedVideoAd(String key) {
		AdRequest.Builder builder = new AdRequest.Builder();
		// Kept so that onRewardedVideoAdClosed can request the next ad with the same unit key.
		mRewardedAdKey = key;
		mRewardedVideoAd.loadAd(key, builder.build());
		Log.d(TAG, "Starts loading video ad");
	}

	public void showRewardedAd() {
		if (mRewardedVideoAd.isLoaded()) {
			mRewardedVideoAd.show();
		}
	}

	public boolean isVideoAvailable() {
		return mRewardedVideoAd.isLoaded();
	}

	public void onResume(Context context) {
		try {
			if (mRewardedVideoAd != null)
				mRewardedVideoAd.resume(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onPause(Context context) {
		try {
			if (mRewardedVideoAd != null)
				mRewardedVideoAd.pause(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onDestroy(Context context) {
		try {
			if (mRewardedVideoAd != null)
				mRewardedVideoAd.destroy(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Log.d(TAG, "onRewardedVideoAdLoaded");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Log.d(TAG, "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted() {
		Log.d(TAG, "onRewardedVideoStarted");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.d(TAG, "onRewardedVideoAdClosed");
		loadRewardedVideoAd(mRewardedAdKey);
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		Log.d(TAG, "onRewarded");

		if (mListener != null)
			mListener.onRewarded();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.d(TAG, "onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		Log.d(TAG, "onRewardedVideoAdFailedToLoad");

		if (mListener != null)
			mListener.onRewardVideoFailedToLoad();
	}

	@Override
	public void onRewardedVideoCompleted() {

	}

	public interface AdMobRewardVideoListener {
		void onRewarded();

		void onRewardVideoFailedToLoad();
	}
}
