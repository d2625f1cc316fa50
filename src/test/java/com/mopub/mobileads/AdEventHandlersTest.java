/*
 * Loads custom-event ad handlers by class name, drives them through load and show with a listener,
 * and checks the exact order of the callbacks they report. Each listener callback adds a short
 * string to the shared events list, so a test compares the whole sequence with one toString(). The
 * Opera tests first write a JSON answer into a temporary folder and serve it through TestSupport.
 * They then wait by idling the main looper until enough events have arrived. tearDown stops the
 * server after every test.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.soltador.logomaker.TestSupport;
import com.soltador.stubserver.StubServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom-event handlers an ad host loads by class name, driven as the host (in this package)
 * drives them: load with the context, listener and extras, then show. The Opera ones ask the local peer that
 * logomaker.opera.url names.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventHandlersTest {
    /**
     * Root of the served folder; answer() overwrites its one response file, and the JUnit rule
     * deletes the folder after each test.
     */
    @Rule public TemporaryFolder peer = new TemporaryFolder();

    private Activity activity;
    /**
     * Shared by both listener factories; callbacks append in the order they fire, so toString()
     * yields text such as "[loaded, shown, dismissed]".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by a successful banner load, so the test can check which view class the handler
     * built.
     */
    private View banner;

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities(true), starting an activity missing from the manifest throws, so a
        // handler that opens an undeclared screen fails the test.
        shadowOf(TestSupport.app()).checkActivities(true);
    }

    @After public void tearDown() {
        StubServer.stop();
    }

    @Test public void adBuddizLoadsButHasNoAdToShow() throws Exception {
        CustomEventInterstitial handler = interstitial("com.mopub.mobileads.AdBuddizInterstitial");
        // The empty map fills the local-extras slot; the string map built by extras() fills the
        // server-extras slot.
        handler.loadInterstitial(activity, interstitialListener(), new HashMap<String, Object>(),
                extras("appId", "publisher"));
        handler.showInterstitial();
        // Idling lets posted callbacks run; the expected sequence is a successful load, then a
        // SERVER_ERROR failure on show.
        TestSupport.idle(100);
        assertEquals("[loaded, failed SERVER_ERROR]", events.toString());
    }

    @Test public void operaInterstitialLoadsFromPeerAndShowsItsCreative() throws Exception {
        answer("{\"creative\":\"<p>Ad</p>\",\"impression\":[],\"vast\":0}");
        CustomEventInterstitial handler = interstitial("com.pririlix.android.OperaInterstitial");
        handler.loadInterstitial(activity, interstitialListener(), new HashMap<String, Object>(),
                extras("width", "320", "height", "480", "sig", "key"));
        // Returns once one event has arrived, or after 100 rounds of 50 ms idle.
        waitFor(1);
        assertEquals("[loaded]", events.toString());

        handler.showInterstitial();
        // Showing works by starting an activity from the passed one; its intent carries the
        // creative under the "html" extra.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(MraidActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("<p>Ad</p>", shown.getStringExtra("html"));
        // Creating and then destroying MraidActivity from that intent is what makes the handler
        // report shown, then dismissed.
        Robolectric.buildActivity(MraidActivity.class, shown).setup().destroy();
        TestSupport.idle(100);
        assertEquals("[loaded, shown, dismissed]", events.toString());

        answer("{\"creative\":\"<VAST/>\",\"vast\":1}"); // a video the host cannot prepare
        handler.loadInterstitial(activity, interstitialListener(), new HashMap<String, Object>(),
                extras("width", "320", "height", "480", "sig", "key"));
        // Three events are already logged, so waitFor(4) waits for the second "loaded".
        waitFor(4);
        handler.showInterstitial();
        TestSupport.idle(100);
        assertEquals("[loaded, shown, dismissed, loaded, failed VIDEO_CACHE_ERROR]", events.toString());
    }

    @Test public void operaBannerShowsCreativeOrNoFill() throws Exception {
        answer("{\"creative\":\"<p>Banner</p>\"}");
        // Built reflectively, as the host builds it from the class name the ad server gives.
        CustomEventBanner handler =
                (CustomEventBanner) Class.forName("com.pririlix.android.OperaEventBanner").newInstance();
        Map<String, String> extras = extras("width", "320", "height", "50", "sig", "key");
        handler.loadBanner(activity, bannerListener(), new HashMap<String, Object>(), extras);
        waitFor(1);
        assertEquals("[banner]", events.toString());
        assertTrue(banner instanceof MraidView);

        // An empty creative must end as NO_FILL rather than as a blank banner.
        answer("{\"creative\":\"\"}");
        handler.loadBanner(activity, bannerListener(), new HashMap<String, Object>(), extras);
        waitFor(2);
        assertEquals("[banner, failed NO_FILL]", events.toString());
    }

    /** The host makes the handler from the class name the ad server names. */
    private static CustomEventInterstitial interstitial(String name) throws Exception {
        // newInstance() needs a public no-argument constructor; an unknown name throws
        // ClassNotFoundException and fails the test.
        return (CustomEventInterstitial) Class.forName(name).newInstance();
    }

    private void answer(String json) throws Exception {
        // Each call overwrites the same file, so the latest JSON replaces the previous answer
        // before the next load.
        Files.write(new File(peer.getRoot(), "mobile_ad_api_indirect.php").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
        TestSupport.serve(peer.getRoot());
    }

    private void waitFor(int count) {
        // Polls in 50 ms idle steps, at most 100 of them, until count events exist; afterwards it
        // only asserts that some event arrived, so the caller checks the exact list.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            TestSupport.idle(50);
        }
        assertFalse(events.isEmpty());
    }

    /**
     * Arguments alternate key, value; extras("width", "320") gives {width=320}, and an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> extras(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private CustomEventInterstitial.CustomEventInterstitialListener interstitialListener() {
        return new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override public void onInterstitialLoaded() {
                events.add("loaded");
            }

            // The error code prints by enum name, so the list reads for example "failed
            // SERVER_ERROR".
            @Override public void onInterstitialFailed(MoPubErrorCode errorCode) {
                events.add("failed " + errorCode);
            }

            @Override public void onInterstitialShown() {
                events.add("shown");
            }

            @Override public void onInterstitialClicked() {
                events.add("clicked");
            }

            @Override public void onInterstitialDismissed() {
                events.add("dismissed");
            }
        };
    }

    private CustomEventBanner.CustomEventBannerListener bannerListener() {
        return new CustomEventBanner.CustomEventBannerListener() {
            @Override public void onBannerLoaded(View bannerView) {
                banner = bannerView;
                events.add("banner");
            }

            @Override public void onBannerFailed(MoPubErrorCode errorCode) {
                events.add("failed " + errorCode);
            }
        };
    }
}
