/*
 * Runs Twitter's OAuth sign-in in a WebView inside a full-screen dialog. Given a request token and
 * a Twitter instance, it loads the token's authentication URL and watches navigation for the app's
 * auth handler URL. When that URL appears, it exchanges the oauth_verifier for an access token on
 * a background task. On success it stores the token and secret in private preferences and reports
 * true with the token. Denial, a failed exchange, the close button and Back all report false. The
 * listener must be set before any of these events, because every path calls it without a null
 * check.
 */
package com.soltador.logomaker.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltador.logomaker.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAuthDialog extends Dialog {

    private ProgressDialog progressDialog;
    private TextView titleText;

    public interface TwitterResponseListener {
        void onTwitterDialogClose(boolean isSuccess, AccessToken accessToken);
        void ShowToast(int resId);


    }

    protected static final String TAG = "Twitter";
    RequestToken mRequestToken;
    Twitter mTwitter;
    WebView twitterWebview;
    TwitterResponseListener twDialogInterface;
    Context context;
    /**
     * twitter dailog loading progress bar.
     */
    @SuppressWarnings("unused")
    ProgressBar tweet_progressBar;

    /**
     * Instantiates a new twitter dialog.
     *
     * @param context      the context
     * @param requestToken the m request token
     * @param twitter      the twitter instance
     */
    public TwitterAuthDialog(Context context, RequestToken requestToken, Twitter twitter) {
        super(context);
        this.mRequestToken = requestToken;
        this.mTwitter = twitter;
        this.context = context;

        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_twitter_auth_web);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(true);
        // A separate progress dialog that is shown when each page starts loading and hidden when
        // it finishes.
        progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        Handler handler = new Handler();
        // Runs 50 ms after construction on the current thread's looper. Until then twitterWebview
        // and titleText are null and no page is loading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupUI();
                loadUrl();

            }
        }, 50);


    }

    public void setupUI() {
        twitterWebview = (WebView) findViewById(R.id.twitterWebview);
        titleText = (TextView) findViewById(R.id.tw_view_title);
        findViewById(R.id.tw_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports failure before closing the dialog.
                twDialogInterface.onTwitterDialogClose(false, null);
                if (progressDialog != null)
                    progressDialog.dismiss();
                TwitterAuthDialog.this.dismiss();
            }
        });
    }

    private void loadUrl() {
        twitterWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A handler URL containing "denied" means the user refused. It is checked before
                // the general handler branch below, which would otherwise try to exchange a
                // verifier.
                if (url.contains("https://logo-app.example/__/auth/handler") && url.contains("denied")) {
                    progressDialog.dismiss();
                    twDialogInterface.onTwitterDialogClose(false, null);
                    twDialogInterface.ShowToast(R.string.loginfailed);
                    TwitterAuthDialog.this.dismiss();
                    return true;
                }
                if (url.contains("https://logo-app.example/__/auth/handler")) {
                    Uri uri = Uri.parse(url);
                    // The verifier is passed as parsed; if the query lacks it, the value is null.
                    final String verifier = uri.getQueryParameter("oauth_verifier");
                    // getOAuthAccessToken makes a network call, so it runs off the main thread
                    // that calls this WebView callback; the result is handled back on it.
                    new AsyncTask<Void, Void, AccessToken>() {
                        @Override
                        protected AccessToken doInBackground(Void... params) {
                            try {
                                return mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                            } catch (TwitterException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(AccessToken accessToken) {
                            progressDialog.dismiss();
                            if (accessToken != null) {
                                // commit writes synchronously on the main thread before the
                                // listener is told about the success.
                                context
                                        .getSharedPreferences("TW_PREFS_NAME", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("access_token", accessToken.getToken())
                                        .putString("access_token_secret", accessToken.getTokenSecret())
                                        .commit();
                                twDialogInterface.onTwitterDialogClose(true, accessToken);
                            } else {
                                twDialogInterface.onTwitterDialogClose(false, null);
                                twDialogInterface.ShowToast(R.string.loginfailed);
                            }
                            TwitterAuthDialog.this.dismiss();
                        }
                    }.execute();

                    // Returning true keeps the WebView from loading the callback URL itself,
                    // whether the exchange succeeds or fails.
                    return true;
                }
                // Any other URL loads normally inside the WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // At page start the WebView may still report the previous page's title;
                // onPageFinished sets it again.
                titleText.setText(view.getTitle());
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                titleText.setText(view.getTitle());
                progressDialog.dismiss();
            }
        });
        // First navigation, which starts the whole flow.
        twitterWebview.loadUrl(mRequestToken.getAuthenticationURL());
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Reports failure before the superclass closes the dialog.
        twDialogInterface.onTwitterDialogClose(false, null);
        super.onBackPressed();
    }



    /**
     * Sets the listener any event is generated.
     *
     * @param listener the new twitter dialog listener
     */
    public void setTwitterDialogListener(TwitterResponseListener listener) {
        // Must be set before setupUI runs and before any page loads, because every path calls it
        // directly.
        twDialogInterface = listener;
    }

    /**
     * Gets the listener that needs to be invoked once any event is generated.
     *
     * @return the twitter dialog listener
     */
    public TwitterResponseListener getTwitterDialogListener() {
        return twDialogInterface;
    }
}
