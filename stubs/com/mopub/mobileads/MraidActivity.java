/*
 * Stand-in for the class of the same name in the old MoPub SDK (the custom-event API that
 * AdBuddizInterstitial and the com.pririlix adapters extend). No registry serves that old SDK and
 * the MoPub ad host cannot be had here, so this is a plain stand-in written from those callers.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Shows an interstitial's HTML full screen in an MraidView. It broadcasts (locally) the host's
 * interstitial "show" action when it opens and "dismiss" when it closes. It must be declared in
 * the manifest to open.
 */
public class MraidActivity extends Activity {
    private static final String EXTRA_HTML = "html";
    private static final String ACTION_SHOW = "com.mopub.action.interstitial.show";
    private static final String ACTION_DISMISS = "com.mopub.action.interstitial.dismiss";

    public static void start(Context context, String htmlData, AdConfiguration adConfiguration) {
        Intent intent = new Intent(context, MraidActivity.class);
        intent.putExtra(EXTRA_HTML, htmlData);
        intent.putExtra("Ad-Configuration", adConfiguration);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MraidView view = new MraidView(this,
                (AdConfiguration) getIntent().getSerializableExtra("Ad-Configuration"));
        String html = getIntent().getStringExtra(EXTRA_HTML);
        view.loadHtmlData(html != null ? html : "");
        setContentView(view);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SHOW));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DISMISS));
        super.onDestroy();
    }
}
