/*
 * Drives the splash screen through a first start, a later start, starts after an update and starts
 * that go wrong, and checks the files and preference flags each start leaves behind. Each test
 * prepares the app with TestSupport.firstRun or TestSupport.install, then builds
 * SplashScreenActivity and waits for the intent it starts, which must name MainActivity every
 * time. The repaint of the image categories runs on its own thread, so awaitRepaint polls its
 * finished flag and its temporary folder before anything relies on the painted images.
 * startAsUpdate clears the version flag and the static first-launch field so that the next splash
 * starts as the first one after an update.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.soltador.common.util.SharedPreference;
import com.soltador.promo.CrossPromotion;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's first run: files.zip is extracted, every category repainted, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The database and the Arial font must already exist when the first-run intent comes back, but
     * the painted images are checked only after awaitRepaint returns true.
     */
    @Test public void firstRunExtractsAndRepaintsEveryCategoryThenOpensMain() {
        Intent next = TestSupport.firstRun();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        File files = TestSupport.app().getFilesDir();
        assertTrue(new File(TestSupport.app().getDatabasePath("logo.db").getPath()).exists());
        assertTrue(new File(files, "fonts/Arial.ttf").exists());
        // repaint runs on its own thread after MainActivity starts
        assertTrue(awaitRepaint());
        // list() gives null for a missing folder, so assertNotNull carries the category name as
        // its message and reports which category failed before the length check runs.
        for (String category : new String[] {"shapes", "arrows", "frames"}) {
            String[] painted = new File(files, "images/" + category).list();
            assertNotNull(category, painted);
            assertTrue(category, painted.length > 0);
        }
        // awaitRepaint returns the flag alone, so a leftover images_temp folder would not fail it;
        // this assertion checks that the repaint also removed its working folder.
        assertFalse(new File(files, "images_temp").exists());
    }

    /**
     * The default false means an unset flag counts as "not repainted yet".
     */
    private static boolean repainted() {
        return SharedPreference.getBoolean(TestSupport.app(), "REPAINT_FINISHED_FROM_V_24", false);
    }

    /**
     * The font deleted after the first run must still be gone after the second start, which shows
     * that the second start did not extract again, while the start still reaches MainActivity.
     */
    @Test public void secondStartSkipsExtraction() {
        TestSupport.firstRun();
        File arial = new File(TestSupport.app().getFilesDir(), "fonts/Arial.ttf");
        assertTrue(arial.delete());
        Intent next = TestSupport.waitForStart(
                Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 5);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(arial.exists());
    }

    /**
     * One saved logo gives the update migration some saved files to go through before it lets the
     * splash continue.
     */
    @Test public void updateMigrationGetsPastShortSavedFileNamesAndOpensMain() {
        TestSupport.firstRun();
        assertTrue(awaitRepaint());
        MainScreenTest.saveLogos("One"); // one.json, one.png, one_undoredo.json
        Intent next = startAsUpdate();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // startAsUpdate stored false here, so true means the update path ran and recorded itself.
        assertTrue(versionPrefs().getBoolean("IS_UPDATE_FROM_V_24", false));
        assertTrue(awaitRepaint());
    }

    /**
     * A plain file put in place of the saved-logos folder makes listing it fail during the
     * migration, yet the splash must still hand over to MainActivity.
     */
    @Test public void aFailedStartCheckStillLeavesTheSplash() throws Exception {
        TestSupport.firstRun();
        assertTrue(awaitRepaint());
        File saved = AppManager.getSavedFileLocation(TestSupport.app());
        // With &&, createNewFile runs only after the folder was deleted, so a failed delete fails
        // the assertion instead of leaving the folder.
        assertTrue(saved.delete() && saved.createNewFile()); // the migration cannot list saved logos
        Intent next = startAsUpdate();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A plain file named fonts keeps the fonts folder from being made, so writing the fonts fails.
     * The start still opens MainActivity but leaves EXTRACT_FINISHED_FROM_V_24 false, and once the
     * blocker is removed the next start extracts again and sets the flag.
     */
    @Test public void anExtractionThatFailsMidwayRunsAgainOnTheNextStart() throws Exception {
        TestSupport.install();
        File fonts = new File(TestSupport.app().getFilesDir(), "fonts");
        assertTrue(fonts.createNewFile()); // no fonts folder can be made: writing the fonts fails
        Intent next = TestSupport.waitForStart(
                Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 60);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedPreference.getBoolean(TestSupport.app(), "EXTRACT_FINISHED_FROM_V_24", false));

        assertTrue(fonts.delete());
        next = TestSupport.waitForStart(
                Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 60);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(fonts, "Arial.ttf").exists());
        assertTrue(SharedPreference.getBoolean(TestSupport.app(), "EXTRACT_FINISHED_FROM_V_24", false));
        assertTrue(awaitRepaint());
    }

    /**
     * Idles until the repaint thread has finished and removed its temporary folder, or 30 seconds
     * of idling have passed.
     */
    private static boolean awaitRepaint() {
        File temp = new File(TestSupport.app().getFilesDir(), "images_temp");
        // At most 60 rounds of 500 ms, which is 30 seconds of idling. The loop ends early only
        // when the flag is set and the temporary folder is gone.
        for (int i = 0; i < 60 && (!repainted() || temp.exists()); i++) {
            TestSupport.idle(500);
        }
        return repainted();
    }

    private static SharedPreferences versionPrefs() {
        return TestSupport.app().getSharedPreferences("version", Context.MODE_PRIVATE);
    }

    /** Starts the splash as the first start after an update from an older version. */
    private static Intent startAsUpdate() {
        // commit writes synchronously, so the splash built on the next line already reads false.
        versionPrefs().edit().putBoolean("IS_UPDATE_FROM_V_24", false).commit();
        // The field is static and keeps its value between tests, so it is set here on every call
        // rather than relying on earlier state.
        CrossPromotion.IS_FIRST_LAUNCH = false;
        return TestSupport.waitForStart(
                Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 60);
    }
}
