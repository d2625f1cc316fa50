/*
 * Adapts the Amazon Mobile Ads SDK to the SoltadorAds interface. Banners are AdLayout views sized
 * from AdType. Each showAd posts fetchNextAd on a Handler, which after DURATION milliseconds tears
 * the banner down and calls showAd again, as long as isActivityPaused is false. One lazily created
 * interstitial, heard by the inner SampleInterstitialAdListener, drives three flags: isAvailable
 * after a load, showAdOnReady to show on the next load, and prefetchAds to reload after each
 * dismissal. The constructor registers the app key and logs any exception from the SDK instead of
 * throwing it.
 */
package com.soltador.ads.amazon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.soltador.ads.InterstitialAdListener;
import com.soltador.ads.OnAdDismissed;
import com.soltador.ads.SoltadorAdListener;
import com.soltador.ads.SoltadorAds;
import com.soltador.ads.enums.AdType;

/**
 * AmazonAds is a generic implementation of SoltadorAds interface
 *
 */
public class AmazonAds implements SoltadorAds
{

	public static final String TEST_KEY = "sample-app-v1_pub-2";
	final String TAG = AmazonAds.class.getSimpleName();
	AdType adTypeOfAd;
	ViewGroup adViewGroup;
	Activity appActivity;
	/**
	 * Shared by every instance and never written in this class. While it is true the runnable
	 * neither refreshes nor reposts, so refreshing stays stopped until showAd is called again.
	 */
	public static boolean isActivityPaused;
	private Handler handler;
	/**
	 * Refreshes the banner by tearing the banner down and calling showAd again, which posts the
	 * next refresh; the interstitial is kept.
	 */
	private Runnable fetchNextAd = new Runnable()
	{

		@Override
		public void run()
		{
			if (!isActivityPaused)
			{
				// Clears any other pending copy, such as one posted by a direct showAd call,
				// before showAd posts the next.
				handler.removeCallbacks(this);
				if (adView != null)
					adView.destroy();
				showAd(appActivity, adViewGroup, adTypeOfAd);
			}
		}
	};
	private boolean isAvailable = false;
	private InterstitialAd interstitialAd;
	private Activity activity;
	private OnAdDismissed onAdDismissed;
	private boolean prefetchAds = false;
	private boolean showAdOnReady = false;
	private com.amazon.device.ads.AdLayout adView;
	private boolean isDebugMode;

	public AmazonAds(String key)
	{
		try
		{
			AdRegistration.setAppKey(key);
		}
		catch (Exception e)
		{

			Log.e(TAG, "Exception thrown: " + e.toString());
		}

	}

	@Override
	public void showAd(Context context, ViewGroup adViewGroup,
			AdType adTypeOfAd)
	{
		showAd(context, adViewGroup, adTypeOfAd, new SoltadorAdListener());
	}

