/*
 * Fetches a JSON document with an HTTP GET and reports the integer it holds for one package name.
 * The constructor opens the connection, and doInBackground reads the body off the UI thread and
 * packs it with a success flag into a two-element array. onPostExecute then turns that array into
 * one OnCompleteListener call. A failure to open the connection is reported through onError from
 * the constructor itself, before execute runs.
 */
package com.soltador.ads.admediation;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMediatorTask extends AsyncTask<Void, Void, String[]> {

    /**
     * Resolved once when the class loads; the system property, when set, replaces the default
     * address.
     */
    private static final String AD_MEDIATOR_URL = System.getProperty("logomaker.admediator.url", "https://mediation.example/app/admediator/ad_mediator_android.json");
    OnCompleteListener mListener;
    private HttpURLConnection httpcon;
    private String mPackageName;

    public AdMediatorTask(String packageName, OnCompleteListener listener) {
        this.mPackageName = packageName;
        this.mListener = listener;
        try {
            URL url = new URL(AD_MEDIATOR_URL);
            httpcon = (HttpURLConnection) url.openConnection();

            httpcon.setRequestMethod("GET");

        } catch (Exception ex) {
            if (listener != null) {
                mListener.onError(ex.getMessage());
            }
        }
    }

    @Override
    protected String[] doInBackground(Void... args) {
        try {

            httpcon.connect();
            int responseCode = httpcon.getResponseCode();
            // Only 200 and 201 count as success; any other code is reported with the message
            // Error.
            if (responseCode == 200 || responseCode == 201) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpcon.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                // readLine strips line breaks, so the body is joined without them; JSON parsing
                // does not depend on them.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                return getStringArray(true, buffer.toString());
            } else {
                return getStringArray(false, "Error");
            }

        } catch (Exception ex) {
            return getStringArray(false, ex.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (mListener == null) {
            return;
        }
        // Index 0 holds 1 for success or 0 for failure, as built by getStringArray; index 1 holds
        // the body or the error message.
        if (result[0].equals("0")) {
            mListener.onError(result[1]);
        } else {
            // Stays 0 when the body is not valid JSON or lacks adMediation or the package key, and
            // onComplete still receives it. For example, a body whose adMediation maps com.a to 2
            // gives 2 for package com.a.
            int mediationType = 0;
            try {
                JSONObject jsonObject = new JSONObject(result[1]);
                jsonObject = jsonObject.optJSONObject("adMediation");
                if (jsonObject != null) {
                    mediationType = jsonObject.optInt(mPackageName, 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mListener.onComplete(mediationType);
        }
    }

    private String[] getStringArray(boolean success, String message) {
        String[] res = new String[2];
        res[0] = success ? "1" : "0";
        res[1] = message;
        return res;
    }

    public interface OnCompleteListener {
        public void onError(String msg);

        public void onComplete(int adType);
    }


}
