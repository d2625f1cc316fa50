/*
 * Holds the SDK version string and builds the ad request URL used by both the banner and the
 * interstitial adapters. buildRequestUrl gathers the hashed device ID, the IPv4 address, a WebView
 * user agent cached in a static field and advertising info from ClientMetadata. It then adds them
 * as query parameters to an endpoint that a system property can override.
 */
package com.pririlix.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.common.ClientMetadata;
import com.mopub.common.util.DeviceUtils;

import java.net.SocketException;

/**
 * SDK class that holds version information and utility methods.
 * 
 */
public class OperaSDK {
    public static final String VERSION = "0.6d";

    /**
     * Filled on the first buildRequestUrl call and reused afterwards, so later calls do not create
     * another WebView.
     */
    public static String sUserAgent;

    /*
     * Helpers
     */

    public static String buildRequestUrl(Context context, String key, int width,
            int height) {
        // A system property can replace the default endpoint, but only its scheme and authority
        // are used below; any path in the property value is dropped.
        Uri apiEndpoint = Uri.parse(System.getProperty("logomaker.opera.url", "https://ads-sdk.ompapi.com"));
        String apiControll = "mobile_ad_api";
        String apiAction = "indirect.php";

        String type = "app";
        String userId = DeviceUtils.getHashedUdid(context);

        String requestFrom = "indirect";
        String userAgent = null;
        String userIp = null;
        // If the IPv4 address can't be read, user_ip is passed as null.
        try {
            userIp = DeviceUtils.getIpAddress(DeviceUtils.IP.IPv4);
        } catch (SocketException e) {
            userIp = null;
        }

        if (TextUtils.isEmpty(sUserAgent)) {
            sUserAgent = new WebView(context).getSettings()
                    .getUserAgentString();
        }
        userAgent = sUserAgent;

        String responseFormat = "native";

        String google_ad_id = null;
        // Defaults to 1 when no advertising info is set; with info it is 1 when do-not-track is
        // on and 0 when it is off.
        int dnt = 1;
        ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        if (clientMetadata != null && clientMetadata.isAdvertisingInfoSet()) {
            google_ad_id = clientMetadata.getAdvertisingId();
            dnt = clientMetadata.isDoNotTrackSet() ? 1 : 0;
        }
        // The path is a single segment, mobile_ad_api_indirect.php, joined with '_'; the width and
        // height are passed as decimal strings, e.g. 320 and 50 become w=320 and h=50.
        Uri.Builder schemeSpecific = new Uri.Builder()
                .scheme(apiEndpoint.getScheme())
                .encodedAuthority(apiEndpoint.getEncodedAuthority())
                .appendPath(apiControll + '_' + apiAction)
                .appendQueryParameter("sig", key)
                .appendQueryParameter("type", type)
                .appendQueryParameter("request_from", requestFrom)
                .appendQueryParameter("user_agent", userAgent)
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("user_ip", userIp)
                .appendQueryParameter("w", Integer.toString(width))
                .appendQueryParameter("h", Integer.toString(height))
                .appendQueryParameter("response_format", responseFormat)
                .appendQueryParameter("google_ad_id", google_ad_id)
                .appendQueryParameter("dnt", Integer.toString(dnt));

        return schemeSpecific.build().toString();
    }
}
