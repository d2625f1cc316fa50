/*
 * Stand-in for the class of the same name in the old MoPub SDK (used by the com.pririlix Opera
 * adapters). No registry serves that old SDK and the MoPub ad host cannot be had here, so this is
 * a plain stand-in written from those callers.
 */
package com.mopub.common;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Really sends an HTTP request on a background thread and hands the answer (or null when the
 * request could not be made) to its listener on the main thread. The request's method, URI and
 * headers are sent through HttpURLConnection: the Android framework jar holds clashing older
 * copies of some httpclient classes, so the httpclient engine itself is not used.
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {
    private final DownloadTaskListener listener;
    private String url;

    /** Told the URL asked for and the answer (null if there was none). */
    public interface DownloadTaskListener {
        void onComplete(String url, DownloadResponse downloadResponse);
    }

    public DownloadTask(DownloadTaskListener downloadTaskListener) {
        listener = downloadTaskListener;
    }

    @Override
    protected DownloadResponse doInBackground(HttpUriRequest... requests) {
        if (requests == null || requests.length == 0 || requests[0] == null) {
            return null;
        }
        HttpUriRequest request = requests[0];
        url = request.getURI().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getURI().toURL().openConnection();
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new DownloadResponse(status, body.toByteArray());
        } catch (IOException | RuntimeException e) {
            Log.d("MoPub", "Download failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(DownloadResponse response) {
        if (listener != null) {
            listener.onComplete(url, response);
        }
    }
}
