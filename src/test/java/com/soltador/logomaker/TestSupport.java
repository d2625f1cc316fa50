package com.soltador.logomaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import com.soltador.stubserver.StubServer;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the device as Android sets it up (an installed certificate, granted
 * storage), the app's own first run, and idling the main looper while background work ends.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Android installs every app with its signing certificate; Robolectric's package has none, so
     * it gets a made-up one (never the certificate the app expects). Storage is granted as a user
     * would grant it when asked.
     */
    public static void install() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the launcher's first run (extraction of files.zip) until it opens MainActivity. */
    public static Intent firstRun() {
        install();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return waitForStart(splash, 60);
    }

    /** Idles the main looper until the activity starts another one, or the seconds pass. */
    public static Intent waitForStart(Activity activity, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            pause();
        }
        return null;
    }

    /** Idles the main looper for the given time, letting background threads run meanwhile. */
    public static void idle(int millis) {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops the exit ad's load failure, which the ads SDK may report at any time, from making the
     * next back press on the Saved tab end the process, and forgets one already reported.
     */
    public static void ignoreExitAdFailure(MainActivity main) throws ReflectiveOperationException {
        com.soltador.common.ads.AdMob.setListener(null);
        java.lang.reflect.Field pressed = MainActivity.class.getDeclaredField("doubleBackToExitPressedOnce");
        pressed.setAccessible(true);
        pressed.setBoolean(main, false);
    }

    /**
     * Starts the stand-in server over the folder on the port that the URL settings name
     * (stub.port, set by the pom) and returns its root URL.
     */
    public static String serve(File root) throws IOException {
        return StubServer.start(root, Integer.getInteger("stub.port", 18080));
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
