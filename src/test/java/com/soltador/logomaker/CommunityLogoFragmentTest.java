package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.crashlytics.android.answers.Answers;
import com.soltador.logomaker.fragments.CommunityLogoFragment;
import com.soltador.stubserver.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * CommunityLogoFragment (the other version's strip of community logos): the latest approved logos
 * of the community store, newest first, with images loaded through mopub-volley; the header opens
 * PublicLogoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityLogoFragmentTest {

  @After public void stopServer() {
    StubServer.stop();
  }

  private static void png(File file, int color) throws IOException {
    file.getParentFile().mkdirs();
    Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static String logo(String name, String url, boolean approved) {
    return "{\"imageFile\":\"" + name + ".png\",\"imageUrl\":\"" + url + "\",\"zipFile\":\"" + name
        + ".zip\",\"platform\":\"Android\",\"version\":\"v2.5.11\",\"store\":\"GOOGLE_PLAY\","
        + "\"uuid\":\"u1\",\"approved\":" + approved + ",\"downloadCount\":0,\"likes\":0,"
        + "\"viewCount\":0,\"timeStamp\":1,\"isPremium\":false}";
  }

  private static int centre(Drawable drawable) {
    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  @Test public void listsLatestApprovedLogosNewestFirstAndOpensCommunity() throws IOException {
    File served = Files.createTempDirectory("community").toFile();
    png(new File(served, "logos/old.png"), Color.BLUE);
    png(new File(served, "logos/new.png"), Color.RED);
    png(new File(served, "logos/hidden.png"), Color.GREEN);
    png(new File(served, "avatars/u1.png"), Color.YELLOW);
    String root = TestSupport.serve(served).replace("localhost", "127.0.0.1");
    File db = new File(TestSupport.app().getFilesDir(), "firebase/database.json");
    db.getParentFile().mkdirs();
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
    for (int i = 0; i < 100 && (logos.getChildCount() < 2
        || !(((ImageView) logos.getChildAt(1).findViewById(R.id.logo_owner)).getDrawable()
            instanceof BitmapDrawable)); i++) {
      TestSupport.idle(100);
    }
    assertEquals(2, logos.getChildCount());
    TestSupport.idle(500);
    int[] expected = {Color.RED, Color.BLUE};
    for (int i = 0; i < 2; i++) {
      assertEquals(expected[i],
          centre(((ImageView) logos.getChildAt(i).findViewById(R.id.logo_image_view)).getDrawable()));
      assertEquals(Color.YELLOW,
          centre(((ImageView) logos.getChildAt(i).findViewById(R.id.logo_owner)).getDrawable()));
    }

    Answers.getInstance().clearLoggedEvents();
    fragment.getView().findViewById(R.id.community_group).performClick();
    assertEquals(PublicLogoActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(Answers.getInstance().getLoggedEvents().toString().contains("Tap-Community"));
  }
}
