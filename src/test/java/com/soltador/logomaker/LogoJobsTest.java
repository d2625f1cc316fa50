/*
 * Runs the logo editor's jobs end to end under Robolectric. Each test opens EditActivity, clicks
 * through it and idles the looper with TestSupport.idle so that posted work runs, then checks the
 * views, the undo stack in LogoUtils, and the files and JSON under AppManager's folders.
 * BackgroundActivity's result is passed back to the editor by hand with receiveResult. Image
 * search talks to a local stub: serveImages writes 22 sunset pictures and one forest picture into
 * the rule's temporary folder, and TestSupport.serve publishes them. setUp and tearDown reset the
 * static state and the stub around every test.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.soltador.logomaker.components.LogoPlane;
import com.soltador.logomaker.components.LogoTextView;
import com.soltador.logomaker.util.LogoUtils;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor's file and background jobs: save, reopen, share as image, auto-save and leave,
 * background colour and background image, each through the screens a user goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoJobsTest {

    /**
     * Gives each test a new folder and removes it afterwards; serveImages writes the stub's
     * pictures into it.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /**
     * AppManager's AUTO_SAVE and data are static and outlive a test in the same JVM, so they are
     * reset before each one, after firstRun has prepared the app.
     */
    @Before public void setUp() {
        TestSupport.firstRun();
        AppManager.AUTO_SAVE = false;
        AppManager.setData(null);
    }

    /**
     * Runs after every test, even a failing one, so a stub started by serveImages never carries
     * over into the next test.
     */
    @After public void tearDown() {
        com.soltador.stubserver.StubServer.stop();
    }

    // ---- jobs ----

    @Test public void saveAsksPermissionThenNameAndFormatWritesFilesAndListsInSavedTab() throws Exception {
        // With storage denied, the save click must ask for permission with request code 10002 and
        // show no Save dialog yet.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        EditActivity edit = openEditor();
        addText(edit, "ACME");
        edit.findViewById(R.id.action_save).performClick();
        TestSupport.idle(100);
        assertEquals(10002, shadowOf(edit).getLastRequestedPermission().requestCode);
        assertNull(dialog(edit, "Save"));
        // The permission answer is delivered by calling onRequestPermissionsResult directly, with
        // the same request code the editor asked with.
        TestSupport.install(); // the user grants storage
        edit.onRequestPermissionsResult(10002, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        TestSupport.idle(100);
        DialogFragment save = dialog(edit, "Save");
        // The name field starts out with the logo's text, "ACME", before it is replaced with the
        // title to save.
        assertEquals("ACME", ((EditText) save.getDialog().findViewById(R.id.save_name_text)).getText().toString());
        ((EditText) save.getDialog().findViewById(R.id.save_name_text)).setText("Acme Co");
        save.getDialog().findViewById(R.id.save_format_jpg).performClick();
        save.getDialog().findViewById(R.id.save_btn_save).performClick();
        TestSupport.idle(100);

        File saved = AppManager.getSavedFileLocation(edit);
        // only() asserts that exactly one .jpg exists. Its base name, not the title "Acme Co",
        // links the .json and _undoredo.json files written with it.
        String name = only(saved.list((d, n) -> n.endsWith(".jpg"))).replace(".jpg", "");
        JSONObject json = new JSONObject(read(new File(saved, name + ".json")));
        assertEquals("Acme Co", json.getString("title"));
        assertEquals("jpg", json.getString("type"));
        assertEquals("ACME", json.getJSONArray("data").getJSONObject(0).getString("text"));
        JSONObject history = new JSONObject(read(new File(saved, name + "_undoredo.json")));
        // The first undo entry, for the text layer added by addText, has "create" as its "a"
        // value.
        assertEquals("create", history.getJSONArray("undoData").getJSONObject(0).getString("a"));
        assertTrue(new File(saved, name + ".jpg").length() > 0);
        assertTrue(new File(AppManager.getGalleryFileLocation(edit), name + ".jpg").isFile());
        assertTrue(AppManager.showInterstitialAd); // the editor closed through closeSaveDialog

        // A new MainActivity reads the saved folder; idling 200 ms lets it load before the count
        // and the first tile are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(200);
        assertEquals("1", ((TextView) main.findViewById(R.id.saved_count)).getText().toString());
        RecyclerView grid = galleryGrid(main);
        assertEquals("Acme Co",
                ((TextView) grid.getChildAt(0).findViewById(R.id.gallery_logo_title)).getText().toString());
    }

    @Test public void reopenFromGalleryRestoresLayersBackgroundAndHistory() throws Exception {
        EditActivity edit = openEditor();
        addText(edit, "ACME");
        pickBackgroundColour(edit, "336699");
        // Taken after the colour pick and before saving, so the reopened editor must show the same
        // size, which proves the history came back from the saved files.
        int history = LogoUtils.actionListUndo.size();
        saveNew(edit, "Blue");

        EditActivity reopened = openFromGallery();
        LogoPlane plane = reopened.findViewById(R.id.edit_board);
        assertEquals(1, plane.getLogoViewCount());
        assertEquals("ACME", ((LogoTextView) plane.getLogoViewAt(0)).getText());
        // The hex "336699" typed on the background screen becomes the opaque colour 0xFF336699.
        assertEquals(0xFF336699, plane.getBgColor());
        assertEquals(history, LogoUtils.actionListUndo.size());
        assertTrue(reopened.findViewById(R.id.undo_btn).isEnabled());
        // The colour pick was the last action, so a single undo brings the board back to white.
        reopened.findViewById(R.id.undo_btn).performClick();
        assertEquals(Color.WHITE, plane.getBgColor());
    }

    @Test public void shareWritesPngAndOpensChooserWithFileProviderUri() throws Exception {
        EditActivity edit = openEditor();
        addText(edit, "ACME");
        edit.findViewById(R.id.action_share).performClick();
        // The licence check on this build opens the piracy screen first, so nextStarted skips past
        // it to the chooser.
        Intent chooser = nextStarted(edit);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(LogoUtils.getShareText(edit), share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(edit.getString(R.string.file_provider_authority), uri.getAuthority());
        // The share folder must hold exactly one PNG, and the stream URI must equal the
        // FileProvider URI built for that file, so the chooser shares the file that was written.
        File png = only(AppManager.getShareFileLocation(edit).listFiles());
        assertTrue(png.length() > 0);
        assertEquals(android.support.v4.content.FileProvider.getUriForFile(edit,
                edit.getString(R.string.file_provider_authority), png), uri);
    }

    @Test public void autoSavesEvery30sAndOnPauseListedFirstAndLeavingOffersSaveOrDiscard() throws Exception {
        EditActivity first = openEditor();
        addText(first, "OLD");
        saveNew(first, "Old");

        org.robolectric.android.controller.ActivityController<EditActivity> controller =
                Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("IS_FIREBASE", false)).setup();
        EditActivity edit = controller.get();
        addText(edit, "NEW");
        File autoSave = new File(AppManager.getSavedFileLocation(edit), "auto_save.json");
        // Timeline after resuming: a pass at 5 s (the file exists at 5.5 s), none by 30.5 s after
        // its deletion, and the next one at 35 s (the file is back at 36 s). Passes therefore come
        // at 5 s and then every 30 s.
        TestSupport.idle(5500); // first pass 5 s after resuming
        assertTrue(autoSave.isFile());
        assertTrue(autoSave.delete());
        TestSupport.idle(25000);
        assertFalse(autoSave.exists());
        TestSupport.idle(5500); // then every 30 s
        assertTrue(autoSave.isFile());
        assertTrue(autoSave.delete());
        // Pausing with unsaved changes writes both auto_save.json and auto_save.png at once, with
        // no idling in between.
        controller.pause(); // leaving the screen with unsaved changes saves too
        assertTrue(autoSave.isFile());
        assertTrue(new File(AppManager.getSavedFileLocation(edit), "auto_save.png").isFile());
        // Resuming brings the editor back to the front for the back-press part of the test.
        controller.resume();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(200);
        RecyclerView grid = galleryGrid(main);
        // Two tiles, the saved "Old" logo and the auto-save, with "Auto Saved" listed first.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Auto Saved",
                ((TextView) grid.getChildAt(0).findViewById(R.id.gallery_logo_title)).getText().toString());

        // Up to three back presses, stopping as soon as the leave dialog shows, because the first
        // presses only close the text tools.
        for (int i = 0; i < 3 && dialog(edit, "ConformationDialog") == null; i++) {
            edit.onBackPressed(); // the first presses close the text tools
            TestSupport.idle(100);
        }
        DialogFragment leave = dialog(edit, "ConformationDialog");
        assertEquals(edit.getString(R.string.btn_save),
                ((TextView) leave.getDialog().findViewById(R.id.alert_btn_ok)).getText().toString());
        assertEquals(edit.getString(R.string.discard),
                ((TextView) leave.getDialog().findViewById(R.id.alert_btn_cancel)).getText().toString());
        // Choosing save in the leave dialog leads on to the regular Save dialog.
        leave.getDialog().findViewById(R.id.alert_btn_ok).performClick();
        TestSupport.idle(100);
        assertNotNull(dialog(edit, "Save"));
    }

    @Test public void backgroundEntryOpensBackgroundActivityAndPickedColourShowsAndUndoes() {
        EditActivity edit = openEditor();
        LogoPlane plane = edit.findViewById(R.id.edit_board);
        pickBackgroundColour(edit, "FF8800");
        // The stored colour and the board's ColorDrawable must both be 0xFFFF8800, and the newest
        // undo entry must be of kind "bgColor".
        assertEquals(0xFFFF8800, plane.getBgColor());
        assertEquals(0xFFFF8800, ((android.graphics.drawable.ColorDrawable) plane.getBackground()).getColor());
        assertEquals("bgColor", LogoUtils.actionListUndo.peek().getJSONObject().optString("a"));
        edit.findViewById(R.id.undo_btn).performClick();
        assertEquals(Color.WHITE, plane.getBgColor());
    }

    @Test public void backgroundImageSearchedPagedEditedBecomesBoardBackgroundAndIsSaved() throws Exception {
        serveImages();
        EditActivity edit = openEditor();
        BackgroundActivity bg = openBackground(edit);
        ((TabLayout) bg.findViewById(R.id.tabLayout_color_image)).getTabAt(1).select();
        TestSupport.idle(100);
        search(bg, "sunset");
        GridView grid = bg.findViewById(R.id.grid_view_image_search_result);
        // 22 pictures are served, but the first page shows 20. The next page adds the other 2,
        // making 22, and the Next button is gone afterwards.
        assertEquals(20, results(grid).getCount());
        // The last adapter position is the footer that holds Next; layout() applies the selection
        // so the footer is really on screen.
        grid.setSelection(grid.getAdapter().getCount() - 1); // scrolls to the footer
        layout(grid);
        TextView next = bg.findViewById(R.id.next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        TestSupport.idle(1500);
        assertEquals(22, results(grid).getCount());
        assertEquals(View.GONE, next.getVisibility());

        grid.setSelection(0);
        layout(grid);
        // Clicks download on the first result after scrolling back to the top. The 2 s of idling
        // let the download finish and open the image editor.
        grid.getChildAt(0).findViewById(R.id.download_image).performClick();
        TestSupport.idle(2000);
        assertNotNull(bg.findViewById(R.id.gpu_image_view)); // the picked image is in ImageEditFragment
        android.widget.SeekBar blur = bg.findViewById(R.id.seek_bar_blur);
        // Seek bars have zero width until laid out, and drag() places its touches by width.
        layout(blur.getRootView());
        // Blur is dragged from 5% to 50% of the bar, brightness from 50% to 80%, so both must move
        // away from their start values.
        drag(blur, 0.05f, 0.5f);
        drag(bg.findViewById(R.id.seek_bar_brightness), 0.5f, 0.8f);
        assertTrue(blur.getProgress() > 0);
        assertFalse("0%".equals(((TextView) bg.findViewById(R.id.seek_bar_brightness_value)).getText().toString()));
        TestSupport.idle(1200);
        bg.findViewById(R.id.done_color).performClick();
        Intent result = shadowOf(bg).getResultIntent();
        assertEquals("background_image", result.getStringExtra("type"));
        // The picture comes back to the editor as a RESULT_OK intent whose type is
        // "background_image".
        shadowOf(edit).receiveResult(bg.getIntent(), Activity.RESULT_OK, result);

        LogoPlane plane = edit.findViewById(R.id.edit_board);
        String file = plane.getBgFileName();
        // The board keeps a .jpg name that exists in the image-background folder and draws it as a
        // bitmap. The saved JSON must then record the same name with isBgImageSet true.
        assertTrue(file.endsWith(".jpg"));
        assertTrue(new File(AppManager.getImageBackgroundDir(edit), file).isFile());
        assertTrue(plane.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        addText(edit, "SUN");
        saveNew(edit, "Sunset");
        File saved = AppManager.getSavedFileLocation(edit);
        String name = only(saved.list((d, n) -> n.endsWith(".png"))).replace(".png", "");
        JSONObject json = new JSONObject(read(new File(saved, name + ".json")));
        assertEquals(file, json.getString("bgImage"));
        assertTrue(json.getBoolean("isBgImageSet"));
    }

    // ---- rules and error paths ----

    @Test public void existingLogoAsksOverwriteOrCreateNew() throws Exception {
        // Saving a logo reopened from the gallery first asks whether to overwrite. OK rewrites the
        // files in place, so there is still one PNG, the title stays "One" and bgColor is
        // "#00FF00". Cancel leads to the Save dialog and a second set of files.
        EditActivity edit = openEditor();
        addText(edit, "ONE");
        saveNew(edit, "One");
        File saved = AppManager.getSavedFileLocation(edit);

        EditActivity again = openFromGallery();
        pickBackgroundColour(again, "00FF00");
        again.findViewById(R.id.action_save).performClick();
        TestSupport.idle(100);
        DialogFragment prompt = dialog(again, "AlertDialog");
        prompt.getDialog().findViewById(R.id.alert_btn_ok).performClick(); // overwrite
        TestSupport.idle(100);
        assertEquals(1, saved.list((d, n) -> n.endsWith(".png")).length);
        String name = only(saved.list((d, n) -> n.endsWith(".png"))).replace(".png", "");
        JSONObject json = new JSONObject(read(new File(saved, name + ".json")));
        assertEquals("One", json.getString("title"));
        assertEquals("#00FF00", json.getString("bgColor"));

        EditActivity third = openFromGallery();
        third.findViewById(R.id.action_save).performClick();
        TestSupport.idle(100);
        dialog(third, "AlertDialog").getDialog().findViewById(R.id.alert_btn_cancel).performClick(); // create new
        TestSupport.idle(100);
        DialogFragment save = dialog(third, "Save");
        ((EditText) save.getDialog().findViewById(R.id.save_name_text)).setText("Two");
        save.getDialog().findViewById(R.id.save_btn_save).performClick();
        TestSupport.idle(100);
        assertEquals(2, saved.list((d, n) -> n.endsWith(".png")).length);
    }

    @Test public void saveDialogTrimsNameAndKeepsAtMost40Characters() throws Exception {
        EditActivity edit = openEditor();
        addText(edit, "ACME");
        edit.findViewById(R.id.action_save).performClick();
        TestSupport.idle(100);
        DialogFragment save = dialog(edit, "Save");
        EditText name = save.getDialog().findViewById(R.id.save_name_text);
        // Two spaces followed by 50 letters.
        name.setText("  " + "abcdefghij".repeat(5));
        save.getDialog().findViewById(R.id.save_btn_save).performClick();
        TestSupport.idle(100);
        File saved = AppManager.getSavedFileLocation(edit);
        String file = only(saved.list((d, n) -> n.endsWith(".png"))).replace(".png", "");
        // The expected title follows a 40-character limit that counts the two leading spaces
        // before trimming: 40 − 2 = 38 letters remain.
        assertEquals("abcdefghij".repeat(4).substring(0, 38),
                new JSONObject(read(new File(saved, file + ".json"))).getString("title"));
    }

    /**
     * No served picture is named after "zebra", so the empty-results view replaces the grid. With
     * the stub stopped, the next search must hide the spinner and show a "Failed to connect"
     * toast.
     */
    @Test public void imageSearchWithoutResultsAndWithoutServer() throws Exception {
        serveImages();
        EditActivity edit = openEditor();
        BackgroundActivity bg = openBackground(edit);
        ((TabLayout) bg.findViewById(R.id.tabLayout_color_image)).getTabAt(1).select();
        TestSupport.idle(100);
        search(bg, "zebra");
        assertEquals(View.VISIBLE, bg.findViewById(R.id.no_results).getVisibility());
        assertEquals(View.GONE, bg.findViewById(R.id.grid_view_image_search_result).getVisibility());

        com.soltador.stubserver.StubServer.stop();
        search(bg, "sunset");
        assertEquals(View.GONE, bg.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
    }

    @Test public void imageSearchAnsweredWithAnErrorEndsTheSpinnerAndSaysSo() throws Exception {
        // A JDK HTTP server on loopback, at the port in the stub.port property (18080 if unset),
        // answers every request with status 500 and no body (length −1).
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(),
                        Integer.getInteger("stub.port", 18080)), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            BackgroundActivity bg = openBackground(openEditor());
            ((TabLayout) bg.findViewById(R.id.tabLayout_color_image)).getTabAt(1).select();
            TestSupport.idle(100);
            search(bg, "sunset");
            assertEquals(View.GONE, bg.findViewById(R.id.progress_bar).getVisibility());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("500"));
        } finally {
            // Stopped with zero delay in finally, so the server goes away even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /**
     * Two taps before any idling must fetch the page only once; fetching the same two pictures
     * twice would give 24 instead of 22.
     */
    @Test public void nextTappedTwiceAddsItsPageOnce() throws Exception {
        serveImages();
        BackgroundActivity bg = openBackground(openEditor());
        ((TabLayout) bg.findViewById(R.id.tabLayout_color_image)).getTabAt(1).select();
        TestSupport.idle(100);
        search(bg, "sunset");
        GridView grid = bg.findViewById(R.id.grid_view_image_search_result);
        grid.setSelection(grid.getAdapter().getCount() - 1);
        layout(grid);
        bg.findViewById(R.id.next).performClick();
        bg.findViewById(R.id.next).performClick();
        TestSupport.idle(1500);
        assertEquals(22, results(grid).getCount());
    }

    /**
     * Destroys the background screen once while a page request is in flight, and once while a
     * search against the stopped stub is pending. The test passes if nothing fails after the
     * screen is gone.
     */
    @Test public void leavingImageSearchWhileAPageOrAFailingSearchIsPendingIsQuiet() throws Exception {
        serveImages();
        EditActivity edit = openEditor();
        ActivityController<BackgroundActivity> bg = backgroundScreen(edit);
        ((TabLayout) bg.get().findViewById(R.id.tabLayout_color_image)).getTabAt(1).select();
        TestSupport.idle(100);
        search(bg.get(), "sunset");
        GridView grid = bg.get().findViewById(R.id.grid_view_image_search_result);
        grid.setSelection(grid.getAdapter().getCount() - 1);
        layout(grid);
        bg.get().findViewById(R.id.next).performClick();
        bg.pause().stop().destroy();
        TestSupport.idle(1500);

        com.soltador.stubserver.StubServer.stop();
        bg = backgroundScreen(edit);
        ((TabLayout) bg.get().findViewById(R.id.tabLayout_color_image)).getTabAt(1).select();
        TestSupport.idle(100);
        EditText field = bg.get().findViewById(R.id.pixabay_text_search);
        field.setText("sunset");
        // There is no idling before destroying, so the failing search is still pending when the
        // screen closes.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        bg.pause().stop().destroy();
        TestSupport.idle(1500);
        assertTrue(bg.get().isDestroyed());
    }

    /**
     * Done with nothing picked returns empty extras, and the editor stays white with nothing to
     * undo. Transparent returns type "background" with isTransperant true and an undo entry whose
     * "nv" is "transparent". The back button returns RESULT_CANCELED.
     */
    @Test public void backgroundResultContract() {
        EditActivity edit = openEditor();
        LogoPlane plane = edit.findViewById(R.id.edit_board);

        BackgroundActivity bg = openBackground(edit);
        bg.findViewById(R.id.done_color).performClick(); // nothing picked
        assertTrue(shadowOf(bg).getResultIntent().getExtras().isEmpty());
        shadowOf(edit).receiveResult(bg.getIntent(), Activity.RESULT_OK,
                shadowOf(bg).getResultIntent());
        assertEquals(Color.WHITE, plane.getBgColor());
        assertFalse(LogoUtils.hasUndoAction());

        bg = openBackground(edit);
        bg.findViewById(R.id.transparent_color).performClick();
        bg.findViewById(R.id.done_color).performClick();
        Intent result = shadowOf(bg).getResultIntent();
        assertEquals("background", result.getStringExtra("type"));
        assertTrue(result.getBooleanExtra("isTransperant", false));
        shadowOf(edit).receiveResult(bg.getIntent(), Activity.RESULT_OK, result);
        assertTrue(plane.isTransparent());
        assertEquals("transparent", LogoUtils.actionListUndo.peek().getJSONObject().optString("nv"));

        bg = openBackground(edit);
        bg.findViewById(R.id.back_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bg).getResultCode());
    }

    // ---- steps a user takes ----

    private static EditActivity openEditor() {
        // Every editor in these tests is opened with IS_FIREBASE false.
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("IS_FIREBASE", false))
                .setup().get();
    }

    private static void addText(EditActivity edit, String text) {
        // The add-text button opens the text tools; 300 ms of idling lets them appear before the
        // text field is used.
        edit.findViewById(R.id.fab_add_text).performClick();
        TestSupport.idle(300);
        ((EditText) edit.findViewById(R.id.logo_text)).setText(text);
        edit.findViewById(R.id.text_done_btn).performClick();
        TestSupport.idle(100);
    }

    private static BackgroundActivity openBackground(EditActivity edit) {
        edit.findViewById(R.id.footer_container).performClick();
        // Only peeks at the queued intent, leaving it in the queue, whereas backgroundScreen takes
        // it out.
        Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals(BackgroundActivity.class.getName(), intent.getComponent().getClassName());
        BackgroundActivity bg = Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
        TestSupport.idle(100);
        return bg;
    }

    /** The background screen the editor's footer opens, to be left by the test. */
    private static ActivityController<BackgroundActivity> backgroundScreen(EditActivity edit) {
        edit.findViewById(R.id.footer_container).performClick();
        // Returns the controller rather than the activity, so the test can drive pause, stop and
        // destroy itself.
        ActivityController<BackgroundActivity> bg = Robolectric.buildActivity(BackgroundActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup();
        TestSupport.idle(100);
        return bg;
    }

    private static void pickBackgroundColour(EditActivity edit, String hex) {
        BackgroundActivity bg = openBackground(edit);
        ((EditText) bg.findViewById(R.id.hex_text)).setText(hex);
        bg.findViewById(R.id.done_color).performClick();
        // The background screen's own result code and intent are passed on, so the editor gets
        // whatever Done reported.
        shadowOf(edit).receiveResult(bg.getIntent(), shadowOf(bg).getResultCode(),
                shadowOf(bg).getResultIntent());
    }

    /**
     * Expects the Save dialog to open straight away. For a logo reopened from the gallery the
     * overwrite prompt comes first, so this helper does not fit that case.
     */
    static void saveNew(EditActivity edit, String name) {
        edit.findViewById(R.id.action_save).performClick();
        TestSupport.idle(100);
        DialogFragment save = dialog(edit, "Save");
        ((EditText) save.getDialog().findViewById(R.id.save_name_text)).setText(name);
        save.getDialog().findViewById(R.id.save_btn_save).performClick();
        TestSupport.idle(100);
    }

    /** Main screen → first logo of the Saved tab → its view screen → edit. */
    static EditActivity openFromGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(200);
        // The first tile of the Saved tab is opened. The main screen starts the view screen for a
        // result, so the intent is taken from that queue.
        galleryGrid(main).getChildAt(0).performClick();
        Intent view = shadowOf(main).getNextStartedActivityForResult().intent;
        LogoViewActivity logoView = Robolectric.buildActivity(LogoViewActivity.class, view).setup().get();
        logoView.findViewById(R.id.logo_btn_edit).performClick();
        Intent edit = nextStarted(logoView);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    private static void search(BackgroundActivity bg, String query) {
        EditText field = bg.findViewById(R.id.pixabay_text_search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.idle(1500);
    }

    private void serveImages() throws Exception {
        File root = temp.newFolder("images");
        for (int i = 1; i <= 22; i++) {
            // Shift binds tighter than |, so each picture gets red i × 11 with fixed green 0x40
            // and blue 0x20; for example, i = 3 gives 0xFF214020.
            png(new File(root, String.format("sunset_%02d.png", i)), 0xFF000000 | (i * 11) << 16 | 0x4020);
        }
        png(new File(root, "forest.png"), 0xFF228822);
        TestSupport.serve(root);
    }

    /** A 64x48 picture: left half the colour, right half white, so blur and brightness show. */
    private static void png(File file, int argb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Columns 0 to 31 get the colour and columns 32 to 63 get white.
                image.setRGB(x, y, x < 32 ? argb : 0xFFFFFFFF);
            }
        }
        // ImageIO is the desktop JDK's encoder, which works here because the tests run on the JVM.
        ImageIO.write(image, "png", file);
    }

    /**
     * Sends down, two moves and up, 50 ms apart, along the vertical centre of the bar. With a
     * width of 200 and a drag from 0.05 to 0.5, the x positions are 10, 55, 100 and 100. The view
     * must already be laid out, or every touch lands at x 0.
     */
    static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        TestSupport.idle(100);
    }

    static void layout(View view) {
        View root = view.getRootView();
        // Measures the root exactly at its current size and lays it out again, so views added or
        // scrolled since the last pass get positions before getChildAt is used.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    private static android.widget.ListAdapter results(GridView grid) {
        // The grid's adapter wraps the results together with the footer that holds Next, so counts
        // are taken from the wrapped adapter to include only results.
        return ((android.widget.WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    private static RecyclerView galleryGrid(MainActivity main) {
        // The view of the fragment holder is the RecyclerView itself; it is laid out before
        // returning so its tiles exist as children.
        RecyclerView grid = (RecyclerView) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder).getView();
        layout(grid);
        return grid;
    }

    private static DialogFragment dialog(android.support.v4.app.FragmentActivity activity, String tag) {
        // Returns null when no fragment has that tag, which the tests read as "dialog not shown".
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The next activity it started, past the piracy screen that the licence check opens. */
    private static Intent nextStarted(Activity activity) {
        Intent intent;
        // Discards piracy-screen intents one by one. It returns the first other intent, including
        // one with no component such as the chooser, or null once the queue is empty.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(PiracyActivity.class.getName()));
        return intent;
    }

    private static <T> T only(T[] items) {
        // Fails with the real count before indexing when the array does not hold exactly one item.
        assertEquals(1, items.length);
        return items[0];
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
