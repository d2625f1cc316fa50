package com.soltador.logomaker.images;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.BasicNetwork;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.ImageLoader;
import com.mopub.volley.toolbox.NoCache;
import com.soltador.logomaker.util.ImageUtils;

/**
 * Loads the community logo images for the lists and widgets: one Volley queue over the network
 * (no disk cache, so it needs no context) and an ImageLoader with a small memory cache.
 */
public class ImageCacheManager {

    private static ImageCacheManager instance;

    private final ImageLoader imageLoader;

    private ImageCacheManager() {
        RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new ImageUtils.BitmapCache());
    }

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
