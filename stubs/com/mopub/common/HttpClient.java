/*
 * Stand-in for the class of the same name in the old MoPub SDK (used by the com.pririlix Opera
 * adapters). No registry serves that old SDK and the MoPub ad host cannot be had here, so this is
 * a plain stand-in written from those callers.
 */
package com.mopub.common;

import android.content.Context;

import com.mopub.common.util.AsyncTasks;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Makes the GET requests of ad adapters.
 */
public class HttpClient {
    private HttpClient() {
    }

    public static HttpGet initializeHttpGet(String url, Context context) {
        return new HttpGet(url);
    }

    /** Sends a GET to the URL in the background; the answer is not looked at. */
    public static void makeTrackingHttpRequest(String url, Context context) {
        AsyncTasks.safeExecuteOnExecutor(new DownloadTask(null),
                new HttpUriRequest[]{initializeHttpGet(url, context)});
    }
}
