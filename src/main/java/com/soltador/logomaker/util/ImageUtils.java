package com.soltador.logomaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.ImageLoader;
import com.mopub.volley.toolbox.Volley;

/**
 * Loads network images for the logo screens: one Volley queue with the app's disk cache, and an
 * ImageLoader that keeps recent bitmaps in a small memory cache.
 */
public class ImageUtils {

    private static ImageUtils instance;

    private final ImageLoader imageLoader;

    private ImageUtils(Context context) {
        RequestQueue requestQueue = Volley.newRequestQueue(context, new HurlStack());
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    public static synchronized ImageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUtils(context.getApplicationContext());
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Memory cache of decoded bitmaps, an eighth of the heap at most, counted in kilobytes. */
    public static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
