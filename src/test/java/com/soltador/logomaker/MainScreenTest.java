/*
 * Drives the main screen through Robolectric as a user would, from logos made and saved in the
 * editor by saveLogos through to MainActivity started by startMain. Each test follows the same
 * order: seed files (saved, downloaded, share folder, or a local database file), start the main
 * screen, act by clicks, then check views, started intents or files on disk. The helpers reach
 * tabs, gallery rows, the phone viewer screen and the tablet dialog through their view ids. The
 * controller field keeps the running main screen so a test can pause and resume it, and
 * resetProcessState puts the static state back after every test.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.soltador.logomaker.components.LogoPlane;
import com.soltador.logomaker.dialogs.IapDialog;
import com.soltador.logomaker.fragments.CommunityTabFragment;
import com.soltador.logomaker.fragments.GalleryFragment;
import com.soltador.logomaker.fragments.SharedGalleryFragment;
import com.soltador.logomaker.util.LogoUtils;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen: its tabs and shortcuts, the saved and downloaded gallery with the logo viewer
 * (phone screen, tablet dialog), and the create button. Logos are made in the editor and saved by
 * the app's own save code.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by startMain; the delete test pauses and resumes through it after the viewer has
     * finished, after which the gallery no longer lists the deleted logo.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Static process state outlives each test's activities: the logo held by AppManager, the
     * auto-save flag and the anonymous sign-in made by the tabs test would otherwise leak into the
     * next test.
     */
    @After public void resetProcessState() {
        AppManager.setData(null);
        AppManager.AUTO_SAVE = false;
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Seeds one entry for each list: two saved logos plus the auto-save for Saved, a shared
     * database entry for tab 1, and a downloaded copy of One for the last tab.
     */
    @Test public void tabsSwapTheirListsAndCountsThenBackReturnsToSavedAndAsksAgain()
            throws Exception {
        Intent start = TestSupport.firstRun();
        saveLogos("One", "Two");
        File saved = AppManager.getSavedFileLocation(TestSupport.app());
        // Copying all three files of "one" into the download folder is what makes it a downloaded
        // logo, so the last tab lists it as One and counts 1.
        for (String name : new String[] {"one.json", "one.png", "one_undoredo.json"}) {
            LogoUtils.copyFile(new File(saved, name),
                    new File(AppManager.getDownloadLocation(TestSupport.app()), name));
        }
        // The database entry carries the signed-in user's uid, and with it tab 1
        // (SharedGalleryFragment) counts 1.
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        write(new File(TestSupport.app().getFilesDir(), "firebase/database.json"),
                "{\"logos\":{\"-Kone\":{\"imageFile\":\"one.png\",\"uuid\":\"" + uid
                        + "\",\"approved\":true,\"platform\":\"Android\"}}}");
        // A leftover file in the share folder; starting the main screen deletes it, as the first
        // assertion after startMain checks.
        File handedOut = new File(AppManager.getShareFileLocation(TestSupport.app()), "shared.png");
        write(handedOut, "png");

        MainActivity main = startMain(start);
        assertFalse(handedOut.exists());
        View widget = main.findViewById(R.id.community_logo_fragment);
        Class<?>[] lists = {GalleryFragment.class, SharedGalleryFragment.class,
                CommunityTabFragment.class, GalleryFragment.class};
        // Expected count per tab: 3 is Auto Saved plus One and Two, then the shared entry, "100+"
        // for the community tab, and the single downloaded copy.
        String[] counts = {"3", "1", "100+", "1"};
        for (int tab = 0; tab < 4; tab++) {
            selectTab(main, tab);
            assertEquals(lists[tab], holder(main).getClass());
            assertEquals(counts[tab], count(main, tab));
            // The community widget is shown only while tab 0 or 1 is selected.
            assertEquals(tab < 2 ? View.VISIBLE : View.GONE, widget.getVisibility());
        }
        // The loop ends on tab 3, so these are the download list's titles.
        assertEquals(Arrays.asList("One"), titles(main));

        // Back from the downloads tab returns to Saved instead of leaving the screen.
        main.onBackPressed();
        TestSupport.idle(200);
        assertEquals(0, tabs(main).getSelectedTabPosition());
        assertEquals(GalleryFragment.class, holder(main).getClass());
        // Clicking the widget jumps straight to tab 2, the community list.
        widget.performClick();
        TestSupport.idle(200);
        assertEquals(2, tabs(main).getSelectedTabPosition());
        // Back from the community tab returns to Saved again, so the presses that follow start
        // from there.
        main.onBackPressed();
        // An exit ad that failed to load makes this press end the process; the path without that
        // failure is the one that asks for a second press.
        TestSupport.ignoreExitAdFailure(main);
        main.onBackPressed(); // on Saved: asks for a second press (a second one would end the process)
        TestSupport.idle(200);
        assertTrue(shows(main.getWindow().getDecorView(), "Press back again to close"));
    }

    /**
     * The shop icon opens an IapDialog with a non-empty product list; the pro-logo button starts a
     * VIEW intent for a web address instead of a screen in the app.
     */
    @Test public void shopOpensStoreDialogAndProLogoBecomesBrowserIntent() {
        MainActivity main = startMain(TestSupport.firstRun());
        main.findViewById(R.id.shop_icon).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop instanceof IapDialog);
        assertTrue(shop.isShowing());
        assertTrue(((ListView) shop.findViewById(R.id.list_view)).getAdapter().getCount() > 0);

        main.findViewById(R.id.need_profession_logo).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://203.0.113.10/a/logos/", web.getDataString());
    }

    /**
     * Saving One then Two leaves Two's board with both layers; Auto Saved is always first, but the
     * order of the named logos is not fixed, hence the set comparison.
     */
    @Test public void savedLogoOpensInViewerThatClosesAndEditsWithNewLayerNames() {
        Intent start = TestSupport.firstRun();
        saveLogos("One", "Two");
        MainActivity main = startMain(start);
        List<String> titles = titles(main);
        assertEquals("Auto Saved", titles.get(0));
        assertEquals(new HashSet<>(Arrays.asList("One", "Two")),
                new HashSet<>(titles.subList(1, titles.size())));
        // Gives image loading time to finish so each row's drawable is the cross-fade
        // TransitionDrawable.
        TestSupport.idle(1000);
        for (int i = 0; i < gallery(main).getChildCount(); i++) { // each image faded in (Glide)
            ImageView image = gallery(main).getChildAt(i).findViewById(R.id.gallery_logo_image);
            assertTrue(image.getDrawable() instanceof TransitionDrawable);
        }

        LogoViewActivity viewer = openOnPhone(main, "Two");
        assertEquals("Two", text(viewer, R.id.logo_name));
        assertEquals("2 layers", text(viewer, R.id.logo_layer_count));
        assertNotNull(((ImageView) viewer.findViewById(R.id.logo)).getDrawable());
        viewer.findViewById(R.id.logo_btn_close).performClick();
        assertTrue(viewer.isFinishing());

        AppManager.viewCount = 1; // as in a new process
        viewer = openOnPhone(main, "Two");
        // Edit both starts EditActivity and finishes the viewer.
        viewer.findViewById(R.id.logo_btn_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(viewer.isFinishing());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        LogoPlane board = editor.findViewById(R.id.edit_board);
        // The editor receives Two's board, holding both text layers in the order they were added.
        assertEquals("One", board.getLogoViewAt(0).getText());
        assertEquals("Two", board.getLogoViewAt(1).getText());
        // A third text layer must get a tag unlike the two loaded ones; a repeated tag would leave
        // fewer than 3 entries in the set.
        editor.findViewById(R.id.fab_add_text).performClick();
        HashSet<Object> names = new HashSet<>();
        for (int i = 0; i < board.getLogoViewCount(); i++) {
            names.add(board.getLogoViewAt(i).getTag());
        }
        assertEquals(3, names.size());
    }

    @Test public void aViewerStartedWithoutExtrasStillOpensItsLogoInTheEditor() {
        Intent start = TestSupport.firstRun();
        saveLogos("One");
        MainActivity main = startMain(start);
        item(main, "One").performClick(); // hands the logo over through AppManager
        // The viewer intent the click started is dropped; a viewer is built with no extras, so it
        // can only find the logo through AppManager.
        shadowOf(main).getNextStartedActivity();
        LogoViewActivity viewer = Robolectric.buildActivity(LogoViewActivity.class).setup().get();
        shadowOf(viewer).getNextStartedActivity(); // the licence check's piracy screen
        viewer.findViewById(R.id.logo_btn_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // AppManager still holds One when the editor is started.
        assertEquals("One", AppManager.getData().title);
    }

    /**
     * Cancel must close the dialog and keep both two.json and two.png; OK deletes both files and
     * finishes the viewer.
     */
    @Test public void deleteAsksAndCancelKeepsTheLogoWhileOkRemovesItsFiles() {
        Intent start = TestSupport.firstRun();
        saveLogos("One", "Two");
        MainActivity main = startMain(start);
        File json = new File(AppManager.getSavedFileLocation(main), "two.json");
        File png = new File(AppManager.getSavedFileLocation(main), "two.png");
        LogoViewActivity viewer = openOnPhone(main, "Two");

        viewer.findViewById(R.id.logo_btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete this logo?", ((TextView) confirm.findViewById(R.id.alert_title)).getText());
        confirm.findViewById(R.id.alert_btn_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(json.exists() && png.exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.logo_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        assertFalse(json.exists() || png.exists());
        assertTrue(viewer.isFinishing());
        controller.pause().resume(); // back on the main screen
        TestSupport.idle(200);
        assertFalse(titles(main).contains("Two"));
        // The Saved count drops from 3 to 2: Auto Saved and One remain.
        assertEquals("2", count(main, 0));
    }

    /**
     * The download copy is taken before one.png is overwritten, so only the saved One has the 20
     * by 4000 image.
     */
    @Test public void viewerSharesNoAutoSavedOrDownloadedLogoAndFitsATallOneBetweenTheBars()
            throws Exception {
        Intent start = TestSupport.firstRun();
        saveLogos("One");
        File saved = AppManager.getSavedFileLocation(TestSupport.app());
        for (String name : new String[] {"one.json", "one.png", "one_undoredo.json"}) {
            LogoUtils.copyFile(new File(saved, name),
                    new File(AppManager.getDownloadLocation(TestSupport.app()), name));
        }
        // A 20 by 4000 pixel bitmap is far taller than any screen, which forces the viewer to cap
        // the image height.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(saved, "one.png"))) {
            android.graphics.Bitmap.createBitmap(20, 4000, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = startMain(start);

        // The Auto Saved row opens a viewer with share hidden.
        assertEquals(View.GONE, openOnPhone(main, "Auto Saved").findViewById(R.id.logo_btn_share)
                .getVisibility());
        LogoViewActivity viewer = openOnPhone(main, "One");
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.logo_btn_share).getVisibility());
        android.util.DisplayMetrics metrics = viewer.getResources().getDisplayMetrics();
        // The cap is the screen height less two 56dp bars, each rounded to pixels; for example, at
        // density 1.5 a bar is (int)(84 + 0.5) = 84 px, so an 800 px screen leaves 800 - 168 =
        // 632.
        assertEquals(metrics.heightPixels - 2 * (int) (56 * metrics.density + 0.5f),
                viewer.findViewById(R.id.logo).getLayoutParams().height);
        // The downloaded copy of One, opened from tab 3, hides share as well.
        selectTab(main, 3);
        assertEquals(View.GONE, openOnPhone(main, "One").findViewById(R.id.logo_btn_share)
                .getVisibility());
    }

    /**
     * sw600dp selects tablet resources, where a row click shows the "ViewLogo" dialog fragment and
     * starts no activity.
     */
    @Config(qualifiers = "sw600dp")
    @Test public void onTabletSavedLogoOpensInDialogThatClosesEditsAndDeletes() {
        Intent start = TestSupport.firstRun();
        saveLogos("One");
        MainActivity main = startMain(start);

        DialogFragment dialog = openOnTablet(main, "One");
        View view = dialog.getView();
        assertEquals("One", ((TextView) view.findViewById(R.id.logo_name)).getText());
        assertEquals("1 layer", ((TextView) view.findViewById(R.id.logo_layer_count)).getText());
        view.findViewById(R.id.logo_btn_close).performClick();
        TestSupport.idle(200);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ViewLogo"));

        openOnTablet(main, "One").getView().findViewById(R.id.logo_btn_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The default of true means a missing extra also fails; false marks the logo as a local
        // one.
        assertFalse(edit.getBooleanExtra("IS_FIREBASE", true));
        assertEquals("One", AppManager.getData().title);

        TestSupport.idle(200);
        openOnTablet(main, "One").getView().findViewById(R.id.logo_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        TestSupport.idle(200);
        assertFalse(new File(AppManager.getSavedFileLocation(main), "one.json").exists());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ViewLogo"));
        // Only the auto-save is left, so the Saved count is 1.
        assertEquals(Arrays.asList("Auto Saved"), titles(main));
        assertEquals("1", count(main, 0));
    }

    /**
     * With no logo ever made, not even the Auto Saved row exists, and both the Saved tab and the
     * download tab count 0.
     */
    @Test public void emptyGalleriesListNothingAndCountZero() {
        MainActivity main = startMain(TestSupport.firstRun());
        assertEquals("0", count(main, 0));
        assertEquals(0, titles(main).size());
        selectTab(main, 3);
        assertEquals("0", count(main, 3));
        assertEquals(0, titles(main).size());
    }

    @Test public void createRevealsSheetAndOpensEmptyEditorThenContracts() {
        Intent start = TestSupport.firstRun();
        saveLogos("One");
        MainActivity main = startMain(start);
        item(main, "One").performClick(); // a logo was looked at before
        shadowOf(main).getNextStartedActivity();
        View sheet = main.findViewById(R.id.bottom_sheet);
        View fab = main.findViewById(R.id.create_logo_fab);

        // The click shows the bottom sheet and hides the fab; the editor intent appears only after
        // the 500 ms idle.
        fab.performClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(View.INVISIBLE, fab.getVisibility());
        TestSupport.idle(500);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // The editor opened through create has no layers, even though a logo was opened earlier.
        assertEquals(0, ((LogoPlane) editor.findViewById(R.id.edit_board)).getLogoViewCount());

        // A cancelled result from the editor hides the sheet again and shows the fab.
        shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
        TestSupport.idle(500);
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    /**
     * Makes logos as a user does: in the editor each title is added as a text layer and the board
     * is saved under the title by the app's save code (layers add up: "Two" holds One and Two).
     * Leaving the editor auto-saves the board, which the gallery lists as "Auto Saved".
     */
    static void saveLogos(String... titles) {
        // Clears any logo held by AppManager so the editor starts with an empty board.
        AppManager.setData(null);
        // IS_FIREBASE false opens the editor on a local logo.
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class,
                new Intent(TestSupport.app(), EditActivity.class).putExtra("IS_FIREBASE", false)).setup();
        EditActivity edit = editor.get();
        shadowOf(edit).getNextStartedActivity(); // the licence check's piracy screen
        for (String title : titles) {
            edit.findViewById(R.id.fab_add_text).performClick();
            // The idles let the text editor open before typing and close after done, before the
            // board is saved.
            TestSupport.idle(300);
            ((TextView) edit.findViewById(R.id.logo_text)).setText(title);
            edit.findViewById(R.id.text_done_btn).performClick();
            TestSupport.idle(300);
            // Saves under the lower-case title as the file name (two.json, two.png) and the title
            // as the shown name; the board keeps earlier layers, so each save includes every title
            // added before.
            LogoUtils.saveData(edit, (LogoPlane) edit.findViewById(R.id.edit_board),
                    title.toLowerCase(), title, LogoUtils.PNG, false);
        }
        // Runs the full shutdown so the save made on leaving the editor is written before the test
        // starts MainActivity.
        editor.pause().stop().destroy();
    }

    /**
     * Builds and sets up MainActivity, idles 500 ms, drops the first started intent, and keeps the
     * controller for later pause and resume.
     */
    private MainActivity startMain(Intent start) {
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        TestSupport.idle(500);
        shadowOf(controller.get()).getNextStartedActivity(); // the licence check's piracy screen
        return controller.get();
    }

    /**
     * Clicks the row, checks that it starts LogoViewActivity, builds that screen from the very
     * same intent and drops the first intent it starts.
     */
    private static LogoViewActivity openOnPhone(MainActivity main, String title) {
        item(main, title).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LogoViewActivity.class.getName(), open.getComponent().getClassName());
        LogoViewActivity viewer = Robolectric.buildActivity(LogoViewActivity.class, open).setup().get();
        shadowOf(viewer).getNextStartedActivity();
        // The licence check has finished the screen (LicenceCheckTest); clear that to see its own.
        ReflectionHelpers.setField(Activity.class, viewer, "mFinished", false);
        return viewer;
    }

    /**
     * On a tablet the row click must start no activity; returns the "ViewLogo" dialog fragment, or
     * null when none is showing.
     */
    private static DialogFragment openOnTablet(MainActivity main, String title) {
        item(main, title).performClick();
        TestSupport.idle(200);
        assertNull(shadowOf(main).getNextStartedActivity());
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ViewLogo");
    }

    private static TabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.tab_layout);
    }

    /**
     * Clicks the parent of the tab's custom view, the tab view itself, as a touch on the tab
     * would.
     */
    private static void selectTab(MainActivity main, int position) {
        ((View) tabs(main).getTabAt(position).getCustomView().getParent()).performClick();
        TestSupport.idle(500);
    }

    /**
     * Reads the saved_count text inside the tab's custom view.
     */
    private static String count(MainActivity main, int position) {
        return text(tabs(main).getTabAt(position).getCustomView(), R.id.saved_count);
    }

    private static Fragment holder(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /**
     * The current fragment's root view is cast to RecyclerView; a fragment with another root view
     * fails here.
     */
    private static RecyclerView gallery(MainActivity main) {
        return (RecyclerView) holder(main).getView();
    }

    /**
     * Reads only attached child rows, so rows not laid out are not listed.
     */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = gallery(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.gallery_logo_title));
        }
        return titles;
    }

    /**
     * Returns the first attached row whose title matches exactly, or throws AssertionError when
     * none does.
     */
    private static View item(MainActivity main, String title) {
        RecyclerView list = gallery(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.gallery_logo_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search over the tree; a matching TextView counts only if isShown is true for it,
     * and a hidden match lets the search go on to its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the parent folders first, then writes the text as UTF-8, replacing any existing
     * file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
