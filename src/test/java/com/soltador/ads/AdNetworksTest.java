/*
 * Checks the ad network wrappers and AdManager's choice of network, using the SDK classes
 * available here. Every test builds one activity whose content view is a FrameLayout, so banners
 * land in a known parent. events collects listener callbacks as strings. Where an SDK would call
 * back on its own, the tests invoke the wrapper's listener methods directly. The Amazon
 * interstitial test reads private fields with ReflectionHelpers and swaps in an interstitial whose
 * show succeeds. The mediation test serves a JSON file from a temporary folder, and tearDown stops
 * that server.
 */
package com.soltador.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.soltador.ads.admob.AdMob;
import com.soltador.ads.admob.AdMobKey;
import com.soltador.ads.amazon.AmazonAds;
import com.soltador.ads.enums.AdType;
import com.soltador.ads.offline.OfflineAds;
import com.soltador.common.Platform;
import com.soltador.common.ads.AdMobRewardVideo;
import com.soltador.logomaker.R;
import com.soltador.logomaker.TestSupport;
import com.soltador.stubserver.StubServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad networks behind AdManager and the rewarded video: each loads and shows on its stand-in
 * (Google's own SDK, which cannot reach its servers here and so never answers, Amazon's that never
 * fills, the bundled offline images).
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    /**
     * Only the mediation test writes here; it becomes the served root that AdManager fetches its
     * mediation file from.
     */
    @Rule public TemporaryFolder server = new TemporaryFolder();

    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // Making the container the content view attaches it to the window, so ad views added to it
        // are laid out and can post work.
        activity.setContentView(container);
    }

    @After public void tearDown() {
        StubServer.stop();
    }

    @Test public void rewardVideoIsNotAvailableAndTellsOfFailedLoadAndReward() {
        AdMobRewardVideo video = AdMobRewardVideo.getInstance(activity, "app", "unit");
        video.setListener(new AdMobRewardVideo.AdMobRewardVideoListener() {
            @Override public void onRewarded() {
                events.add("rewarded");
            }

            @Override public void onRewardVideoFailedToLoad() {
                events.add("failed");
            }
        });
        // Half a second of idle gives a load time to answer; nothing arrives, so the video stays
        // unavailable.
        TestSupport.idle(500);
        assertFalse(video.isVideoAvailable());
        video.showRewardedAd();
        // What the SDK calls on its listener when a load fails, and after a watched video.
        video.onRewardedVideoAdFailedToLoad(3);
        // A null reward item is passed; together with the close, the listener must see one
        // "rewarded" after the failure.
        video.onRewarded(null);
        video.onRewardedVideoAdClosed();
        assertEquals("[failed, rewarded]", events.toString());
    }

    @Test public void adMobBannerHidesOnFailedLoadAndInterstitialIsNotAvailable() {
        AdMobKey key = new AdMobKey();
        key.setAdMobAppId("app");
        key.setAdMobBannerKey("banner");
        key.setAdMobInterstitialKey("interstitial");
        AdMob adMob = new AdMob(activity, key);
        // A placeholder child is added first; the count of one after showAd shows that the banner
        // replaces whatever the container held.
        container.addView(new View(activity));
        adMob.showAd(activity, container, AdType.SMALL);
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        // The failed-load callback is invoked directly, and the banner must then become GONE so it
        // takes no space.
        banner.getAdListener().onAdFailedToLoad(3); // as the SDK tells it
        assertEquals(View.GONE, banner.getVisibility());

        adMob.prefetchAds(activity);
        // A null listener is accepted while no interstitial is ready.
        adMob.showInterstitialAdOnReady(activity, null);
        TestSupport.idle(500);
        assertFalse(adMob.isInterstitialAdAvailable());

        adMob.showInterstitialAdOnReady(activity, closed());
        // Calling onAdClosed directly delivers "closed" to the listener passed on the line before.
        adMob.onAdClosed(); // as the SDK tells it when the user closes the ad
        assertEquals("[closed]", events.toString());
    }

    @Test public void amazonBannerRefreshesEachPeriodAndInterstitialGetsNoFill() {
        AmazonAds amazon = new AmazonAds("key");
        amazon.showAd(activity, container, AdType.SMALL);
        View first = container.getChildAt(0);
        assertTrue(first instanceof AdLayout);
        assertEquals(320, first.getLayoutParams().width);
        // Each idle of one DURATION triggers a refresh that puts a new AdLayout in place of the
        // old one; after two periods the container still has exactly one child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AmazonAds.DURATION));
        View second = container.getChildAt(0);
        assertNotSame(first, second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AmazonAds.DURATION));
        assertNotSame(second, container.getChildAt(0));
        assertEquals(1, container.getChildCount());

        amazon.showInterstitialAdOnReady(activity, new OnAdDismissed() {
            @Override public void onClosed() {
                events.add("closed");
            }
        });
        TestSupport.idle(100);
        assertFalse(amazon.isInterstitialAdAvailable());
        // With no fill, the dismissal listener is never called.
        assertTrue(events.isEmpty());
        amazon.destroy();
    }

    @Test public void amazonInterstitialOutlivesBannerRefreshAndIsNotAvailableOnceShown() {
        AmazonAds amazon = new AmazonAds("key");
        amazon.showAd(activity, container, AdType.SMALL);
        amazon.showInterstitialAdOnReady(activity, closed()); // none ready: shown once loaded
        // Private fields are read by name, so renaming interstitialAd or the SDK's listener field
        // breaks this test at run time.
        InterstitialAd interstitial = ReflectionHelpers.getField(amazon, "interstitialAd");
        AdListener sdk = ReflectionHelpers.getField(interstitial, "listener");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AmazonAds.DURATION));
        // The banner refresh has run, yet the interstitial object is the same, so refreshing
        // rebuilds only the banner.
        assertSame(interstitial, ReflectionHelpers.getField(amazon, "interstitialAd"));

        // An ad that fills, in place of the stand-in that never does.
        InterstitialAd filled = new InterstitialAd(activity) {
            @Override public boolean showAd() {
                events.add("shown");
                return true;
            }
        };
        // Installed in the wrapper so its next show call reaches the overriding showAd.
        ReflectionHelpers.setField(amazon, "interstitialAd", filled);
        sdk.onAdLoaded(filled, null); // shown at once
        assertFalse(amazon.isInterstitialAdAvailable());
        sdk.onAdLoaded(filled, null); // the next load waits for a show
        // Two loads produce one "shown": the first load answers the pending show request, and the
        // second stays ready.
        assertTrue(amazon.isInterstitialAdAvailable());
        assertEquals("[shown]", events.toString());
        amazon.destroy();
    }

    @Test public void otherStoresTakeTheMediationChoiceAndShowOfflineImages() throws Exception {
        // Written under mediation/ in the served root; the JSON maps this app's package to 0.
        File mediation = new File(server.getRoot(), "mediation/ad_mediator_android.json");
        mediation.getParentFile().mkdirs();
        Files.write(mediation.toPath(),
                "{\"adMediation\":{\"com.soltador.logomaker\":0}}".getBytes(StandardCharsets.UTF_8));
        TestSupport.serve(server.getRoot());
        // Before init the type reads 1; after init the served 0 is expected, polled for up to 40
        // rounds of 50 ms.
        assertEquals(1, AdManager.getAdType(activity));

        // Initialised for the SAMSUNG platform with empty keys and four bundled images; the banner
        // asserted below is the first image, app_icon.
        AdManager.init(activity, Platform.SAMSUNG.getPlatform(), new AdsKey(), new AdMobKey(), false,
                OfflineAds.createOfflineImages(R.drawable.app_icon, R.drawable.checker_tile,
                        R.drawable.half_price_banner, R.drawable.layers_bg_color_picker));
        for (int i = 0; i < 40 && AdManager.getAdType(activity) != 0; i++) {
            TestSupport.idle(50);
        }
        assertEquals(0, AdManager.getAdType(activity));

        AdManager.showBannerAd(activity, container);
        ImageView banner = (ImageView) container.getChildAt(0);
        // getCreatedFromResId proves the banner drawable was loaded from that exact resource.
        assertEquals(R.drawable.app_icon, shadowOf(banner.getDrawable()).getCreatedFromResId());
        AdManager.onDestroy();
    }

    /**
     * Shared dismissal listener; each call adds one "closed".
     */
    private OnAdDismissed closed() {
        return new OnAdDismissed() {
            @Override public void onClosed() {
                events.add("closed");
            }
        };
    }
}
