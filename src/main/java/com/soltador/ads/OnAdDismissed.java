package com.soltador.ads;

/** Told when the user closes a full-screen ad. */
public interface OnAdDismissed {
    void onClosed();
}
