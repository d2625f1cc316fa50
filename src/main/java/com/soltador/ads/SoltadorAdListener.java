package com.soltador.ads;

import android.view.View;

/** Told when the user taps a banner; does nothing unless overridden. */
public class SoltadorAdListener {

    public void onAdClicked(View view) {
    }
}
