/*
 * Fetches a banner creative from an ad server and hands it to MoPub as an MRAID view. loadBanner
 * checks and stores width, height and sig from the server extras, then runs executeBannerRequest,
 * which builds the URL through OperaSDK and downloads it on a background task. When ad tracking
 * isn't limited, the request waits for the advertising-info fetch so the URL can include that
 * info. The download calls onComplete, which parses the JSON body, loads its "creative" HTML into
 * a new MraidView and reports it loaded. Impression URLs from the response are requested once the
 * view reports ready while visible.
 */
package com.pririlix.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.DownloadResponse;
import com.mopub.common.DownloadTask;
import com.mopub.common.GpsHelper;
import com.mopub.common.HttpClient;
import com.mopub.common.util.AsyncTasks;
import com.mopub.mobileads.AdConfiguration;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MraidView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event class to be used with MoPub.  Triggers the standard ad network request
 * and creates a callback for the request's result.
 * 
 */
public class OperaEventBanner extends CustomEventBanner implements
        DownloadTask.DownloadTaskListener {

    private static final String LOG_TAG = OperaEventBanner.class
            .getCanonicalName();

    private static final String AD_WIDTH = "width";
    private static final String AD_HEIGHT = "height";
    private static final String PUBLISHER_SIG = "sig";

    /**
     * Shared between loadBanner and the asynchronous callbacks; executeBannerRequest and
     * onComplete read them, so loadBanner must set them before the request starts.
     */
    private Context _context;
    private String _sig;
    private int _width;
    private int _height;
    
    private CustomEventBannerListener _customEventBannerListener;
    private AdConfiguration _adConfiguration;
    private MraidView _mraidView;

    /**
     * Validates that the server extras provide the necessary data to process
     * standard ad network requests.
     * 
     * @param serverExtras
     *            the extras provided by the server
     * @return boolean indicating whether or not this is a semantically valid
     *         response from the MoPub server.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Integer.parseInt throws NumberFormatException for a null argument too, so a missing
        // width or height key also yields false; "320" passes, "320px" does not.
        try {
            Integer.parseInt(serverExtras.get(AD_WIDTH));
            Integer.parseInt(serverExtras.get(AD_HEIGHT));
        } catch (NumberFormatException e) {
            return false;
        }
        // Only the presence of the sig key is checked; an empty value still passes.
        return serverExtras.containsKey(PUBLISHER_SIG);
    }

    @Override
    protected void loadBanner(
            Context context,
            CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.d(LOG_TAG, "Opera Mediaworks SDK version = " + OperaSDK.VERSION);
        _context = context;
        if (extrasAreValid(serverExtras)) {
            _sig = serverExtras.get(PUBLISHER_SIG);
            _width = Integer.parseInt(serverExtras.get(AD_WIDTH));
            _height = Integer.parseInt(serverExtras.get(AD_HEIGHT));
            // Stored only on the valid path; on the invalid path the failure goes straight to the
            // parameter.
            _customEventBannerListener = customEventBannerListener;
            // Keep a reference to the Ad-Configuration to pass to MRAID
            // overlay when applicable.
            _adConfiguration = (AdConfiguration) localExtras
                    .get("Ad-Configuration");

            // Waiting for the fetch lets buildRequestUrl read the advertising ID and do-not-track
            // flag from ClientMetadata; with limited tracking the request is sent at once.
            if (!GpsHelper.isLimitAdTrackingEnabled(context)) {
                GpsHelper.fetchAdvertisingInfoAsync(context,
                        new GpsHelper.GpsHelperListener() {

                            @Override
                            public void onFetchAdInfoCompleted() {
                                executeBannerRequest();
                            }
                        });
            } else {
                executeBannerRequest();
            }
        } else {
            customEventBannerListener
                    .onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    private void executeBannerRequest() {
        String url = OperaSDK.buildRequestUrl(_context, _sig, _width, _height);
        HttpGet getRequest = HttpClient.initializeHttpGet(url, _context);
        // Runs the GET off the calling thread; DownloadTask passes the result back to onComplete
        // on this object.
        AsyncTasks.safeExecuteOnExecutor(new DownloadTask(this), new HttpUriRequest[]{getRequest});
    }

    @Override
    protected void onInvalidate() {
        // No tracking is done.
    }

    @Override
    public void onComplete(String url, DownloadResponse response) {
        // Anything but a non-null response with status 200, e.g. a 204 or a 500, ends in
        // SERVER_ERROR.
        if (response != null && response.getStatusCode() == 200) {
            try {
                // Retrieve the JSON response and extract all required strings,
                // if present.
                String data = new String(response.getByteArray(),
                        "UTF-8");
                // Malformed JSON or a missing "creative" key throws JSONException, which fails the
                // banner with SERVER_ERROR; the "impression" array is optional.
                JSONObject responseJson = new JSONObject(data);
                final String dataContent = responseJson
                        .getString("creative");
                JSONArray impressions = responseJson.optJSONArray("impression");
                final String[] impressionsArray;          
                // A missing impression array gives a zero-length array, so no tracking requests
                // are made later.
                int count = impressions != null ? impressions.length() : 0;
                impressionsArray = new String[count];
                for (int i = 0; i < count; ++i) {
                    impressionsArray[i] = impressions.getString(i);
                }
                // A present but empty creative is NO_FILL, while a missing one is SERVER_ERROR:
                // {"creative":""} gives NO_FILL, {} gives SERVER_ERROR.
                if (TextUtils.isEmpty(dataContent)) {
                    if (_customEventBannerListener != null) {
                        _customEventBannerListener
                                .onBannerFailed(MoPubErrorCode.NO_FILL);
                    }
                } else {
                    _mraidView = new MraidView(_context, _adConfiguration);
                    // Only onReady does any work; the other callbacks just log the view state.
                    _mraidView.setMraidListener(new MraidView.MraidListener() {
                        
                        @Override
                        public void onReady(MraidView view) {
                            Log.d(LOG_TAG, "onReady(), " + "viewable = " + view.getIsVisible());
                            // Impressions are sent only if the view is visible when it becomes
                            // ready.
                            if (view.getIsVisible()) {
                                if (impressionsArray != null) {
                                    for (int i = 0; i < impressionsArray.length; i++) {
                                        String url = impressionsArray[i];
                                        // Empty entries in the impression list are skipped instead
                                        // of being requested.
                                        if (!TextUtils.isEmpty(url)) {
                                            HttpClient.makeTrackingHttpRequest(url, _context);
                                        }
                                    }
                                } else {
                                    Log.e(LOG_TAG, "NO IMPRESSION URL!");
                                }
                            }
                        }
                        
                        @Override
                        public void onFailure(MraidView view) {
                            Log.d(LOG_TAG, "onFailure(), " + "viewable = " + view.getIsVisible());    
                        }
                        
                        @Override
                        public void onExpand(MraidView view) {
                            Log.d(LOG_TAG, "onExpand(), " + "viewable = " + view.getIsVisible());
                        }
                        
                        @Override
                        public void onOpen(MraidView view) {
                            Log.d(LOG_TAG, "onOpen(), " + "viewable = " + view.getIsVisible());
                        }
                        
                        @Override
                        public void onClose(MraidView view, MraidView.ViewState newViewState) {
                            Log.d(LOG_TAG, "onClose(), " + "viewable = " + view.getIsVisible() + ", viewState = " + newViewState);
                        }
                    });

                    // The HTML is loaded into the view before the view is handed to MoPub as the
                    // loaded banner.
                    _mraidView.loadHtmlData(dataContent);
                    _customEventBannerListener.onBannerLoaded(_mraidView);
                }
            } catch (UnsupportedEncodingException e) {
                // Invalid request, deal with appropriate failure tracking here
                // if applicable.
                _customEventBannerListener
                        .onBannerFailed(MoPubErrorCode.SERVER_ERROR);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "json error", e);
                _customEventBannerListener
                        .onBannerFailed(MoPubErrorCode.SERVER_ERROR);
            }
        } else {
            // Missing response or non-200 status.
            _customEventBannerListener
                    .onBannerFailed(MoPubErrorCode.SERVER_ERROR);
        }
    }
}