	/**
	 * Refresh interval in milliseconds (45 seconds), read on every post.
	 */
	public static long DURATION = 45000;
	@Override
	public void showAd(final Context context, final ViewGroup adViewGroup,
			final AdType adTypeOfAd, final SoltadorAdListener soltadorAdListener)
	{
		try
		{

			// context must be an Activity; any other type throws here, the catch below prints it
			// and no banner is shown.
			appActivity = (Activity) context;
			this.adViewGroup = adViewGroup;
			this.adTypeOfAd = adTypeOfAd;

			com.amazon.device.ads.AdSize adSize;
			// LARGE, MEDIUM and INTERSTITIAL map to their own sizes, and every other value gets
			// 320x50. The chosen size also sets the layout parameters.
			switch (adTypeOfAd)
			{
				case LARGE :
					adSize = com.amazon.device.ads.AdSize.SIZE_1024x50;
					break;
				case MEDIUM :
					adSize = com.amazon.device.ads.AdSize.SIZE_600x90;
					break;
				case INTERSTITIAL :
					adSize = com.amazon.device.ads.AdSize.SIZE_300x250;
					break;
				default :
					adSize = com.amazon.device.ads.AdSize.SIZE_320x50;
					break;
			}

			adViewGroup.removeAllViews();
			android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
					adSize.getWidth(), adSize.getHeight(), Gravity.CENTER);

			adView = new com.amazon.device.ads.AdLayout(appActivity, adSize);
			adViewGroup.addView(adView, params);
			adView.loadAd(new com.amazon.device.ads.AdTargetingOptions());
			
			// Created on first use on the calling thread, so the refresh runs on that thread's
			// Looper.
			if (handler == null)
				handler = new Handler();
			handler.postDelayed(fetchNextAd, DURATION);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void destroy()
	{
		try
		{
			if (handler != null)
			{
				handler.removeCallbacks(fetchNextAd);
				handler = null;
			}
			if (adView != null)
			{
				adView.destroy();
				adView = null;
			}

			// Clearing the listener stops callbacks from reaching this object after destroy.
			if (interstitialAd != null)
			{
				interstitialAd.setListener(null);
				interstitialAd = null;
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Stops the refresh timer and drops the runnable, leaving the current banner and the
	 * interstitial in place.
	 */
	@Override
	public void destroyBannerAd()
	{

		if (handler != null)
		{
			handler.removeCallbacks(fetchNextAd);
			fetchNextAd = null;
			handler = null;
		}
	}

	@Override
	public void pause()
	{
	}

	/**
	 * The same flag turns on SDK logging and test mode and gates the log method.
	 */
	@Override
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		AdRegistration.enableLogging(isDebugMode);
		AdRegistration.enableTesting(isDebugMode);
	}

	@Override
	public void log(String log) {
		if(isDebugMode)
			Log.i(TAG, log);
	}

	/**
	 * Built once with the Activity last stored by prefetchAds or showInterstitialAdOnReady, and
	 * reused after that until destroy clears it.
	 */
	private InterstitialAd getInterstitialAd()
	{
		if (interstitialAd == null)
		{
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setListener(new SampleInterstitialAdListener());
		}
		return interstitialAd;
	}

	@Override
	public boolean isInterstitialAdAvailable()
	{
		return isAvailable;
	}

	/**
	 * prefetchAds is never reset after this, so every later dismissal starts a reload.
	 * showAdOnReady is cleared so this load is only kept, not shown.
	 */
	@Override
	public void prefetchAds(Activity activity)
	{
		this.activity = activity;
		prefetchAds = true;
		showAdOnReady = false;
		getInterstitialAd().loadAd();
	}

	/**
	 * isAvailable is cleared on both paths. When nothing was ready, a load starts and false is
	 * returned, and onAdLoaded sets the flag again later.
	 */
	@Override
	public boolean showInterstitialAdIfAvailable(OnAdDismissed onAdDismissed)
	{
		this.onAdDismissed = onAdDismissed;
		boolean isShown = false;
		if (isAvailable)
		{
			isShown = getInterstitialAd().showAd();
		}
		else
		{
			getInterstitialAd().loadAd();
			isShown = false;
		}
		isAvailable = false;
		return isShown;
	}

	/**
	 * Tries to show at once. When showAd returns false, the next onAdLoaded shows the ad, and a
	 * load starts unless one is already running.
	 */
	@Override
	public void showInterstitialAdOnReady(Activity activity,
			OnAdDismissed onAdDismissed)
	{
		this.activity = activity;
		this.onAdDismissed = onAdDismissed;

		boolean isAdShown = getInterstitialAd().showAd();
		if (!isAdShown)
		{
			showAdOnReady = true;
			if (!getInterstitialAd().isLoading())
			{
				getInterstitialAd().loadAd();
			}
		}
	}

	/**
	 * Uses its own InterstitialAd with the caller's listener, so the shared ad and its flags are
	 * untouched.
	 */
	@Override
	public void loadInterstitialAd(Activity activity,
			InterstitialAdListener listener)
	{
		InterstitialAd amazonInterstitial = new InterstitialAd(activity);
		amazonInterstitial.setListener(listener);
		amazonInterstitial.loadAd();
	}

	private class SampleInterstitialAdListener extends DefaultAdListener
	{
		/**
		 * A failure only logs; showAdOnReady stays set, so a later successful load still shows the
		 * ad.
		 */
		@Override
		public void onAdFailedToLoad(Ad ad, AdError error)
		{
			log("Amazon interstitial Ad FailedToLoad");
		}

		/**
		 * Example: with showAdOnReady set and showAd returning true, isAvailable ends false; had
		 * showAd returned false, it stays true.
		 */
		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties)
		{
			// A successful load marks the ad available unless showAdOnReady has it shown at once.
			isAvailable = true;
			if (showAdOnReady)
			{
				showAdOnReady = false;
				isAvailable = !getInterstitialAd().showAd();
			}
			log("Amazon interstitial Ad Loaded");
		}

		/**
		 * The reload clears showAdOnReady so the new ad waits for a show call instead of appearing
		 * at once.
		 */
		@Override
		public void onAdDismissed(Ad ad)
		{
			if (prefetchAds && !getInterstitialAd().isLoading())
			{
				showAdOnReady = false;
				getInterstitialAd().loadAd();
			}
			if (onAdDismissed != null)
			{
				onAdDismissed.onClosed();

			}
			log("Amazon interstitial Ad Dismissed");
		}

		@Override
		public void onAdCollapsed(Ad ad)
		{
			log("Amazon interstitial Ad Collapsed");
		}

		@Override
		public void onAdExpanded(Ad ad)
		{
			log("Amazon interstitial Ad Expanded");
		}
	}

	@Override
	public boolean isInterstitialLandscapeAdAvailable()
	{
		return false;
	}

	@Override
	public void loadInterstitialLandscapeAd(Activity activity,
			InterstitialAdListener iAdListener)
	{

	}

	@Override
	public void prefetchLandscapeAds(Activity activity)
	{

	}

	@Override
	public boolean showInterstitialLandscapeAdIfAvailable(
			OnAdDismissed onAdDismissed)
	{
		return false;
	}

	@Override
	public void showInterstitialLandscapeAdOnReady(Activity activity,
			OnAdDismissed onAdDismissed)
	{

	}

	@Override
	public void showInterstitialAd(Context context, ViewGroup adViewGroup,
			InterstitialAdListener iAdListener)
	{

	}

	@Override
	public void showLandscapeInterstitialAd(Context context,
			ViewGroup adViewGroup, InterstitialAdListener iAdListener)
	{

	}
}
