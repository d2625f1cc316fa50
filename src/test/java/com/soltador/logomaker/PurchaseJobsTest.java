/*
 * Drives the purchase flows through the app's own screens under Robolectric: opening the shop from
 * MainActivity and buying from its list, restoring purchases when MainActivity starts, and
 * checking installed packages and order ids against blacklists. A paid purchase is simulated by
 * putting a SKU and order id into PlayBillingService.OWNED before the click or start. Results are
 * read from AppConstants flags, saved preferences, view visibility, the latest dialog and the
 * Answers events logged. These static values survive between Robolectric tests, so setUp resets
 * them with freshProcess and tearDown empties OWNED. StoreAdPromoRulesTest reuses the static
 * helpers here.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.soltador.ads.AdManager;
import com.soltador.common.util.SharedPreference;
import com.soltador.common.util.validator.PurchaseValidatorUtil;
import com.soltador.iap.play.billing.PlayBillingService;
import com.soltador.logomaker.dialogs.IapDialog;
import com.soltador.logomaker.util.LogoShare;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Shop, restore on resume and purchase validation, from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    /**
     * Temporary folder holding the files served to the blacklist download in the validation test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before public void setUp() throws Exception {
        freshProcess();
    }

    @After public void tearDown() {
        // Empties the owned entries so a purchase put there by one test is not seen as paid in the
        // next.
        PlayBillingService.OWNED.clear();
    }

    /**
     * Robolectric keeps the app's static fields from test to test; a new process starts without the
     * purchase restore, the fetched item list and the validator of an earlier one.
     */
    static void freshProcess() throws Exception {
        // The private statics are reached by reflection. Clearing the two AppBaseActivity flags
        // makes the next MainActivity start redo the restore and the item fetch, and a null
        // _instance drops the validator held from before.
        setStatic(AppBaseActivity.class, "isRestored", false);
        setStatic(AppBaseActivity.class, "isIAPListDownloaded", false);
        setStatic(PurchaseValidatorUtil.class, "_instance", null);
        // Ads, the pending interstitial and the logged analytics events are reset too, so counts
        // such as those from count() start at zero.
        AdManager.onDestroy();
        AppManager.showInterstitialAd = false;
        Answers.getInstance().clearLoggedEvents();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static MainActivity startMain() {
        // Builds the activity through create, start and resume, then waits so the start-up restore
        // and fetch have run before a test reads their results.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(300);
        return main;
    }

    static IapDialog openShop(MainActivity main) {
        main.findViewById(R.id.shop_icon).performClick();
        TestSupport.idle(300);
        // The shop is taken to be the most recent dialog, so nothing else may open a dialog
        // between the click and this line.
        return (IapDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A key that was never saved reads as false.
     */
    private static boolean pref(String key) {
        return SharedPreference.getBoolean(TestSupport.app(), key, false);
    }

    @Test public void shopListsTheItemsAndAnUnpaidPurchaseUnlocksNothing() {
        TestSupport.install();
        MainActivity main = startMain();
        IapDialog shop = openShop(main);
        ListView list = shop.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getCount()); // ad free, unlock shapes, the 1.99 subscription
        // Row 1 is the shapes unlock, and its title, price and icon are checked on the row view
        // the adapter builds.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(main.getString(R.string.unlock_title), ((TextView) row.findViewById(R.id.packNametxt)).getText().toString());
        assertEquals("$6.99", ((TextView) row.findViewById(R.id.priceTxt)).getText().toString());
        assertEquals(R.drawable.iap_unlock_shapes, shadowOf(
                ((ImageView) row.findViewById(R.id.HintpackIconImg)).getDrawable()).getCreatedFromResId());

        // With no OWNED entry the purchase does not go through: the shop closes, no success alert
        // replaces it, and the flag, the saved preference and the three-item list all stay as they
        // were.
        shadowOf(list).performItemClick(1);
        TestSupport.idle(300);
        assertFalse(shop.isShowing());
        assertSame(shop, ShadowDialog.getLatestDialog()); // cancelled: no success alert
        assertFalse(AppConstants.isShapesUnlocked);
        assertFalse(pref("unlock-shapes"));
        assertEquals(3, AppManager.availableIAPList.size());
    }

    @Test public void paidPurchaseUnlocksSavesHidesAdsAndEmptiesTheShop() {
        TestSupport.install();
        MainActivity main = startMain();
        // Putting the SKU with an order id of the GPA form before the click makes this purchase
        // succeed.
        PlayBillingService.OWNED.put("unlock_shapes", "GPA.1234-5678-9012-34567");
        IapDialog shop = openShop(main);
        shadowOf((ListView) shop.findViewById(R.id.list_view)).performItemClick(1);
        TestSupport.idle(300);

        assertTrue(AppConstants.isShapesUnlocked);
        assertTrue(pref("unlock-shapes"));
        // A successful purchase also hides the banner container and leaves the available list
        // empty, so the reopened shop shows its no-purchase view instead of the list.
        assertEquals(View.GONE, main.findViewById(R.id.adContainer).getVisibility());
        assertTrue(AppManager.availableIAPList.isEmpty());
        shop = openShop(main);
        assertEquals(View.GONE, shop.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.no_purchase_list).getVisibility());
    }

    @Test public void resumeRestoresPurchasesIntoTheFlagsThePremiumGatesRead() throws Exception {
        TestSupport.firstRun();
        SharedPreference.putBoolean(TestSupport.app(), "unlock-shapes", true); // not confirmed by the store
        SharedPreference.putBoolean(TestSupport.app(), "ad-free", true);
        // Both preferences are saved as true but OWNED is empty, so the start-up restore clears
        // the flags and the preferences, and ads get initialized.
        MainActivity main = startMain();
        assertFalse(AppConstants.isShapesUnlocked || AppConstants.isAdFree || AppConstants.isSubscribed);
        assertFalse(pref("unlock-shapes") || pref("ad-free"));
        assertTrue(AdManager.isInitialized());

        // Checks that the premium gates read the restored flags: the image picker still shows its
        // ad container, and picking a premium item prompts to buy.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent(main, EditActivity.class).putExtra("IS_FIREBASE", false)).setup().get();
        edit.onCategoryClick(null, 0);
        TestSupport.idle(500);
        Fragment picker = edit.getSupportFragmentManager().findFragmentByTag("ImageList");
        assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.adContainer).getVisibility());
        ViewPager pager = picker.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1); // Premium
        TestSupport.idle(300);
        // The grid on the premium page has no children until it is measured and laid out, so a
        // size is forced before its first item is clicked.
        RecyclerView grid = (RecyclerView) pager.getChildAt(1);
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 470);
        grid.getChildAt(0).performClick();
        TestSupport.idle(300);
        // Confirming the buy prompt opens the shop.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof IapDialog);

        AppManager.setSharedData(new LogoShare("logo.png", "logo.zip", "someone", true));
        LogoViewShareActivity shared = Robolectric.buildActivity(LogoViewShareActivity.class).setup().get();
        // On the share screen, downloading a premium logo opens the PremiumDialog, whose positive
        // button also leads to the shop.
        shared.findViewById(R.id.shared_download_btn).performClick();
        TestSupport.idle(300);
        DialogFragment premium =
                (DialogFragment) shared.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        ((AlertDialog) premium.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof IapDialog);

        freshProcess(); // a later start, after subscribing on another device
        // After the reset, owning the monthly SKU at start-up sets the subscription flag, saves
        // its preference and hides the banner.
        PlayBillingService.OWNED.put("monthly_subscription_1_99", "GPA.1234-5678-9012-34568");
        main = startMain();
        assertTrue(AppConstants.isSubscribed);
        assertTrue(pref("monthly-subscription"));
        assertEquals(View.GONE, main.findViewById(R.id.adContainer).getVisibility());
    }

    @Test public void validationReadsBothBlacklistsAndABadOrderIdShowsThePiracyDialog()
            throws Exception {
        // The served blacklist is placed under validation/ in a temporary folder that
        // TestSupport.serve exposes, and only this served copy names com.example.served.patcher.
        File root = tmp.newFolder();
        File served = new File(root, "validation/BlackList_V1.0.json");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(),
                "{\"blacklistPackageName\":[\"com.example.served.patcher\"]}".getBytes(StandardCharsets.UTF_8));
        TestSupport.serve(root);
        TestSupport.install();
        installPackage("org.example.unlocker"); // named by the bundled list

        // The first start logs one CERT_FAILED event and one LP_FOUND event, the latter for the
        // package named by the bundled list.
        startMain();
        assertEquals(1, count("CERT_FAILED"));
        assertEquals(1, count("LP_FOUND"));
        File cached = new File(TestSupport.app().getFilesDir(), "BlackList_V1.0.json");
        // Waits up to 50 x 100 = 5000 ms for the cached copy in the files folder to contain the
        // served list. The file has to exist already, since readAllBytes throws if it does not.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(cached.toPath())).contains("served"); i++) {
            TestSupport.idle(100);
        }
        // With the bundled-list package removed and the served-list one installed, a second
        // LP_FOUND can only come from the cached served list.
        shadowOf(TestSupport.app().getPackageManager()).removePackage("org.example.unlocker");
        installPackage("com.example.served.patcher");
        MainActivity main = startMain();
        assertEquals(2, count("LP_FOUND"));

        // An order id without the GPA prefix: after the purchase the app shows a PiracyDialog that
        // cannot be cancelled and logs one GPA_MISMATCH event.
        PlayBillingService.OWNED.put("unlock_shapes", "1299-5678-9012-34567");
        IapDialog shop = openShop(main);
        shadowOf((ListView) shop.findViewById(R.id.list_view)).performItemClick(1);
        TestSupport.idle(3000);
        DialogFragment piracy =
                (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PiracyDialog");
        assertNotNull(piracy);
        assertTrue(piracy.getDialog().isShowing());
        assertFalse(piracy.isCancelable());
        assertEquals(1, count("GPA_MISMATCH"));
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager so the blacklist check finds
     * the package installed.
     */
    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(info);
    }

    /**
     * Counts the logged Answers events whose "Type" attribute equals the given value.
     */
    private static int count(String type) {
        int n = 0;
        for (AnswersEvent event : Answers.getInstance().getLoggedEvents()) {
            if (type.equals(event.getAttributes().get("Type"))) {
                n++;
            }
        }
        return n;
    }
}
