/*
 * Checks three separate pieces against real Android objects under Robolectric. The first is the
 * Samsung store path of IAPManager, which reports through a listener. The second is
 * UndoRedoManager converting a stored action history to fit a different board, and the third is
 * SectionsPagerAdapter building its four pages from a saved logo on disk. Store and pager
 * callbacks are written as short strings into one shared events list, so each test asserts on the
 * order and text of what was reported. UndoRedoManager is a singleton, so the history test sets
 * its scale, offset and source flag before parsing and puts the flag back at the end.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.amazon.device.iap.model.UserDataResponse;
import com.soltador.iap.CommonIAPListener;
import com.soltador.iap.IAPManager;
import com.soltador.iap.enums.AppStoreMode;
import com.soltador.iap.enums.AppStoreType;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.play.util.IabResult;
import com.soltador.iap.vo.AvailableItem;
import com.soltador.iap.vo.PurchaseItem;
import com.soltador.iap.vo.PurchasedItem;
import com.soltador.logomaker.adapters.SectionsPagerAdapter;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.CommunityTabFragment;
import com.soltador.logomaker.fragments.FragmentsListener;
import com.soltador.logomaker.fragments.GalleryFragment;
import com.soltador.logomaker.fragments.SharedGalleryFragment;
import com.soltador.logomaker.util.UndoRedoManager;
import com.soltador.logomaker.vo.ActionVO;
import com.soltador.logomaker.vo.LogoVO;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Samsung store, the history converter for shared logos, and the four-tab pager. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionPiecesTest {
    /**
     * Filled both by the store Recorder and by the pager's listener; JUnit builds a new test
     * object for each method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Test public void samsungStoreAnswersUnpaidThroughTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IAPManager iap = IAPManager.getInstance();
        // The Samsung store is picked here, and the next three calls go to the store this init set
        // up, with their answers reaching the Recorder below.
        iap.initStore(activity, AppStoreType.SAMSUNG_STORE, "key", AppStoreMode.LIVE, new Recorder());
        iap.getAvailableItems(AppConstants.getAllItems());
        iap.purchase(AppConstants.IAP_AD_FREE, AppConstants.GROUP_ID);
        iap.getPurchasedItems();
        // The events are read only after this wait, so the check sees every callback the three
        // calls produced.
        TestSupport.idle(100);
        // Events come in call order: the item list arrives with zero Samsung items, the purchase
        // is cancelled with that message instead of succeeding, and the owned query reports ad
        // free as not bought. No "setup" entry appears, unlike the Play store answer checked in
        // StoreAdPromoRulesTest.
        assertEquals("[list SUCCESSFUL 0, canceled Payment canceled., owned SUCCESSFUL false]",
                events.toString());
    }

    @Test public void historyFromIosIsScaledAndOffsetToThisBoard() throws Exception {
        UndoRedoManager manager = UndoRedoManager.getInstance();
        // Clears any board left by an earlier test, then fixes scale 2 and offset (10, 20) so
        // every expected number below can be worked by hand.
        manager.setLogoPlane(null);
        manager.setScale(2f);
        manager.setOffset(10, 20);
        // With the iOS flag off the create action passes through untouched, so x stays 150.
        manager.isFromIOS(false);
        String create = "{\"a\":\"create\",\"id\":\"v1\",\"nv\":{\"type\":\"shape\",\"x\":150,\"y\":150,\"zoom\":25}}";
        assertEquals(150, ((JSONObject) manager.parse(action(create)).newValue).getInt("x"));

        manager.isFromIOS(true);
        // The same action parsed again, now converted: zoom 25 comes back as about 90.9.
        JSONObject shape = (JSONObject) manager.parse(action(create)).newValue;
        assertEquals(90.9, shape.getDouble("zoom"), 0.01);
        // Centre to top-left: 150 * 2 - (512 * 90 / 100) / 2 + offset.
        assertEquals(80, shape.getDouble("x"), 0.01);
        // The expected 80 and 90 hold when each division in the formula above drops its fraction:
        // 512 * 90 / 100 = 460, halved 230, so x = 300 - 230 + 10 and y = 300 - 230 + 20.
        assertEquals(90, shape.getDouble("y"), 0.01);
        // A move has no size term, so each coordinate is only scaled then offset: new (10, 20)
        // becomes (10 * 2 + 10, 20 * 2 + 20) = (30, 60).
        ActionVO move = manager.parse(action(
                "{\"a\":\"move\",\"id\":\"v1\",\"nv\":{\"x\":10,\"y\":20},\"ov\":{\"x\":0,\"y\":0}}"));
        assertEquals(30, ((JSONObject) move.newValue).getDouble("x"), 0.01);
        assertEquals(60, ((JSONObject) move.newValue).getDouble("y"), 0.01);
        // The old value is converted too: y 0 becomes 0 * 2 + 20 = 20.
        assertEquals(20, ((JSONObject) move.oldValue).getDouble("y"), 0.01);
        // A text create keeps its stored position even with the iOS flag on, so x stays 7.
        JSONObject text = (JSONObject) manager.parse(action(
                "{\"a\":\"create\",\"id\":\"t1\",\"nv\":{\"type\":\"text\",\"x\":7,\"y\":7}}")).newValue;
        assertEquals(7, text.getInt("x"));
        // Resets the singleton's flag so tests that run later parse without conversion.
        manager.isFromIOS(false);
    }

    @Test public void pagerGivesSavedSharedCommunityAndDownloadedPages() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A JSON file and a 4x4 PNG with the same base name go into the saved-logos folder before
        // the adapter is built, so the Saved page has one logo to find.
        File saved = AppManager.getSavedFileLocation(activity);
        Files.write(new File(saved, "mine.json").toPath(),
                "{\"title\":\"Mine\",\"isTransperant\":false}".getBytes(StandardCharsets.UTF_8));
        try (FileOutputStream out = new FileOutputStream(new File(saved, "mine.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(activity,
                activity.getSupportFragmentManager(), new FragmentsListener() {
                    @Override public void onLogoSelected(LogoVO vo, View v) {
                        events.add("selected " + vo.title);
                    }

                    @Override public void onItemCountChanged(FragmentType type, int size) {
                        events.add(type + " " + size);
                    }
                });
        // The pager needs an id and must be the content view so the fragment manager has a
        // container to place its pages in.
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        TestSupport.idle(200);
        // Moving to the last page makes the pager create that page, so its fragment gets a view
        // and reports its count.
        pager.setCurrentItem(3);
        TestSupport.idle(200);

        assertEquals(4, adapter.getCount());
        assertEquals("Saved", adapter.getPageTitle(0));
        assertTrue(adapter.getItem(1) instanceof SharedGalleryFragment);
        assertTrue(adapter.getItem(2) instanceof CommunityTabFragment);
        assertTrue(adapter.getItem(3) instanceof GalleryFragment);
        // Listener messages read "<type> <size>": GALLERY 1 comes from the logo written above, and
        // DOWNLOADED 0 from the last page with nothing downloaded.
        assertTrue(events.toString(), events.contains("GALLERY 1"));
        assertTrue(events.toString(), events.contains("DOWNLOADED 0"));
        // A fragment that was never added has no view, so this holds only when getItem(3) returns
        // the page the pager actually shows.
        assertFalse(adapter.getItem(3).getView() == null);
    }

    /**
     * Wraps a JSON string as an ActionVO ready for UndoRedoManager.parse.
     */
    private static ActionVO action(String json) throws Exception {
        return new ActionVO(new JSONObject(json));
    }

    /**
     * Inner rather than static so it can append to the test's events list; each callback records a
     * short tag, and the list and owned callbacks add a count or a yes/no read from the answer.
     */
    private class Recorder implements CommonIAPListener {
        @Override public void onUserDataResponse(UserDataResponse userDataResponse) {
            events.add("user");
        }

        @Override public void OnIabSetupFinished(IabResult result) {
            events.add("setup");
        }

        @Override public void onIAPListPresent(Response response, AvailableItem availableItem) {
            // Counts the Samsung items that match the app's offer list; the test expects 0.
            events.add("list " + response + " "
                    + availableItem.getSamsungResponse(AppConstants.getAllItems(), true).size());
        }

        @Override public void onPurchaseSuccess(Response response, ProductType type, PurchaseItem item) {
            events.add("bought " + response);
        }

        @Override public void onPurchsedListPresent(Response response, PurchasedItem purchasedItem) {
            events.add("owned " + response + " " + purchasedItem.hasPurchased(AppConstants.IAP_AD_FREE));
        }

        @Override public void onPurchaseCanceled(String message) {
            events.add("canceled " + message);
        }

        @Override public void onError(Operation operation, Response response, String message) {
            events.add("error " + operation + " " + response);
        }
    }
}
