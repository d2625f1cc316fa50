package com.soltador.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers of the maker's library: connectivity, fonts from the assets, fetching a text
 * from a URL and scaling a bitmap. {@link #init(Context)} must run at the app's start (the
 * Application does it), because the fonts are loaded with the context it keeps.
 */
public class CommonUtil {

    private static Context sContext;

    /** Keeps the application context for the calls that take none (getTypeFace). */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Loads a font from the app's assets, e.g. "fonts/Roboto-Bold.ttf". A font that cannot be
     * loaded gives null, which views take as their default face.
     */
    public static Typeface getTypeFace(String assetPath) {
        try {
            return Typeface.createFromAsset(sContext.getAssets(), assetPath);
        } catch (Exception e) {
            Logger.print(e);
            return null;
        }
    }

    /** The whole body of a GET on the URL as UTF-8 text, or null when the request fails. */
    public static String loadStringFromURL(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.print(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A filtered copy of the bitmap at the given size. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
