/*
 * Drives the main screen, the viewers and the shared-logo screen under Robolectric, and checks
 * results by reading and rewriting the store JSON directly as well as through the views. setUp
 * waits for the first-run work, signs out and calls newProcess, which clears static lists, caches
 * and the like memory by reflection; tests that simulate a restart call it again. Records come
 * from seed and record, whose downloads argument also sets the image name and a timeStamp of 1000
 * plus downloads. Screens are built from the intents captured by open, and dropPiracyScreen drains
 * the unrelated starts.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.soltador.common.util.SharedPreference;
import com.soltador.logomaker.adapters.PublicLogoAdapter;
import com.soltador.logomaker.components.LogoPlane;
import com.soltador.logomaker.dialogs.LogoViewDialog;
import com.soltador.logomaker.dialogs.PremiumDialog;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.LogoViewFragment;
import com.soltador.logomaker.fragments.SharedLogoViewFragment;
import com.soltador.logomaker.util.CacheUtil;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.vo.LogoVO;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Community sharing on the local store (database.json and storage/ under files/firebase): publish
 * from the viewer, unshare, the Community, Shared and widget lists, a shared logo's screen and its
 * download into the editor. Approval is the server's, so the tests seed approved records.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Holds files served over the local server and loose files such as a history JSON; JUnit
     * deletes it after each test.
     */
    @Rule public TemporaryFolder server = new TemporaryFolder();
    /**
     * The intent from firstRun, reused so that every main() builds MainActivity the same way.
     */
    private Intent mainIntent;
    /**
     * The controller from the latest main(), kept so a test can pause and resume that activity to
     * make it refresh.
     */
    private ActivityController<MainActivity> mainController;

    @Before public void setUp() throws Exception {
        mainIntent = TestSupport.firstRun();
        // Waits up to ten seconds (100 tries of 100 ms) for the first-run repaint flag, so a test
        // does not race that background work.
        for (int i = 0; i < 100 && !SharedPreference.getBoolean(TestSupport.app(),
                "REPAINT_FINISHED_FROM_V_24", false); i++) {
            TestSupport.idle(100);
        }
        // Each test starts signed out; a test that needs a user signs in through the login dialog
        // or with signInAnonymously.
        FirebaseAuth.getInstance().signOut();
        // Clears the state that a previous test in the same JVM left in statics.
        newProcess();
    }

    @Test public void shareFromViewerSignsInPublishesThenSharingAgainUpdatesTheRecord()
            throws Exception {
        AppManager.setData(savedLogo("mine"));
        LogoViewActivity viewer = viewer(FragmentType.GALLERY);
        // Share is tapped while signed out, so the step after it looks up the login dialog by the
        // tag dialog.
        viewer.findViewById(R.id.logo_btn_share).performClick();
        TestSupport.idle(200);
        DialogFragment login =
                (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("dialog");
        login.getDialog().findViewById(R.id.login_btn_sign_in).performClick();
        TestSupport.idle(500);
        // The login dialog is expected to be gone once sign-in and publishing have finished.
        assertFalse(login.isAdded());
        assertEquals("Logo shared successfully!", ShadowToast.getTextOfLatestToast());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        JSONObject logos = store().getJSONObject("logos");
        // The store held no logos before this share, so the first key is the one just published.
        String key = logos.keys().next();
        JSONObject record = logos.getJSONObject(key);
        assertEquals(uid, record.getString("uuid"));
        assertFalse(record.getBoolean("isPremium"));
        // The image and the zip go under storage/images and storage/zips. The zip holds exactly
        // the saved data file and the history file named after the logo.
        assertTrue(firebase("storage/images/" + record.getString("imageFile")).isFile());
        assertEquals(new HashSet<>(Arrays.asList("mine.json", "mine_undoredo.json")),
                zipEntries(firebase("storage/zips/" + record.getString("zipFile"))));
        // An anonymous sign-in is expected to produce a user record named Guest.
        assertEquals("Guest", store().getJSONObject("users").getJSONObject(uid).get("username"));

        // Sharing the same logo again from a fresh viewer must update the record, not add one:
        // there is still one record, under the same key.
        viewer(FragmentType.GALLERY).findViewById(R.id.logo_btn_share).performClick();
        TestSupport.idle(500);
        logos = store().getJSONObject("logos");
        assertEquals(1, logos.length());
        assertTrue(logos.has(key));
    }

    @Test public void editorShareSignsInAndTheSharedTabOpensTheLogo() throws Exception {
        EditActivity edit = EditorJobsTest.openEditor();
        EditorJobsTest.addText(edit, "ACME");
        edit.findViewById(R.id.action_save).performClick();
        TestSupport.idle(100);
        // The save dialog is tagged Save; ticking share public makes the save publish as well,
        // which leads to the login dialog.
        Dialog save = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("Save"))
                .getDialog();
        ((EditText) save.findViewById(R.id.save_name_text)).setText("acme");
        save.findViewById(R.id.save_share_public).performClick();
        save.findViewById(R.id.save_btn_save).performClick();
        TestSupport.idle(600);
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .findViewById(R.id.login_btn_sign_in).performClick();
        TestSupport.idle(500);
        assertEquals("Logo shared successfully!", ShadowToast.getTextOfLatestToast());
        // After a shared save the editor finishes.
        assertTrue(edit.isFinishing());
        JSONObject db = store();
        JSONObject logos = db.getJSONObject("logos");
        logos.getJSONObject(logos.keys().next()).put("approved", true); // as the server approves it
        // Writing the approval back means the next list read sees an approved record.
        write(firebase("database.json"), db.toString());

        MainActivity main = main();
        // Tab 1 is the Shared list of the signed-in user's logos.
        tab(main, R.id.tab_layout, 1);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        LogoViewActivity viewer = (LogoViewActivity) open(main, list, 0);
        // An own shared logo opens in LogoViewActivity with the unshare button visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.logo_unshare_btn).getVisibility());
    }

    @Test public void unshareFromSharedTabRemovesRecordAndKeepsTheLocalLogo() throws Exception {
        LogoVO local = seedOwnSharedLogo();
        MainActivity main = main();
        tab(main, R.id.tab_layout, 1);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // seedOwnSharedLogo stores only -S1, owned by the signed-in user.
        assertEquals(Arrays.asList("-S1"), keys(list));
        LogoViewActivity viewer = (LogoViewActivity) open(main, list, 0);
        viewer.findViewById(R.id.logo_unshare_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        TestSupport.idle(300);
        // Removing the only record leaves the store with no logos object at all.
        assertFalse(store().has("logos"));
        // Unsharing deletes only the store record; the local JSON and PNG stay on disk.
        assertTrue(new File(local.dataPath).exists());
        assertTrue(new File(local.iconPath).exists());
        // Pausing and resuming the main activity makes the Shared list read again, and it is now
        // empty.
        mainController.pause().resume();
        assertEquals(new ArrayList<String>(), keys(list));
    }

    /**
     * The sw600dp qualifier selects the tablet layout, where a tap shows the viewer as a dialog
     * tagged ViewLogo instead of starting an activity.
     */
    @Test @Config(qualifiers = "sw600dp")
    public void unshareInTabletDialogRemovesRecordAndKeepsTheLocalLogo() throws Exception {
        LogoVO local = seedOwnSharedLogo();
        MainActivity main = main();
        tab(main, R.id.tab_layout, 1);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle(500);
        DialogFragment viewer =
                (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ViewLogo");
        viewer.getDialog().findViewById(R.id.logo_unshare_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        TestSupport.idle(300);
        assertFalse(store().has("logos"));
        assertTrue(new File(local.dataPath).exists());
        assertTrue(new File(local.iconPath).exists());
        // No pause and resume is needed here: the list is expected to be empty straight after the
        // dialog unshares.
        assertEquals(new ArrayList<String>(), keys(list));
    }

    @Test @Config(qualifiers = "sw600dp")
    public void unshareInTabletDialogReportsOneDelete() throws Exception {
        seedOwnSharedLogo();
        MainActivity main = main();
        tab(main, R.id.tab_layout, 1);
        ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        TestSupport.idle(500);
        LogoViewDialog viewer =
                (LogoViewDialog) main.getSupportFragmentManager().findFragmentByTag("ViewLogo");
        List<String> told = new ArrayList<>();
        // Replaces the dialog's listener with one that records each callback, so the test can
        // count them.
        viewer.setLogoViewListener(new LogoViewFragment.LogoViewListener() {
            @Override public void onEditClicked() {
            }

            @Override public void onDeleteClicked() {
                told.add("delete");
            }

            @Override public void onCloseClicked() {
            }
        });
        viewer.getDialog().findViewById(R.id.logo_unshare_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        TestSupport.idle(300);
        // Exactly one delete callback is expected for one unshare.
        assertEquals(Arrays.asList("delete"), told);
    }

    @Test public void communityListsApprovedLogosFreeThenPremiumNewestAndMostDownloadedFirst()
            throws Exception {
        seedCommunity();
        MainActivity main = main();
        // The community strip on the main screen is expected to hold four items for these seeded
        // records.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.community_logo_container)).getChildCount());
        // Tab 2 is Community, which opens on its first sub-tab.
        tab(main, R.id.tab_layout, 2);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Free logos come before premium ones, and the free order matches key descending (-K6,
        // -K5, -K3, -K1) rather than timeStamp, since -K5 has the highest free timeStamp, 1007,
        // yet comes second. -K4 is unapproved and absent.
        assertEquals(Arrays.asList("-K6", "-K5", "-K3", "-K1", "-K2"), keys(list));
        // Sections start on a row of the three-column grid: Free at 0, Premium after two spacers.
        PublicLogoAdapter adapter = (PublicLogoAdapter) list.getAdapter();
        // The four free items take indices 0 to 3, and spacers at 4 and 5 complete the second row
        // of three, so the premium header lands at 6.
        assertEquals(Arrays.asList(0, 6), Arrays.asList(adapter.getHeaderArray()));
        // Index 6 holds -K2, the only approved premium record.
        assertEquals("-K2", adapter.getItem(6).key);
        // Users are joined by uuid: -K6 belongs to ann, whose username is Ann.
        assertEquals("Ann", adapter.getItem(0).user.username);
        tab(main, R.id.tab_layout_community_tab, 1);
        // The second sub-tab orders free logos by downloadCount (7, 5, 2, 1), then puts premium
        // -K2 last despite its 9.
        assertEquals(Arrays.asList("-K5", "-K1", "-K6", "-K3", "-K2"),
                keys(main.findViewById(R.id.recycler_view)));
    }

    @Test public void onlyPremiumLogosMakeOneSectionThatHoldsEveryItem() throws Exception {
        seed(new JSONObject().put("-P1", record("bob", true, true, 4))
                .put("-P2", record("ann", true, true, 3)));
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        PublicLogoAdapter adapter =
                (PublicLogoAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        // With no free logos there is a single header, at 0.
        assertEquals(Arrays.asList(0), Arrays.asList(adapter.getHeaderArray()));
        // Position 1 maps to header 0, so the one section covers every item.
        assertEquals(0, adapter.getHeaderId(1));
    }

    @Test public void sharedLogoShowsAuthorAndCountsAddsAViewLikesAndPicksAuthorsOtherLogo()
            throws Exception {
        seedCommunity();
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        // Position 0 is -K6, owned by Ann and seeded with 2 likes, 3 views and 2 downloads.
        Activity screen = open(main, main.findViewById(R.id.recycler_view), 0);
        assertEquals(LogoViewShareActivity.class, screen.getClass());
        assertEquals("Ann", text(screen, R.id.author_name));
        // Glide cross-fades from the placeholder into the stored image once it has loaded.
        assertTrue(((ImageView) screen.findViewById(R.id.shared_imageview)).getDrawable()
                instanceof TransitionDrawable);
        // Opening the screen counted one view, so the count goes from 3 to 4 both on screen and in
        // the store.
        assertEquals("4 views", text(screen, R.id.view_count));
        assertEquals("2 downloads", text(screen, R.id.text_downloads));
        assertEquals(4, logo("-K6").getInt("viewCount"));
        View like = screen.findViewById(R.id.shared_like_btn_cnt);
        // The first like raises the likes from 2 to 3 and selects the button; the second tap takes
        // the like back.
        like.performClick();
        // 1.5 seconds lets the like's animation and the store write both finish.
        TestSupport.idle(1500);
        assertEquals(3, logo("-K6").getInt("likes"));
        assertEquals("3 likes", text(screen, R.id.text_likes));
        assertTrue(screen.findViewById(R.id.shared_like_btn).isSelected());
        like.performClick();
        TestSupport.idle(1500);
        assertEquals(2, logo("-K6").getInt("likes"));
        assertEquals("2 likes", text(screen, R.id.text_likes));
        RecyclerView strip = screen.findViewById(R.id.recycler_view);
        assertEquals(3, strip.getAdapter().getItemCount()); // Ann's approved logos
        // Position 1 of the strip opens another of Ann's logos, -K3. Its view count goes from 3 to
        // 4, and the downloads text switches to its single download, in the singular form.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idle(300);
        assertEquals(4, logo("-K3").getInt("viewCount"));
        assertEquals("1 download", text(screen, R.id.text_downloads));
    }

    @Test public void leavingASharedLogoRightAfterALikeKeepsTheLike() throws Exception {
        seedCommunity();
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        ActivityController<LogoViewShareActivity> screen = Robolectric.buildActivity(
                LogoViewShareActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestSupport.idle(500);
        screen.get().findViewById(R.id.shared_like_btn_cnt).performClick();
        screen.pause().stop().destroy(); // before the like's animation has ended
        TestSupport.idle(1500);
        // The like still reaches the store after destroy: likes go from 2 to 3.
        assertEquals(3, logo("-K6").getInt("likes"));
    }

    @Test public void downloadFetchesLogoAndMissingShapesThenOpensItRescaledInTheEditor()
            throws Exception {
        // The content server has one missing shape as a pack asset, the other as an older image.
        writePng(new File(server.getRoot(), "content/assets/badges/Badges_Star_1_free.png"));
        writePng(new File(server.getRoot(), "content/images/badges/Badges_Ring_2_free.png"));
        // Serving the root lets the download fetch both missing badge images from the two content
        // paths.
        TestSupport.serve(server.getRoot());
        // With downloads 0 the record names its zip ann_0.zip, which writeSharedZip creates next.
        seed(new JSONObject().put("-D1", record("ann", false, true, 0)));
        writeSharedZip(firebase("storage/zips/ann_0.zip"));
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        Activity screen = open(main, main.findViewById(R.id.recycler_view), 0);
        screen.findViewById(R.id.shared_download_btn).performClick();
        // The download runs in the background; the test waits for the screen to start the next
        // activity.
        Intent edit = TestSupport.waitForStart(screen, 20);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IS_FIREBASE", false));
        // The download is counted once: downloadCount goes from 0 to 1.
        assertEquals(1, logo("-D1").getInt("downloadCount"));
        File images = new File(TestSupport.app().getFilesDir(), "images/badges");
        // Both missing shapes end up under images/badges, whichever server path held them.
        assertTrue(new File(images, "Badges_Star_1_free.png").isFile());
        assertTrue(new File(images, "Badges_Ring_2_free.png").isFile());

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        TestSupport.idle(1000);
        LogoPlane board = editor.findViewById(R.id.edit_board);
        // Two shape layers come from the zip's data file.
        assertEquals(2, board.getLogoViewCount());
        // The 600x600 logo is fitted to the board with the smaller ratio, and offsetX centres it
        // horizontally. For example, a board 900 wide and 600 high gives scale 1 and offsetX 150.
        float scale = Math.min(board.getWidth() / 600f, board.getHeight() / 600f);
        float offsetX = Math.abs((board.getWidth() - scale * 600) / 2);
        LogoVO logo = AppManager.getData();
        assertEquals(600 * scale, new JSONObject(logo.getData()).getDouble("width"), 0.01);
        // The third undo action is the delete, and its second layer, view_4, had x 500. It is
        // expected at 500 * scale - offsetX, truncated to int.
        JSONObject deleted = new JSONObject(logo.getUndoRedoData()).getJSONArray("undoData")
                .getJSONObject(2).getJSONObject("nv").getJSONArray("data").getJSONObject(1);
        assertEquals((int) (500 * scale - offsetX), deleted.getInt("x"));
    }

    @Test public void downloadRescalesTheShapesOfEachHistoryActionAndKeepsTheWholeHistory()
            throws Exception {
        // The same created array is used by both the redo create and the undo create, so both
        // histories must be rescaled independently.
        JSONArray created = new JSONArray()
                .put(shapeLayer("view_1", "badges", "Badges_Star_1_free.png", 100, 200))
                .put(shapeLayer("view_2", "badges", "Badges_Ring_2_free.png", 400, 300));
        JSONObject deleted = new JSONObject().put("data", new JSONArray()
                .put(shapeLayer("view_3", "badges", "Badges_Star_1_free.png", 300, 300))
                .put(shapeLayer("view_4", "badges", "Badges_Ring_2_free.png", 500, 400))
                .put(shapeLayer("view_5", "badges", "Badges_Star_1_free.png", 200, 600)));
        JSONArray redo = new JSONArray()
                .put(new JSONObject().put("a", "create").put("nv", created))
                .put(new JSONObject().put("a", "delete").put("nv", deleted));
        // a zoom kept as a decimal, as a history converted from another platform holds it
        JSONArray undo = new JSONArray()
                .put(new JSONObject().put("a", "zoom").put("nv", 181.8).put("ov", 100)
                        .put("id", "view_1"))
                .put(new JSONObject().put("a", "create").put("nv", created));
        File file = server.newFile("shared_undoredo.json");
        write(file, new JSONObject().put("undoData", undo).put("redoData", redo)
                .put("platform", "Android").put("width", 600).put("height", 600).toString());
        LogoVO logo = new LogoVO();
        logo.undoRedoPath = file.getPath();

        FirebaseUtil.downloadSharedLogo(logo, 300, 300, null); // scale 0.5, no offsets
        JSONObject history = new JSONObject(logo.getUndoRedoData());
        redo = history.getJSONArray("redoData");
        // view_1's x of 100 is halved to 50 in the first redo action.
        assertEquals(50, redo.getJSONObject(0).getJSONArray("nv").getJSONObject(0).getInt("x"));
        // view_5's y of 600 in the delete action is halved to 300.
        assertEquals(300, redo.getJSONObject(1).getJSONObject("nv").getJSONArray("data")
                .getJSONObject(2).getInt("y"));
        undo = history.getJSONArray("undoData");
        // The decimal zoom action is kept, so both undo entries survive.
        assertEquals(2, undo.length());
        // view_2's x of 400 becomes 200 in the undo create, so undo data is rescaled as well as
        // redo.
        assertEquals(200, undo.getJSONObject(1).getJSONArray("nv").getJSONObject(1).getInt("x"));
    }

    @Test public void shareWhoseImageUploadFailsSaysSoAndWritesNoRecord() throws Exception {
        AppManager.setData(savedLogo("mine"));
        // Signing in first means share goes straight to uploading, without the login dialog.
        FirebaseAuth.getInstance().signInAnonymously();
        write(firebase("storage/images"), ""); // the store refuses the image
        LogoViewActivity viewer = viewer(FragmentType.GALLERY);
        viewer.findViewById(R.id.logo_btn_share).performClick();
        TestSupport.idle(500);
        assertEquals("Sorry, Unable to share your logo.", ShadowToast.getTextOfLatestToast());
        // Either the store file does not exist or it holds no logos.
        assertFalse(firebase("database.json").exists() && store().has("logos"));
    }

    @Test public void downloadsAndLikesCountOncePerDevice() throws Exception {
        seedCommunity();
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Activity first = open(main, list, 0);
        first.findViewById(R.id.shared_download_btn).performClick(); // no zip stored: fails later
        first.findViewById(R.id.shared_like_btn_cnt).performClick();
        TestSupport.idle(1500);
        Activity again = open(main, list, 0);
        again.findViewById(R.id.shared_download_btn).performClick();
        TestSupport.idle(500);
        // -K6 started with 2 downloads; two taps on the same device count once, giving 3.
        assertEquals(3, logo("-K6").getInt("downloadCount"));
        assertEquals(3, logo("-K6").getInt("likes"));
        newProcess(); // the like is remembered on the device, not only in memory
        Activity later = open(main, list, 0);
        // After the memory caches are cleared, the like is still shown as selected.
        assertTrue(later.findViewById(R.id.shared_like_btn).isSelected());
        later.findViewById(R.id.shared_like_btn_cnt).performClick();
        TestSupport.idle(1500);
        // Tapping again takes the like back, from 3 to 2.
        assertEquals(2, logo("-K6").getInt("likes"));
    }

    @Test public void premiumLogoWhileNothingIsBoughtShowsPremiumDialogAndDownloadsNothing()
            throws Exception {
        seedCommunity();
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        LogoViewShareActivity screen =
                (LogoViewShareActivity) open(main, list, position(list, "-K2"));
        screen.findViewById(R.id.shared_download_btn).performClick();
        TestSupport.idle(500);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("PremiumDialog")
                instanceof PremiumDialog);
        // The download count stays at the seeded 9.
        assertEquals(9, logo("-K2").getInt("downloadCount"));
        // Nothing is written to the download folder.
        assertEquals(0, AppManager.getDownloadLocation(TestSupport.app()).list().length);
    }

    @Test public void emptyStoreShowsEmptyListsAndNoSpinners() throws Exception {
        // No records are seeded in this test; the user is signed in so the Shared tab has an owner
        // to look up.
        FirebaseAuth.getInstance().signInAnonymously();
        MainActivity main = main();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.community_logo_container)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.community_loader).getVisibility());
        // Tabs 1 and 2, Shared and Community, must both show zero items with the loading container
        // hidden.
        for (int tab : new int[] {1, 2}) {
            tab(main, R.id.tab_layout, tab);
            assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter()
                    .getItemCount());
            assertEquals(View.GONE, main.findViewById(R.id.loading_container).getVisibility());
        }
    }

    @Test public void failedStoreReadEndsTheSpinnerAndALaterVisitLoadsAgain() throws Exception {
        write(firebase("database.json"), "{\"logos\": {"); // a store that cannot be read
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        assertEquals(new ArrayList<String>(), keys(main.findViewById(R.id.recycler_view)));
        assertEquals(View.GONE, main.findViewById(R.id.loading_container).getVisibility());
        // The store becomes readable again after the failed load.
        seedCommunity();
        // Switching to another tab and back makes Community load again, and this time the seeded
        // order appears.
        tab(main, R.id.tab_layout, 3);
        tab(main, R.id.tab_layout, 2);
        assertEquals(Arrays.asList("-K6", "-K5", "-K3", "-K1", "-K2"),
                keys(main.findViewById(R.id.recycler_view)));
    }

    @Test public void afterRestartTheCachedListShowsWhileTheStoreFailsAndOpensTheRightRecord()
            throws Exception {
        seedCommunity(); // -K5's author has no user record
        // Visiting Community once, before the simulated restart, fills whatever the list caches.
        tab(main(), R.id.tab_layout, 2);
        newProcess();
        // The readable store is kept so it can be restored after the failing read.
        byte[] good = Files.readAllBytes(firebase("database.json").toPath());
        write(firebase("database.json"), "{\"logos\": {");
        MainActivity main = main();
        tab(main, R.id.tab_layout, 2);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The list still shows all five records while the store cannot be read.
        assertEquals(Arrays.asList("-K6", "-K5", "-K3", "-K1", "-K2"), keys(list));
        // The store is restored before opening, so the view count can be written to it.
        Files.write(firebase("database.json").toPath(), good);
        open(main, list, position(list, "-K5"));
        assertEquals(4, logo("-K5").getInt("viewCount"));
        // Opening -K5, whose author has no user record, must update the record under its own key
        // and never write one keyed null.
        assertFalse(store().getJSONObject("logos").has("null"));
    }

    // ---- helpers ----

    /** What a new process starts with: no lists fetched, nothing cached in memory. */
    private static void newProcess() throws Exception {
        // These statics hold fetched lists and a deleted flag across activities; they are reset as
        // a fresh start would find them.
        AppManager.tempLatestLogoList = null;
        AppManager.tempPopularLogoList = null;
        AppManager.isLogoDeleted = false;
        FirebaseUtil.avatarMap.clear();
        // Reflection resets the private loaded flag on every CacheUtil.Type constant.
        Field loaded = CacheUtil.Type.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        for (CacheUtil.Type type : CacheUtil.Type.values()) {
            loaded.set(type, false);
        }
        // likeCache is a static map, so get(null) reads it without an instance.
        Field likes = SharedLogoViewFragment.class.getDeclaredField("likeCache");
        likes.setAccessible(true);
        ((Map<?, ?>) likes.get(null)).clear();
    }

    private MainActivity main() {
        // Each call replaces mainController, then idles a second so the activity's loads can run.
        mainController = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        TestSupport.idle(1000);
        return dropPiracyScreen(mainController.get());
    }

    private static LogoViewActivity viewer(FragmentType type) {
        return dropPiracyScreen(Robolectric.buildActivity(LogoViewActivity.class,
                new Intent().putExtra("TYPE", type.getCode())).setup().get());
    }

    /** Screens behind the licence check start the piracy screen; that start is not the job's. */
    private static <T extends Activity> T dropPiracyScreen(T activity) {
        // Drains every queued started intent, so a later getNextStartedActivity sees only starts
        // made after this call.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
        return activity;
    }

    private static void tab(Activity activity, int tabLayout, int position) {
        ((TabLayout) activity.findViewById(tabLayout)).getTabAt(position).select();
        TestSupport.idle(1000);
    }

    /** Taps the list item and builds the screen it starts. */
    private static Activity open(Activity host, RecyclerView list, int position) throws Exception {
        // Scrolling first ensures a view holder is laid out at that position; otherwise
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        TestSupport.idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Builds whatever activity class the intent names, with that intent, so phone, own-logo
        // and community screens all open the same way.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        TestSupport.idle(500);
        return dropPiracyScreen(screen);
    }

    /** The keys of the logos a list shows, spacers left out. */
    private static List<String> keys(RecyclerView list) {
        PublicLogoAdapter adapter = (PublicLogoAdapter) list.getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items whose approved flag is false, which include the spacers, are skipped.
            if (adapter.getItem(i).approved) {
                keys.add(adapter.getItem(i).key);
            }
        }
        return keys;
    }

    private static int position(RecyclerView list, String key) {
        PublicLogoAdapter adapter = (PublicLogoAdapter) list.getAdapter();
        int position = 0;
        // The scan has no bound, so the key must be present in the list.
        while (!key.equals(adapter.getItem(position).key)) {
            position++;
        }
        return position;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The signed-in user's approved shared logo, and a local logo last opened in the gallery. */
    private static LogoVO seedOwnSharedLogo() throws Exception {
        LogoVO local = savedLogo("mine");
        AppManager.setData(local);
        // getResult is read without waiting, so the sign-in task must already be complete here.
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        // -S1 is owned by that uid and approved, so it appears in the Shared tab.
        seed(new JSONObject().put("-S1", record(uid, false, true, 0)));
        return local;
    }

    private static void seedCommunity() throws Exception {
        // ann owns -K1, -K3 and -K6; bob owns premium -K2 and unapproved -K4; cat has no user
        // record. Downloads of 5, 9, 1, 50, 7 and 2 give timeStamps from 1001 to 1050.
        seed(new JSONObject()
                .put("-K1", record("ann", false, true, 5))
                .put("-K2", record("bob", true, true, 9))
                .put("-K3", record("ann", false, true, 1))
                .put("-K4", record("bob", false, false, 50))
                .put("-K5", record("cat", false, true, 7))
                .put("-K6", record("ann", false, true, 2)));
    }

    private static void seed(JSONObject logos) throws Exception {
        // Only ann and bob get user records.
        JSONObject users = new JSONObject()
                .put("ann", new JSONObject().put("username", "Ann"))
                .put("bob", new JSONObject().put("username", "Bob"));
        write(firebase("database.json"),
                new JSONObject().put("logos", logos).put("users", users).toString());
    }

    /** A record as a share writes it, approved or not by the server; its image is stored. */
    private static JSONObject record(String uid, boolean premium, boolean approved, int downloads)
            throws Exception {
        // File names come from uid and downloads, for example ann_0.png, so two records with the
        // same pair would share their files.
        String name = uid + "_" + downloads;
        writePng(firebase("storage/images/" + name + ".png"));
        // Every record starts with 2 likes and 3 views, the values the tests count up from.
        return new JSONObject().put("imageFile", name + ".png").put("zipFile", name + ".zip")
                .put("uuid", uid).put("isPremium", premium).put("approved", approved)
                .put("downloadCount", downloads).put("likes", 2).put("viewCount", 3)
                .put("platform", "Android").put("store", "GOOGLE_PLAY").put("version", "v2.5.11")
                .put("timeStamp", 1000 + downloads);
    }

    private static JSONObject logo(String key) throws Exception {
        return store().getJSONObject("logos").getJSONObject(key);
    }

    /** A logo saved by the editor: its JSON, its undo/redo JSON and its image. */
    private static LogoVO savedLogo(String name) throws Exception {
        File saved = AppManager.getSavedFileLocation(TestSupport.app());
        // A 320x400 logo with one circle layer; its history file starts empty.
        JSONObject data = new JSONObject().put("data", new JSONArray()
                .put(shapeLayer("view_1", "shapes", "Shapes_Circle_1_free.png", 100, 120)))
                .put("bgColor", "#FFFFFF").put("isTransperant", false).put("width", 320)
                .put("height", 400).put("platform", "Android").put("title", name).put("layers", 1)
                .put("type", "png").put("isBgImageSet", false).put("lo_id", 2);
        write(new File(saved, name + ".json"), data.toString());
        write(new File(saved, name + "_undoredo.json"), "{\"undoData\":[],\"redoData\":[],"
                + "\"platform\":\"Android\",\"width\":320,\"height\":400}");
        writePng(new File(saved, name + ".png"));
        // Only names and paths are set; callers read the data from disk through these paths.
        LogoVO vo = new LogoVO();
        vo.fileName = name;
        vo.title = name;
        vo.layers = 1;
        vo.dataPath = new File(saved, name + ".json").getPath();
        vo.undoRedoPath = new File(saved, name + "_undoredo.json").getPath();
        vo.iconPath = new File(saved, name + ".png").getPath();
        return vo;
    }

    private static JSONObject shapeLayer(String id, String category, String name, int x, int y)
            throws Exception {
        JSONObject shape = new JSONObject().put("category", category).put("isFree", true)
                .put("name", name).put("isColor", false).put("color", "#FF0000");
        return new JSONObject().put("type", "shape").put("id", id).put("shape", shape)
                .put("color", Color.RED).put("opacity", 255).put("zoom", 100).put("rotationAngle", 0)
                .put("x", x).put("y", y);
    }

    /**
     * A shared 600x600 logo with two shapes of a category this device lacks; its history holds
     * their creation and the deletion of two more.
     */
    private static void writeSharedZip(File zip) throws Exception {
        // The two kept layers sit at 100,100 and 400,300 in a 600x600 space.
        JSONObject star = shapeLayer("view_1", "badges", "Badges_Star_1_free.png", 100, 100);
        JSONObject ring = shapeLayer("view_2", "badges", "Badges_Ring_2_free.png", 400, 300);
        JSONObject data = new JSONObject().put("data", new JSONArray().put(star).put(ring))
                .put("bgColor", "#FFFFFF").put("isTransperant", false).put("width", 600)
                .put("height", 600).put("platform", "Android").put("title", "badge").put("layers", 2);
        JSONObject deleted = new JSONObject().put("data", new JSONArray()
                .put(shapeLayer("view_3", "badges", "Badges_Star_1_free.png", 300, 300))
                .put(shapeLayer("view_4", "badges", "Badges_Ring_2_free.png", 500, 400)));
        // Undo holds two creates and a delete; the delete's second layer, at x 500, is the one the
        // download test checks.
        JSONArray undo = new JSONArray()
                .put(new JSONObject().put("a", "create").put("nv", star).put("id", "view_1"))
                .put(new JSONObject().put("a", "create").put("nv", ring).put("id", "view_2"))
                .put(new JSONObject().put("a", "delete").put("nv", deleted));
        JSONObject history = new JSONObject().put("undoData", undo).put("redoData", new JSONArray())
                .put("platform", "Android").put("width", 600).put("height", 600);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("badge.json"));
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("badge_undoredo.json"));
            out.write(history.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Collects only the entry names, ignoring their order and contents.
     */
    private static HashSet<String> zipEntries(File zip) throws Exception {
        HashSet<String> names = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    private static File firebase(String path) {
        // Paths are relative to files/firebase, for example database.json or
        // storage/zips/ann_0.zip.
        return new File(TestSupport.app().getFilesDir(), "firebase/" + path);
    }

    private static JSONObject store() throws Exception {
        // Reads the store from disk on every call, so each assertion sees the latest write.
        return new JSONObject(new String(Files.readAllBytes(firebase("database.json").toPath()),
                StandardCharsets.UTF_8));
    }

    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 30x30 red PNG; its contents never matter, only that it is a decodable image.
        Bitmap image = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent directories first; an empty text is used to put a plain file where a
        // directory is expected.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
