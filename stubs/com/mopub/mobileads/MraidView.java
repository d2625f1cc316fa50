/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * A WebView that shows an ad's HTML; the listener is told onReady (on the main thread) once the
 * HTML is handed over.
 */
public class MraidView extends WebView {
    private MraidListener listener;

    /** The states of the view, told on close. */
    public enum ViewState {
        LOADING, DEFAULT, EXPANDED, HIDDEN
    }

    /** Told what happens to the view. */
    public interface MraidListener {
        void onReady(MraidView view);

        void onFailure(MraidView view);

        void onExpand(MraidView view);

        void onOpen(MraidView view);

        void onClose(MraidView view, ViewState newViewState);
    }

    public MraidView(Context context, AdConfiguration adConfiguration) {
        super(context);
    }

    public void setMraidListener(MraidListener mraidListener) {
        listener = mraidListener;
    }

    public void loadHtmlData(String htmlData) {
        loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReady(MraidView.this);
                }
            }
        });
    }

    /** Whether the view is on screen (attached, and it and its parents visible). */
    public boolean getIsVisible() {
        return isShown();
    }
}
