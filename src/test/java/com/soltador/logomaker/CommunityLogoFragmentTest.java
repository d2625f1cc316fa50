/*
 * Robolectric tests of CommunityLogoFragment that write the local store file
 * files/firebase/database.json before the fragment is added, then inspect its logo container. One
 * test removes the fragment before its load can finish and expects no crash. The other serves
 * generated PNGs from a temp directory and checks which records are shown, their order, the loaded
 * images and the header tap. Images are told apart only by aspect ratio, which shape reads back,
 * so no pixels are compared. stopServer runs after every test.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.crashlytics.android.answers.Answers;
import com.soltador.logomaker.fragments.CommunityLogoFragment;
import com.soltador.stubserver.StubServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CommunityLogoFragment (the other version's strip of community logos): the latest approved logos
 * of the community store, newest first, with images loaded through mopub-volley; the header opens
 * PublicLogoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityLogoFragmentTest {

    /**
     * Runs after every test, including the one that serves nothing, so no served directory carries
     * over into the next test.
     */
    @After public void stopServer() {
        StubServer.stop();
    }

    /** An image whose shape tells which one arrived (its pixels are not rendered here). */
    private static void png(File file, int width, int height) throws IOException {
        // Creating the parent directories lets callers pass nested paths such as logos/old.png
        // under a fresh temp directory.
        file.getParentFile().mkdirs();
        // The pixels are never set; only width and height carry meaning. For example, 40x20 reads
        // back as wide.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /**
     * Name and url are concatenated unescaped, so they must not contain quotes. Every record gets
     * uuid u1 and timeStamp 1, so the one user entry supplies the owner of every logo.
     */
    private static String logo(String name, String url, boolean approved) {
        return "{\"imageFile\":\"" + name + ".png\",\"imageUrl\":\"" + url + "\",\"zipFile\":\"" + name
                + ".zip\",\"platform\":\"Android\",\"version\":\"v2.5.11\",\"store\":\"GOOGLE_PLAY\","
                + "\"uuid\":\"u1\",\"approved\":" + approved + ",\"downloadCount\":0,\"likes\":0,"
                + "\"viewCount\":0,\"timeStamp\":1,\"isPremium\":false}";
    }

    /**
     * Returns none while the view holds no BitmapDrawable, for example before an image arrives.
     * Otherwise it compares the bitmap's sides: 40x20 gives wide, 20x40 tall and 30x30 square.
     */
    private static String shape(View item, int id) {
        Drawable drawable = ((ImageView) item.findViewById(id)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return "none";
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return width > height ? "wide" : width < height ? "tall" : "square";
    }

    /**
     * The single approved record points at a local address; this test starts no server for it.
     */
    @Test public void latestLogosArrivingAfterTheFragmentIsRemovedDoNotCrash() throws IOException {
        File db = new File(TestSupport.app().getFilesDir(), "firebase/database.json");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), ("{\"logos\":{\"-K1\":"
                + logo("old", "http://127.0.0.1:9/old.png", true) + "}}").getBytes(StandardCharsets.UTF_8));

        // setup drives the activity to resumed, so the fragment can be committed synchronously
        // with commitNow.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        CommunityLogoFragment fragment = new CommunityLogoFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // The container is fetched before removal, because getView returns null once the
        // fragment's view is destroyed.
        ViewGroup logos = fragment.getView().findViewById(R.id.community_logo_container);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // A second of idling lets any pending load deliver after removal; the test passes only if
        // that delivery does not throw.
        TestSupport.idle(1000);
        // The detached container is expected to hold exactly one item, for the single stored
        // record.
        assertEquals(1, logos.getChildCount());
    }

    @Test public void listsLatestApprovedLogosNewestFirstAndOpensCommunity() throws IOException {
        File served = Files.createTempDirectory("community").toFile();
        png(new File(served, "logos/old.png"), 40, 20);
        png(new File(served, "logos/new.png"), 20, 40);
        png(new File(served, "logos/hidden.png"), 40, 20);
        // The avatar is square, so it can be told apart from the wide and tall logo images in the
        // same item.
        png(new File(served, "avatars/u1.png"), 30, 30);
        String root = TestSupport.serve(served).replace("localhost", "127.0.0.1");
        File db = new File(TestSupport.app().getFilesDir(), "firebase/database.json");
        db.getParentFile().mkdirs();
        // -K3 is unapproved and must not appear. User u1 supplies the avatar for both shown
        // records, since logo() fixes the uuid.
        Files.write(db.toPath(), ("{\"logos\":{"
                + "\"-K1\":" + logo("old", root + "logos/old.png", true) + ","
                + "\"-K2\":" + logo("new", root + "logos/new.png", true) + ","
                + "\"-K3\":" + logo("hidden", root + "logos/hidden.png", false) + "},"
                + "\"users\":{\"u1\":{\"username\":\"Ann\",\"avatarUrl\":\"" + root + "avatars/u1.png\"}}}")
                .getBytes(StandardCharsets.UTF_8));

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        CommunityLogoFragment fragment = new CommunityLogoFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ViewGroup logos = fragment.getView().findViewById(R.id.community_logo_container);
        // Polls up to 100 times at 100 ms until two items exist and the second item's logo has a
        // bitmap. The wait ends early on a fast run and gives up after about ten seconds.
        for (int i = 0; i < 100 && (logos.getChildCount() < 2
                || shape(logos.getChildAt(1), R.id.logo_image_view).equals("none")); i++) {
            TestSupport.idle(100);
        }
        // An extra half second lets the remaining image and avatar loads settle before asserting.
        TestSupport.idle(500);
        assertEquals(2, logos.getChildCount());
        // new.png is 20x40, so tall at index 0 shows that -K2 is placed before -K1.
        assertEquals("tall", shape(logos.getChildAt(0), R.id.logo_image_view)); // newest first
        assertEquals("wide", shape(logos.getChildAt(1), R.id.logo_image_view));
        for (int i = 0; i < 2; i++) {
            // Both owner images are the 30x30 avatar of u1.
            assertEquals("square", shape(logos.getChildAt(i), R.id.logo_owner));
        }

        // Clearing the logged events first means the check below sees only what this tap logs.
        Answers.getInstance().clearLoggedEvents();
        fragment.getView().findViewById(R.id.community_group).performClick();
        assertEquals(PublicLogoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Answers.getInstance().getLoggedEvents().toString().contains("Tap-Community"));
    }
}
