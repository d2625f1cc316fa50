/*
 * Fetches an interstitial from the same ad server and shows it either as a VAST video or as an
 * MRAID page. loadInterstitial checks and stores the server extras; executeIntersitialRequest
 * registers a local broadcast receiver and starts the download. onComplete stores the creative,
 * impression URLs and vast flag in fields and reports the ad loaded. showInterstitial reads those
 * fields: a vast value of 1 prepares a video configuration through VastManager, whose callback
 * starts the video player activity, and any other value starts MraidActivity with the creative.
 * Show, click and dismiss broadcasts reach the receiver, which forwards them to the MoPub listener
 * and requests impressions on show; onInvalidate unregisters it.
 */
package com.pririlix.android;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.CacheService;
import com.mopub.common.DownloadResponse;
import com.mopub.common.DownloadTask;
import com.mopub.common.GpsHelper;
import com.mopub.common.HttpClient;
import com.mopub.common.util.AsyncTasks;
import com.mopub.mobileads.AdConfiguration;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.util.vast.VastManager;
import com.mopub.mobileads.util.vast.VastVideoConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event class to be used with MoPub.  Triggers the standard ad network request
 * and creates a callback for the request's result.  If the ad result is a VAST
 * response, this class takes the necessary steps to show the VAST video ad.
 * 
 */
