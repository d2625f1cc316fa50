/*
 * Shows the contact page in a full-screen WebView with JavaScript enabled. Back press loads
 * LIST_URL instead of leaving when onBtnClicked is true, and resets the flag.
 */
package com.soltador.logomaker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebviewActivity extends FragmentActivity implements View.OnClickListener{
	public static final String CONTACT_URL = "http://203.0.113.10/a/contact/";
	private static final String LIST_URL = AppManager.BASE_URL;
	private WebView webView;
	private boolean onBtnClicked = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(CONTACT_URL);
		onBtnClicked = false;
	}

	@Override
	public void onClick(View view) {
		
	}

	@Override
	public void onBackPressed() {
		// The flag is cleared before loading, so the next back press leaves the activity.
		if (onBtnClicked) {
			onBtnClicked = false;
			webView.loadUrl(LIST_URL);
		} else
			super.onBackPressed();
	}
}
