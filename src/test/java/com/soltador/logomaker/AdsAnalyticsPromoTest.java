/*
 * Covers when interstitial and exit ads appear after a save, which analytics channels receive
 * events, and when the cross-promotion dialog opens at launch. Every test begins with
 * PurchaseJobsTest.freshProcess(), then installs or first-runs the app through TestSupport and
 * drives real activities. Assertions read AppManager's static interstitial flag, the events
 * Answers logged, Robolectric's captured log tags, and the "version" preferences file that holds
 * the launch count. servePromo, launchWithCount and launchCount are static helpers that need no
 * test instance.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.soltador.ads.AdManager;
import com.soltador.analytics.BaseGAlog;
import com.soltador.analytics.GATracker;
import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.logomaker.util.GALog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Ads after saves and on exit, analytics events, and the cross promotion of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsPromoTest {
    /**
     * Holds the served promo feed and its image for the cross-promotion test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before public void setUp() throws Exception {
        PurchaseJobsTest.freshProcess();
    }

    @Test public void savesBringAnInterstitialOnEveryThirdReturnAndBackOffersTheExitAd() throws Exception {
        TestSupport.firstRun();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles 300 ms so the main screen's start-up work, including AdManager's init, finishes
        // before the check.
        TestSupport.idle(300);
        assertTrue(AdManager.isInitialized());

        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent(main.get(), EditActivity.class).putExtra("IS_FIREBASE", false)).setup().get();
        edit.findViewById(R.id.action_save).performClick();
        TestSupport.idle(300);
        // The save action shows a DialogFragment tagged "Save"; the name field and button are
        // looked up inside its dialog.
        Dialog save = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("Save")).getDialog();
        ((EditText) save.findViewById(R.id.save_name_text)).setText("Ads");
        save.findViewById(R.id.save_btn_save).performClick();
        TestSupport.idle(300);
        // A completed save sets the static flag that requests an interstitial on a later return to
        // the main screen.
        assertTrue(AppManager.showInterstitialAd);

        // Trace: resumes 1 and 2 leave the flag true, and on resume 3 the ad shows and clears it,
        // so the expected values are true, true, false.
        for (int resume = 1; resume <= 3; resume++) {
            main.pause().resume();
            TestSupport.idle(100);
            assertEquals(resume < 3, AppManager.showInterstitialAd); // the third return shows the ad
        }

        TestSupport.ignoreExitAdFailure(main.get());
        main.get().onBackPressed(); // no exit ad is ready: the "press again" note instead
        TestSupport.idle(100);
        // The note is a Snackbar, whose message sits in the snackbar_text view of the window.
        TextView note = main.get().getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(main.get().getString(R.string.press_again_to_close), note.getText().toString());
    }

    @Test public void eventsReachAnalyticsAnswersAndTheEventLog() {
        Logger.init("LogoMaker", true, false); // the event log writes only when debugging
        try {
            TestSupport.install();
            // Sends LAUNCH; the first "Analytics" log line must carry it, framed by frameEvent, as
            // the cd parameter.
            GATracker.trackSoltadorEvent(GALog.LAUNCH);
            assertTrue(BaseGAlog.IS_SMART_PHONE);
            assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg
                    .contains("cd=" + BaseGAlog.frameEvent("anmob", GALog.LAUNCH)));

            MainActivity main = PurchaseJobsTest.startMain();
            // The community and shop taps are what produce the Tap-Community content view and the
            // STORE entry checked below.
            main.findViewById(R.id.community_logo_fragment).performClick();
            main.findViewById(R.id.shop_icon).performClick();
            TestSupport.idle(300);
            List<String> names = new ArrayList<>();
            for (AnswersEvent event : Answers.getInstance().getLoggedEvents()) {
                names.add(event.getType() + ":" + event.getAttributes());
            }
            // The full name list is the failure message, so a miss shows every event logged.
            assertTrue(names.toString(), names.contains("custom:{Type=CERT_FAILED}"));
            assertTrue(names.toString(), names.contains("contentView:{contentId=Tap-Community, contentType=Community}"));
            List<String> tracked = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAnalytics")) {
                tracked.add(item.msg);
            }
            // INSTALL must sit at index 0 of the Flurry log, since this is the first launch after
            // install.
            assertEquals(tracked.toString(), 0, tracked.indexOf(GALog.INSTALL)); // the first launch
            assertTrue(tracked.contains(GALog.STORE));
        } finally {
            // Restores non-debug logging even when an assertion fails, so later tests log as
            // usual.
            Logger.init("LogoMaker", false, false);
        }
    }

    @Test public void theEleventhLaunchShowsTheAppOfThePromoFeed() throws Exception {
        // One non-randomised launch target with imageMaxRange 1, so its only image is
        // images/photo_1.png, which servePromo writes; %s in baseurl becomes the server's base
        // URL.
        servePromo(tmp.newFolder(), "<CrossPromo baseurl=\"%spromo\"><launch isRandomized=\"0\">"
                + "<target name=\"Photo Editor\" package=\"com.example.photo\" order=\"1\">"
                + "<props type=\"small\" imageMaxRange=\"1\" imagePattern=\"images/photo_#.png\""
                + " url=\"market://details?id=com.example.photo\"/></target></launch></CrossPromo>");
        // A stored count of 10 makes this the eleventh launch; it shows the promo and resets the
        // count to 0, as asserted below.
        AlertDialog promo = (AlertDialog) launchWithCount(10);
        assertNotNull(promo);
        assertEquals("Photo Editor", shadowOf(promo).getTitle().toString());
        assertNotNull(shadowOf(promo).getView()); // the promotion image from the feed's server
        assertEquals(0, launchCount());
        // The positive button must open the target's market URL through the application context.
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        Intent store = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.photo", store.getDataString());
    }

    /** Serves the feed (%s: the server's base URL) and the image it names. */
    static void servePromo(File root, String xml) throws Exception {
        // serve() returns the base URL that fills %s, so baseurl becomes that base followed by
        // "promo".
        String base = TestSupport.serve(root);
        File feed = new File(root, "promo/promo_android.xml");
        new File(root, "promo/images").mkdirs();
        // String.format replaces %s; any other percent sign in the XML would need writing as %%.
        Files.write(feed.toPath(), String.format(xml, base).getBytes(StandardCharsets.UTF_8));
        // The source path is relative to the working directory, so the test must run from the
        // project root.
        Files.copy(new File("src/main/res/drawable/app_icon.png").toPath(),
                new File(root, "promo/images/photo_1.png").toPath());
    }

    /** Starts the main screen with the launches counted so far; the dialog shown, if any. */
    static Dialog launchWithCount(int count) {
        TestSupport.install();
        // commit() writes synchronously, so the count is stored before the main screen reads it.
        TestSupport.app().getSharedPreferences("version", Context.MODE_PRIVATE).edit()
                .putInt("SHOW_PROMO_AD_COUNT", count).commit();
        PurchaseJobsTest.startMain();
        // Waits up to 50 rounds of 100 ms; returns null when no dialog appeared in that time.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            TestSupport.idle(100);
        }
        return ShadowDialog.getLatestDialog();
    }

    static int launchCount() {
        // Reads -1 when the key is absent, which differs from the 0 written after a promo is
        // shown.
        return TestSupport.app().getSharedPreferences("version", Context.MODE_PRIVATE)
                .getInt("SHOW_PROMO_AD_COUNT", -1);
    }
}