public class OperaInterstitial extends CustomEventInterstitial implements
        DownloadTask.DownloadTaskListener, VastManager.VastManagerListener {

    private static final String LOG_TAG = OperaInterstitial.class
            .getCanonicalName();

    private static final String AD_WIDTH = "width";
    private static final String AD_HEIGHT = "height";
    private static final String PUBLISHER_SIG = "sig";

    /**
     * _creative, _vast and _impressions are filled by onComplete and read by showInterstitial, so
     * a show must follow a successful load; until then _vast is 0 and the MRAID path would be
     * chosen.
     */
    private String _creative;
    private Context _context;
    private String _sig;
    private int _vast;
    private int _width;
    private int _height;

    private CustomEventInterstitialListener _customEventInterstitialListener;
    private AdConfiguration _adConfiguration;
    private String[] _impressions;
    private BroadcastReceiver _mraidReceiver;
    
    /**
     * Extra keys read by the video player activity from the intent built in createIntentVast.
     */
    static final String VAST_VIDEO_CONFIGURATION = "vast_video_configuration";

    // Tells the video player which kind of video view to launch.
    static final String VIDEO_CLASS_EXTRAS_KEY = "video_view_class_name";

    /**
     * Actions the receiver listens for; a broadcast must use exactly these strings to reach the
     * MoPub listener.
     */
    static final String ACTION_INTERSTITIAL_SHOW = "com.mopub.action.interstitial.show";
    static final String ACTION_INTERSTITIAL_DISMISS = "com.mopub.action.interstitial.dismiss";
    static final String ACTION_INTERSTITIAL_CLICK = "com.mopub.action.interstitial.click";
    
    /**
     * Validates that the server extras provide the necessary data to process
     * standard ad network requests.
     * 
     * @param serverExtras
     *            the extras provided by the server
     * @return true if width and height are numbers and a sig is present
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // A missing width or height also fails here, because Integer.parseInt throws
        // NumberFormatException for null; the sig key only needs to be present.
        try {
            Integer.parseInt(serverExtras.get(AD_WIDTH));
            Integer.parseInt(serverExtras.get(AD_HEIGHT));
        } catch (NumberFormatException e) {
            return false;
        }
        return serverExtras.containsKey(PUBLISHER_SIG);
    }

    @Override
    protected void loadInterstitial(
            Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.d(LOG_TAG, "Opera Mediaworks SDK version = "
                + OperaSDK.VERSION);
        if (extrasAreValid(serverExtras)) {
            _sig = serverExtras.get(PUBLISHER_SIG);
            _width = Integer.parseInt(serverExtras.get(AD_WIDTH));
            _height = Integer.parseInt(serverExtras.get(AD_HEIGHT));
            _context = context;

            // Keep a reference to the Ad-Configuration to pass to MRAID
            // overlay when applicable.
            _adConfiguration = (AdConfiguration) localExtras
                    .get("Ad-Configuration");

            // Prepare to receive callbacks for MRAID view events if
            // applicable.
            _customEventInterstitialListener = customEventInterstitialListener;
            
            // With tracking allowed, the request waits for the advertising-info fetch so
            // buildRequestUrl can read it from ClientMetadata; otherwise it goes out at once.
            if (!GpsHelper.isLimitAdTrackingEnabled(context)) {
                GpsHelper.fetchAdvertisingInfoAsync(context,
                        new GpsHelper.GpsHelperListener() {

                            @Override
                            public void onFetchAdInfoCompleted() {
                                executeIntersitialRequest();
                            }
                        });
            } else {
                executeIntersitialRequest();
            }
        } else {
            customEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Registers the MRAID receiver and executes the ad network request with
     * the parameters provided by the server.
     */
    private void executeIntersitialRequest() {
        // The receiver is registered before the download starts, so it is in place before any show
        // can happen.
        registerMraidReceiver();
        String url = OperaSDK.buildRequestUrl(_context, _sig, _width, _height);
        HttpGet getRequest = HttpClient.initializeHttpGet(url, _context);
        AsyncTasks.safeExecuteOnExecutor(new DownloadTask(this), new HttpUriRequest[]{getRequest});
    }

    private void registerMraidReceiver() {
        _mraidReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are ignored while no listener is stored.
                if (_customEventInterstitialListener != null) {
                    final String action = intent.getAction();
                    if (ACTION_INTERSTITIAL_SHOW.equals(action)) {
                        _customEventInterstitialListener.onInterstitialShown();
                        // Impression URLs are requested on the show broadcast, using the list
                        // stored by onComplete.
                        OperaInterstitial.this.reportImpression();
                    } else if (ACTION_INTERSTITIAL_CLICK.equals(action)) {
                        _customEventInterstitialListener.onInterstitialClicked();
                    } else if (ACTION_INTERSTITIAL_DISMISS.equals(action)) {
                        _customEventInterstitialListener
                                .onInterstitialDismissed();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INTERSTITIAL_CLICK);
        intentFilter.addAction(ACTION_INTERSTITIAL_DISMISS);
        intentFilter.addAction(ACTION_INTERSTITIAL_SHOW);
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(_context).registerReceiver(
                _mraidReceiver, intentFilter);
    }

    private void unregisterMraidReceiver() {
        // Guards the case where onInvalidate runs before any request registered a receiver.
        if (_mraidReceiver != null && _context != null) {
            LocalBroadcastManager.getInstance(_context).unregisterReceiver(
                    _mraidReceiver);
        }
    }

    @Override
    protected void onInvalidate() {
        unregisterMraidReceiver();
    }

    @Override
    protected void showInterstitial() {
        // Only the exact value 1 selects video; 0, 2 or any other value takes the MRAID path.
        boolean isVast = _vast == 1;
        Log.d(LOG_TAG, "vast = " + isVast);
        if (isVast) {
            // The VAST path needs the disk cache; if it can't be initialized, the show fails with
            // VIDEO_CACHE_ERROR.
            if (CacheService.initializeDiskCache(_context)) {
                VastManager vastManager = new VastManager(_context);
                // Preparation is asynchronous; the result arrives in
                // onVastVideoConfigurationPrepared on this object.
                vastManager.prepareVastVideoConfiguration(_creative, this);
            } else {
                Log.e(LOG_TAG, "VAST: FAILED TO INITIALIZE DISK CACHE");
                _customEventInterstitialListener
                        .onInterstitialFailed(MoPubErrorCode.VIDEO_CACHE_ERROR);
            }
        } else {
            MraidActivity.start(_context, _creative, _adConfiguration);
        }
    }

    /*
     * Internal methods
     */
    static Intent createIntentVast(Context context,
            VastVideoConfiguration vastVideoConfiguration, AdConfiguration adConfiguration) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity, and
        // Android requires that flag to start an activity from such a context.
        Intent intent = new Intent(context, MraidVideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "vast" value tells the video player which kind of video view to launch.
        intent.putExtra(VIDEO_CLASS_EXTRAS_KEY, "vast");
        intent.putExtra(VAST_VIDEO_CONFIGURATION, vastVideoConfiguration);
        intent.putExtra("Ad-Configuration", adConfiguration);
        return intent;
    }
    
    private void reportImpression() {
        // _impressions is null only if onComplete never assigned it; an empty array just sends
        // nothing.
        if (_impressions != null) {
            for (int i = 0; i < _impressions.length; i++) {
                String url = _impressions[i];
                if (!TextUtils.isEmpty(url)) {
                    HttpClient.makeTrackingHttpRequest(url, _context);
                }
            }
        } else {
            Log.e(LOG_TAG, "NO IMPRESSION URL!");
        }
    }
    /*
     * VAST Video implementation methods
     */
    
    /**
     * A callback method from VastManager.
     * 
     * @param vastVideoConfiguration
     *            the prepared configuration, or null on failure
     */
    @Override
    public void onVastVideoConfigurationPrepared(
            VastVideoConfiguration vastVideoConfiguration) {
        // A null configuration means preparation failed, which is reported as VIDEO_CACHE_ERROR
        // before returning.
        if (vastVideoConfiguration == null) {
            _customEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.VIDEO_CACHE_ERROR);
            Log.e(LOG_TAG, "FAILED TO PROCESS VAST CONFIGURATION");
            return;
        }
        try {
            Intent intent = createIntentVast(_context, vastVideoConfiguration,
                    _adConfiguration);
            _context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG,
                    "MraidActivity.class not found. Did you declare MraidActivity in your manifest?");
            _customEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onComplete(String url, DownloadResponse response) {
        // Only a non-null response with status 200 is parsed; anything else fails with
        // SERVER_ERROR, provided a listener is stored.
        if (response != null && response.getStatusCode() == 200) {
            try {
                // Retrieve the JSON response and extract all required strings,
                // if present.
                String data = new String(response.getByteArray(),
                        "UTF-8");
                JSONObject responseJson = new JSONObject(data);
                // A missing "creative" key throws JSONException and the load fails with
                // SERVER_ERROR; "impression" is optional and becomes an empty array when absent.
                _creative = responseJson
                        .getString("creative");
                JSONArray impressions = responseJson.optJSONArray("impression");
                int count = impressions != null ? impressions.length() : 0;
                _impressions = new String[count];
                for (int i = 0; i < count; ++i) {
                    _impressions[i] = impressions.getString(i);
                }
                // "vast" is required: without it the load fails with SERVER_ERROR, even though the
                // creative and impressions were already stored.
                _vast = responseJson.getInt("vast");
                // Unlike the banner, an empty creative is still reported as loaded.
                _customEventInterstitialListener.onInterstitialLoaded();

            } catch (JSONException e) {
                _customEventInterstitialListener
                        .onInterstitialFailed(MoPubErrorCode.SERVER_ERROR);
                Log.e(LOG_TAG, "json error", e);
            } catch (UnsupportedEncodingException e) {
                _customEventInterstitialListener
                        .onInterstitialFailed(MoPubErrorCode.SERVER_ERROR);
                Log.e(LOG_TAG, "string encoding error", e);
            }
        } else if (_customEventInterstitialListener != null) {
            _customEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.SERVER_ERROR);
        }
    }
}
