/*
 * Drives TwitterAuthDialog through its WebViewClient with a real twitter4j client whose OAuth
 * requests reach an HttpServer on the loopback address, bound to the same stub.port port that
 * TestSupport.serve uses. Each test calls open(), which first fetches a request token on the test
 * thread, so the peer's first recorded request is always that POST. open() then hands the dialog a
 * proxy that notes which thread exchanges the verifier. Tests feed callback URLs to
 * shouldOverrideUrlLoading and check the listener's reports, the stored prefs, the spinner dialog
 * and what the peer received.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.soltador.logomaker.dialogs.TwitterAuthDialog;
import com.soltador.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * TwitterAuthDialog: the sign-in page's callback with a verifier exchanges the request token for
 * an access token (twitter4j, pointed by the pom's twitter4j.* settings at a peer on this
 * machine), stores it and reports success; a denied callback reports failure.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterAuthDialogTest {
    /**
     * Passed as oauth_callback when the request token is fetched; the tests append query strings
     * to it to form the redirects the sign-in page would make.
     */
    private static final String CALLBACK = "https://logo-app.example/__/auth/handler";
    /**
     * One entry per request the peer handled, in arrival order: method, path, Authorization header
     * and body.
     */
    private final List<String> peerSaw = new ArrayList<>();
    /**
     * Listener calls as text in call order: "isSuccess token" for a close and the resolved string
     * for a toast.
     */
    private final List<String> reported = new ArrayList<>();
    private final List<Thread> exchangedOn = new ArrayList<>();
    private HttpServer peer;
    private TwitterAuthDialog dialog;
    private WebView page;

    /** The token service: POST request_token and access_token answer as Twitter's do. */
    @Before public void startPeer() throws IOException {
        StubServer.stop();
        // StubServer.stop() above frees this port first, since HttpServer.create throws a bind
        // error if another server still holds it.
        peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("stub.port", 18080)), 0);
        // Form-encoded bodies in the shape twitter4j parses; the access reply issues token 42-acc
        // with secret acc-sec, which the success test later finds in the prefs.
        answer("/oauth/request_token", "oauth_token=req-tok&oauth_token_secret=req-sec&oauth_callback_confirmed=true");
        answer("/oauth/access_token", "oauth_token=42-acc&oauth_token_secret=acc-sec&user_id=42&screen_name=logomaker");
        peer.start();
    }

    /**
     * Records each request and then answers 200 with the fixed body, whatever was sent.
     */
    private void answer(String path, String body) {
        peer.createContext(path, exchange -> {
            peerSaw.add(exchange.getRequestMethod() + " " + path + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact length gives a fixed-length response, and closing the stream in the try
            // ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After public void stopPeer() {
        peer.stop(0);
    }

    private WebViewClient open() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("consumer-key", "consumer-secret");
        // Fetched before the dialog exists, so the dialog is built around a token the peer issued
        // (req-tok).
        RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK);
        // the same Twitter, noting the thread that exchanges the verifier
        Twitter noting = (Twitter) Proxy.newProxyInstance(Twitter.class.getClassLoader(),
                new Class<?>[] {Twitter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getOAuthAccessToken")) {
                        exchangedOn.add(Thread.currentThread());
                    }
                    try {
                        // Unwrapping InvocationTargetException lets twitter4j's own exceptions
                        // reach the dialog unchanged.
                        return method.invoke(twitter, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        dialog = new TwitterAuthDialog(activity, requestToken, noting);
        dialog.setTwitterDialogListener(new TwitterAuthDialog.TwitterResponseListener() {
            @Override public void onTwitterDialogClose(boolean isSuccess, AccessToken accessToken) {
                reported.add(isSuccess + " " + (accessToken == null ? null : accessToken.getToken()));
            }

            @Override public void ShowToast(int resId) {
                reported.add(TestSupport.app().getString(resId));
            }
        });
        dialog.show();
        // Lets the show and the page load posted on the main looper run before the WebView is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        page = dialog.findViewById(R.id.twitterWebview);
        // Confirms the dialog opened the authentication URL derived from this request token.
        assertEquals(requestToken.getAuthenticationURL(), shadowOf(page).getLastLoadedUrl());
        return shadowOf(page).getWebViewClient();
    }

    @Test public void verifierCallbackExchangesTokenAndReportsSuccess() throws Exception {
        WebViewClient client = open();
        // Called by hand because Robolectric's WebView loads nothing; it is what puts up the
        // progress dialog read below.
        client.onPageStarted(page, "https://api.twitter.com/oauth/authenticate", null); // the spinner
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // True means the dialog took the callback itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(page, CALLBACK + "?oauth_token=req-tok&oauth_verifier=ver-1"));
        // Polls up to 50 rounds of 100 ms, stopping at the first report, because the token
        // exchange finishes off the main thread.
        for (int i = 0; i < 50 && reported.isEmpty(); i++) {
            TestSupport.idle(100);
        }

        assertEquals("[true 42-acc]", reported.toString());
        assertNotSame(Thread.currentThread(), exchangedOn.get(0)); // not on the main thread
        assertFalse(spinner.isShowing());
        SharedPreferences prefs = TestSupport.app().getSharedPreferences("TW_PREFS_NAME", 0);
        assertEquals("42-acc", prefs.getString("access_token", null));
        assertEquals("acc-sec", prefs.getString("access_token_secret", null));
        // Index 1 is the access-token exchange, as index 0 is the request token from open(); the
        // verifier travels in the body and the request token in the OAuth header.
        String exchange = peerSaw.get(1);
        assertTrue(exchange, exchange.startsWith("POST /oauth/access_token ")
                && exchange.endsWith(" oauth_verifier=ver-1") && exchange.contains("oauth_token=\"req-tok\""));
        assertFalse(dialog.isShowing());
    }

    @Test public void deniedCallbackReportsFailureWithoutExchange() throws Exception {
        WebViewClient client = open();
        client.onPageStarted(page, "https://api.twitter.com/oauth/authenticate", null); // the spinner
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(client.shouldOverrideUrlLoading(page, CALLBACK + "?denied=req-tok"));

        // Checked straight away with no idling, so a denial is reported while
        // shouldOverrideUrlLoading runs: a failed close, then the sign-in-failed toast.
        assertEquals("[false null, Sign-in failed]", reported.toString());
        assertFalse(spinner.isShowing());
        assertEquals(1, peerSaw.size()); // only the request token was fetched
        assertFalse(dialog.isShowing());
        // A URL that is not the callback returns false, leaving the WebView to load it.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://example.invalid/login"));
    }
}
