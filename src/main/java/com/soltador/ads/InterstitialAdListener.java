package com.soltador.ads;

import android.view.View;

import com.amazon.device.ads.DefaultAdListener;

/**
 * Told what happens to a full-screen ad. It is an Amazon ad listener too, so the Amazon
 * implementation hands it to its ads directly; it adds the tap on an ad drawn by the offline
 * implementation.
 */
public class InterstitialAdListener extends DefaultAdListener {

    public void onAdClicked(View view) {
    }
}
