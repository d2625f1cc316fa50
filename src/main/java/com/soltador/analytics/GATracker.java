package com.soltador.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltador.common.Platform;
import com.soltador.common.util.Logger;
import com.soltador.crosspromo.R;

/**
 * Static wrapper around a single Google Analytics Tracker. Every tracking call requires init
 * first.
 */
public class GATracker {

	private static final String TAG = GATracker.class.getSimpleName();
	private static Tracker tracker;
	private static boolean isInitialized = false;
	private static boolean isDebugMode = false;
	private static Context mContext;
	public static final String VERSION = "4.0";

	/**
	 * Initialize the Google Analytics Tracker for Soltador
	 * 
	 * @param context
	 *            Your Application's Context
	 * @param AppName
	 *            Your Application Name
	 * @param AppVersion
	 *            Your Application Version
	 * @param platform
	 *            Your Application target platform
	 * @param isGATestMode
	 *            true if you want your Google Analytics data to be sent to
	 *            Google Analytics TEST ID, false if you want your Google
	 *            Analytics data to be sent to LIVE ID
	 * @param isLoggerDebug
	 *            true to enable DEBUG LOGS
	 * @param isLoggerVerbose
	 *            true to enable detailed DEBUG LOGS
	 */
	public static void init(Context context, String AppName, String AppVersion,
			Platform platform, boolean isGATestMode, boolean isLoggerDebug,
			boolean isLoggerVerbose) {
		init(context, AppName, AppVersion, platform, isGATestMode);
		// Logger is set up only after the tracker, so messages logged during init go through this
		// class's own log.
		Logger.init(AppName, isLoggerDebug, isLoggerVerbose);
	}

	/**
	 * Initialize the Google Analytics Tracker for Soltador
	 * 
	 * @param context
	 *            Your Application's Context
	 * @param AppName
	 *            Your Application Name
	 * @param AppVersion
	 *            Your Application Version
	 * @param platform
	 *            Your Application target platform
	 * @param isGATestMode
	 *            true if you want your Google Analytics data to be sent to
	 *            Google Analytics TEST ID, false if you want your Google
	 *            Analytics data to be sent to LIVE ID
	 */
	public static void init(Context context, String AppName, String AppVersion,
			Platform platform, boolean isGATestMode) {

		// Whatever context is passed is kept for the life of the process.
		mContext = context;

		/*
		 * get app name, version etc
		 */
		BaseGAlog.init(context, AppName, AppVersion, platform);

		// Test mode also turns on this class's logcat output.
		isDebugMode = isGATestMode;

		String gaID;
		// The test and live IDs come from string resources, so the mode only decides which
		// property receives hits.
		if (isGATestMode) {
			gaID = getContext().getResources().getString(R.string.ga_test_id);
		} else {
			gaID = getContext().getResources().getString(R.string.ga_live_id);
		}
		// Get tracker.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
		if (isGATestMode) {
			analytics.getLogger()
					.setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
		}
		tracker = analytics.newTracker(gaID);

		// This is set only once the tracker exists. If BaseGAlog.init or the resource lookup
		// throws, it stays false.
		isInitialized = true;

		log("\n************************************************************"
				+ "\n** Application Name          : " + BaseGAlog.APP_NAME
				+ "\n** Application Version       : " + BaseGAlog.APP_VERSION
				+ "\n** Device code for Analytics : " + BaseGAlog.DEVICE_TYPE
				+ "\n** Device Type               : "
				+ (BaseGAlog.IS_SMART_PHONE ? "Smart Phone" : "Tablet")
				+ "\n************************************************************");
	}

	/**
	 * Track the events triggered from the widgets which contains soltador GA id.
	 * 
	 * @param EventData
	 *            the tracked event.
	 */
	public static void trackWidgetEvent(String EventData) {
		trackEvent(EventData);
	}

	/**
	 * Track a raw event without framing it.
	 * 
	 * @param EventData
	 *            the tracked event.
	 */
	public static void trackSoltadorRawEvent(String EventData) {
		// Sends the string unchanged, whereas trackSoltadorEvent prefixes the app name and device
		// type and appends the version.
		trackEvent(EventData);
	}

	/**
	 * Track the events.
	 * 
	 * @param eventData
	 *            the tracked event.
	 * */
	public static void trackSoltadorEvent(String eventData) {
		// Send the event
		trackEvent(BaseGAlog.frameEvent(BaseGAlog.DEVICE_TYPE, eventData));
	}

	private static void trackEvent(String eventData) {
		// Throws an Error instead of dropping the event, so a tracking call made before init stops
		// the caller.
		if (!isInitialized) {
			logE("Class not initialized!!!");
			throw new Error(
					"First call init() method.");
		}
		
		log(eventData);
		
		try {
			if (tracker != null) {
				// The event text travels as the screen name on an otherwise empty event hit.
				tracker.setScreenName(eventData);
				tracker.send(new HitBuilders.EventBuilder().build());
			}
		} catch (Exception e) {
			// Send failures are only printed, so nothing thrown while sending reaches the caller.
			e.printStackTrace();
		}

	}

	public static void dispose() {

	}

	private static void logE(String msg) {
		if (isDebugMode) {
			Log.e(TAG, " =>>>>> " + msg);
		}
	}

	private static void log(String msg) {
		if (isDebugMode) {
			Log.i(TAG, " =>>>>> " + msg);
		}
	}


	public static Context getContext() {
		return mContext;
	}

}
