/*
 * Looks up the latest published version of this app by fetching its Play Store web page in the
 * background and scanning the HTML line by line for a version marker. The scan sets a result code,
 * or returns one early when the page says the app is not found. onPostExecute then maps that code
 * to exactly one callback on the result interface. The version string itself is passed on only
 * when it contains a digit.
 */
package com.soltador.updatechecker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soltador.common.util.CommonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class ASyncCheck extends AsyncTask<String, Integer, Integer> {

    private static final String PLAY_STORE_ROOT_WEB = "https://play.google.com/store/apps/details?id=";
    private static final String PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION = "itemprop=\"softwareVersion\"> ";
    private static final String PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT = "  </div> </div>";
    private static final String PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER = "We're sorry, the requested URL was not found on this server.";

    private static final int VERSION_DOWNLOADABLE_FOUND = 0;
    private static final int MULTIPLE_APKS_PUBLISHED = 1;
    private static final int NETWORK_ERROR = 2;
    private static final int PACKAGE_NOT_PUBLISHED = 3;
    private static final int STORE_ERROR = 4;

    UpdateChecker.ASyncCheckResult mResultInterface;
    /**
     * Set during the scan and read in onPostExecute; each matching line overwrites it, so the last
     * match wins.
     */
    String mVersionDownloadable;
    Context mContext;

    ASyncCheck(UpdateChecker.ASyncCheckResult result, Context context) {
        mResultInterface = result;
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... params) {

        if (CommonUtil.isNetworkAvailable(mContext)) {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(PLAY_STORE_ROOT_WEB + mContext.getPackageName());
                httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setConnectTimeout(5000); // 5 seconds timeout
                httpURLConnection.setReadTimeout(30000); // 30 seconds data gathering timeout
                httpURLConnection.setInstanceFollowRedirects(true);
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;  // Check if the entire content could possibly contain version data since it's a huge body of data!
                while ((line = reader.readLine()) != null) {
                    if (line.contains(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION)) {
                        // 28 is the length of the marker string, so the substring starts just
                        // after the marker's last occurrence.
                        line = line.substring(line.lastIndexOf(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION) + 28);
                        // Keeps only the text before the closing div sequence; with no such
                        // sequence, the rest of the line is kept.
                        mVersionDownloadable = line.split(PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT)[0];
                    } else if (line.contains(PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER)) {
                        return PACKAGE_NOT_PUBLISHED;
                    }
                }
                // No marker line was found anywhere on the page.
                if (mVersionDownloadable == null) {
                    return STORE_ERROR;
                }
                // A value with no digit is reported as MULTIPLE_APKS_PUBLISHED rather than as a
                // version.
                if (containsNumber(mVersionDownloadable))
                    return VERSION_DOWNLOADABLE_FOUND;
                else return MULTIPLE_APKS_PUBLISHED;

            } catch (IOException e) {
                Log.e("Update Checker", "Cannot connect to the Internet!");
                return NETWORK_ERROR;
            } finally {
                // Runs on every exit path, including the early PACKAGE_NOT_PUBLISHED return.
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
        }
        // Reached only when no network is available; no connection is attempted.
        return NETWORK_ERROR;
    }

    /**
     * Codes outside 0 to 4 call nothing.
     */
    @Override
    protected void onPostExecute(Integer errorCode) {

        if (errorCode == VERSION_DOWNLOADABLE_FOUND) {
            mResultInterface.versionDownloadableFound(mVersionDownloadable);
        } else if (errorCode == NETWORK_ERROR) {
            mResultInterface.networkError();
            Log.e("Update Checker", "Cannot connect to the Internet!");

        } else if (errorCode == MULTIPLE_APKS_PUBLISHED) {
            mResultInterface.multipleApksPublished();
            Log.e("Update Checker", "Multiple APKs published ");
        } else if (errorCode == PACKAGE_NOT_PUBLISHED) {
            mResultInterface.appUnpublished();
            Log.e("Update Checker", "App unpublished");
        } else if (errorCode == STORE_ERROR) {
            mResultInterface.storeError();
            Log.e("Update Checker", "Store page format error");
        }
    }

    public final boolean containsNumber(String s) {
        return s.matches(".*[0-9].*");
    }
}
