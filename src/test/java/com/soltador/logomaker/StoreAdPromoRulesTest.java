/*
 * States the rules that the store, ad and promotion code depends on, each checked in isolation or
 * through a short app start. IAPItem equality is checked to go by SKU alone. Each AppStoreType is
 * checked to route a purchase to its own store, with the answers recorded through the Calls
 * listener, and each Platform to place its own banner view. The interstitial counter and the
 * launch promotion are checked across screens, with storage permission denied and with broken
 * feeds. Static app state is reset before every test through PurchaseJobsTest.freshProcess, and
 * the promotion cases reuse AdsAnalyticsPromoTest helpers to serve a feed and count launches.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.android.gms.ads.AdView;
import com.soltador.ads.AdManager;
import com.soltador.ads.AdsKey;
import com.soltador.ads.admob.AdMobKey;
import com.soltador.ads.offline.OfflineAds;
import com.soltador.common.Platform;
import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.iap.CommonIAPListener;
import com.soltador.iap.IAPManager;
import com.soltador.iap.enums.AppStoreMode;
import com.soltador.iap.enums.AppStoreType;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.play.util.IabResult;
import com.soltador.iap.sku.IAPItem;
import com.soltador.iap.vo.AvailableItem;
import com.soltador.iap.vo.PurchaseItem;
import com.soltador.iap.vo.PurchasedItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The rules the store, ad and promotion jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreAdPromoRulesTest {
    /**
     * Each promotion test serves its feed from a new folder here.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before public void setUp() throws Exception {
        PurchaseJobsTest.freshProcess();
    }

    @Test public void itemsMatchBySkuLikeTheStoreCallbacksCompareThem() {
        // Same SKU as the shapes unlock but a different type and other remaining fields; equality
        // and hash still match, and a bare SKU string compares equal too.
        IAPItem same = new IAPItem("unlock_shapes", ProductType.SUBSCRIPTION, "Other", null, 0);
        assertEquals(AppConstants.IAP_UNLOCK_SHAPES, same);
        assertEquals(AppConstants.IAP_UNLOCK_SHAPES.hashCode(), same.hashCode());
        assertTrue(AppConstants.IAP_UNLOCK_SHAPES.equals("unlock_shapes"));
        assertFalse(AppConstants.IAP_UNLOCK_SHAPES.equals("unlock_shapes_3_49"));
        assertFalse(AppConstants.IAP_UNLOCK_SHAPES.equals(AppConstants.IAP_UNLOCK_SHAPES_3_49));
        ArrayList<IAPItem> offered = AppConstants.getAllItems();
        // The list's remove and contains go through equals, so an item built elsewhere takes the
        // offered entry out.
        assertTrue(offered.remove(same));
        assertFalse(offered.contains(AppConstants.IAP_UNLOCK_SHAPES));
    }

    @Test public void eachStoreTypeGetsItsStoreAndAnUnpaidPurchaseIsCancelledOrFails() {
        // An unpaid purchase never succeeds: Play sends setup and then the cancel, Samsung sends
        // only the cancel, and Amazon sends an error from the PURCHASE operation.
        assertEquals("[setup, cancelled]", buyWith(AppStoreType.PLAY_STORE));
        assertEquals("[cancelled]", buyWith(AppStoreType.SAMSUNG_STORE));
        assertEquals("[error PURCHASE FAILED]", buyWith(AppStoreType.AMAZON_STORE)); // no store here
    }

    /**
     * Each call gets a new activity and listener and reads the string after idling, so it holds
     * every answer given to that one purchase.
     */
    private static String buyWith(AppStoreType type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calls calls = new Calls();
        IAPManager.getInstance().initStore(activity, type, "key", AppStoreMode.LIVE, calls);
        IAPManager.getInstance().purchase(AppConstants.IAP_UNLOCK_SHAPES, AppConstants.GROUP_ID);
        TestSupport.idle(100);
        return calls.toString();
    }

    @Test public void eachPlatformGetsItsAdNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsKey adsKey = new AdsKey();
        adsKey.setAmazonAdKey("amazon-key");
        AdMobKey adMobKey = new AdMobKey();
        adMobKey.setAdMobAppId("app-id");
        adMobKey.setAdMobBannerKey("banner-key");
        OfflineAds.OfflineImages images = new OfflineAds.OfflineImages();
        // All four offline banner sizes use the app icon.
        images.ad_320x50 = images.ad_600x90 = images.ad_1024x50 = images.ad_300x250 = R.drawable.app_icon;
        FrameLayout banner = new FrameLayout(activity);
        Class<?>[] expected = {AdView.class, AdLayout.class, ImageView.class};
        Platform[] platforms = {Platform.GOOGLE_PLAY, Platform.AMAZON, Platform.OTHERS};
        for (int i = 0; i < platforms.length; i++) {
            // The same banner is reused, and each check reads child 0, so it depends on the
            // previous pass's onDestroy having taken the last banner out; the final count shows
            // this for the offline one.
            AdManager.init(activity, platforms[i].getPlatform(), adsKey, adMobKey, false, images);
            AdManager.showBannerAd(activity, banner);
            assertEquals(platforms[i].name(), expected[i], banner.getChildAt(0).getClass());
            AdManager.onDestroy();
        }
        assertEquals(0, banner.getChildCount()); // the offline ad leaves with the screen
    }

    @Test public void interstitialCountAfterSavesOutlivesTheScreenAndPromoCountsOnlyWithStorage()
            throws Exception {
        TestSupport.install();
        AppManager.showInterstitialAd = true; // a save is pending
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // A pause and resume on the same screen keeps the pending interstitial.
        first.pause().resume();
        assertTrue(AppManager.showInterstitialAd);
        first.pause().stop().destroy();
        // Starting a new MainActivity clears the flag, and the saved count after save reads 0
        // rather than the default -1.
        PurchaseJobsTest.startMain();
        assertFalse(AppManager.showInterstitialAd); // third return, on a new screen
        assertEquals(0, SharedPreference.getInt(TestSupport.app(), "ad_count_after_save", -1));

        // The feed lists one target, and launchWithCount(9) makes this start the tenth launch,
        // which shows nothing and raises the count to 10.
        AdsAnalyticsPromoTest.servePromo(tmp.newFolder(), "<CrossPromo baseurl=\"%spromo\">"
                + "<launch isRandomized=\"1\"><target name=\"Photo Editor\" package=\"com.example.photo\""
                + " order=\"1\"><props type=\"small\" imageMaxRange=\"1\" imagePattern=\"images/photo_#.png\""
                + " url=\"market://details?id=com.example.photo\"/></target></launch></CrossPromo>");
        assertNull(AdsAnalyticsPromoTest.launchWithCount(9)); // the tenth launch
        assertEquals(10, AdsAnalyticsPromoTest.launchCount());
        // With storage read and write denied, a further start leaves the count at 10.
        org.robolectric.Shadows.shadowOf(TestSupport.app()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PurchaseJobsTest.startMain();
        assertEquals(10, AdsAnalyticsPromoTest.launchCount());
    }

    @Test public void aPromoFeedThatFailsToParseShowsNothing() throws Exception {
        // A feed cut off in the middle of a tag cannot be parsed, so nothing is shown and the
        // count stays 0.
        AdsAnalyticsPromoTest.servePromo(tmp.newFolder(),
                "<CrossPromo baseurl=\"%spromo\"><launch isRandomized=\"0\"><target name=\"Photo");
        assertNull(AdsAnalyticsPromoTest.launchWithCount(10));
        assertEquals(0, AdsAnalyticsPromoTest.launchCount());
    }

    @Test public void aPromoFeedLackingAnAttributeIsReportedNotAvailable() throws Exception {
        Logger.init("LogoMaker", true, false); // the promotion only logs a feed it cannot have
        try {
            // The target has no props element with its image and url attributes, so the promotion
            // logs "Promotion feed not available" under the CrossPromo tag.
            AdsAnalyticsPromoTest.servePromo(tmp.newFolder(), "<CrossPromo baseurl=\"%spromo\"><launch>"
                    + "<target name=\"Photo Editor\" package=\"com.example.photo\" order=\"1\"/></launch></CrossPromo>");
            assertNull(AdsAnalyticsPromoTest.launchWithCount(10));
            List<String> logged = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrossPromo")) {
                logged.add(item.msg);
            }
            assertTrue(logged.toString(), logged.toString().contains("Promotion feed not available"));
        } finally {
            // Logging is switched back off even when an assertion above fails.
            Logger.init("LogoMaker", false, false);
        }
    }

    /** Records the store's answers in order. */
    private static class Calls implements CommonIAPListener {
        /**
         * Holds the answers in arrival order, and toString returns this list, which is what
         * buyWith gives back.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onUserDataResponse(UserDataResponse userDataResponse) {
            calls.add("user");
        }

        @Override public void OnIabSetupFinished(IabResult result) {
            calls.add("setup");
        }

        @Override public void onIAPListPresent(Response response, AvailableItem availableItem) {
            calls.add("list");
        }

        @Override public void onPurchaseSuccess(Response response, ProductType type, PurchaseItem item) {
            calls.add("bought " + response);
        }

        @Override public void onPurchsedListPresent(Response response, PurchasedItem purchasedItem) {
            calls.add("owned");
        }

        @Override public void onPurchaseCanceled(String message) {
            calls.add("cancelled");
        }

        @Override public void onError(Operation operation, Response response, String message) {
            calls.add("error " + operation + " " + response);
        }

        @Override public String toString() {
            return calls.toString();
        }
    }
}
