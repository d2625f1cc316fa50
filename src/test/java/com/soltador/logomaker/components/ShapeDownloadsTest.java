/*
 * Writes content/assets and content/images files into a temporary folder, serves it with
 * TestSupport.serve and runs one of the app's shape downloaders, then idles the main looper until
 * the downloader reports. setUp gives the activity's files dir a masterJsonState.json in which
 * badges has status 0, so a finished category download shows up as that status turning to 1.
 * Category downloads report success through their listener and failure only through the
 * "FileDownloader" log. Single-shape downloads report through a FirebaseActionListener, and every
 * response is collected in events. tearDown stops the server, freeing its port for the next test.
 */
package com.soltador.logomaker.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.TestSupport;
import com.soltador.logomaker.util.DownloadOlderImages;
import com.soltador.logomaker.util.DownloadResourceImages;
import com.soltador.logomaker.util.FirebaseActionListener;
import com.soltador.logomaker.vo.ShapeVO;
import com.soltador.stubserver.StubServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Shapes fetched from the content server stand-in: a category's zip (as the editor asks for a
 * category not yet on the device), single shapes from assets/ (image list, shared logos) and
 * older ones from images/ (shared logos).
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeDownloadsTest {
    @Rule public TemporaryFolder server = new TemporaryFolder();

    private Activity activity;
    private File files;
    /**
     * Completion reports from the downloaders, in arrival order; the assertions compare their
     * exact text and count.
     */
    private final List<String> events = new ArrayList<>();

    @Before public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        files = activity.getFilesDir();
        AppConstants.repainted = true; // as after the first run
        // badges must stay the second entry, because status() reads the entry at index 1.
        write(new File(files, "masterJsonState.json"), ("{\"data\":[{\"categoryName\":\"shapes\",\"status\":1},"
                + "{\"categoryName\":\"badges\",\"status\":0}]}").getBytes(StandardCharsets.UTF_8));
    }

    @After public void tearDown() {
        StubServer.stop();
    }

    @Test public void categoryZipIsUnpackedIntoImagesAndMarkedDownloaded() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // A directory entry followed by a file entry; after unpacking, the PNG is expected
            // under images/badges and images/badges.zip must be gone.
            out.putNextEntry(new ZipEntry("badges/"));
            out.putNextEntry(new ZipEntry("badges/badge_1.png"));
            out.write(png());
        }
        write(new File(server.getRoot(), "content/assets/badges.zip"), zip.toByteArray());
        TestSupport.serve(server.getRoot());

        // Null means no error was logged under FileDownloader before the completion arrived.
        assertEquals(null, downloadCategory());
        assertEquals("[completed badges]", events.toString());
        assertNotNull(BitmapFactory.decodeFile(new File(files, "images/badges/badge_1.png").getPath()));
        assertFalse(new File(files, "images/badges.zip").exists());
        assertEquals(1, status("badges"));
    }

    @Test public void categoryDownloadFailuresAreToldAndLeaveItUnmarked() throws Exception {
        TestSupport.serve(server.getRoot()); // no zip: 404 on both servers
        assertEquals("Check Alternate Server", downloadCategory());

        // The second attempt has no server to connect to, so it fails with the connection message;
        // events stays empty because neither attempt completed, and badges keeps status 0.
        StubServer.stop(); // no server: the download fails and nothing is unpacked
        assertEquals("Download Failed, Please check your internet connection and try again!", downloadCategory());
        assertTrue(events.isEmpty());
        assertEquals(0, status("badges"));
    }

    @Test public void missingShapesAreFetchedFromAssetsAndMissingOnesReported() throws Exception {
        write(new File(server.getRoot(), "content/assets/badges/star.png"), png());
        TestSupport.serve(server.getRoot());
        // One shape exists on the server and one does not, yet the whole list produces a single
        // "Complete".
        new DownloadResourceImages().getResource(activity,
                new ArrayList<>(Arrays.asList(shape("star.png"), shape("gone.png"))), listener());
        waitForEvents(1);
        assertEquals("[Complete]", events.toString());
        assertTrue(new File(files, "images/badges/star.png").exists());
        // The saved file must no longer be held open, meaning the downloader closed its output.
        assertFalse(isOpen(new File(files, "images/badges/star.png")));
        assertFalse(new File(files, "images/badges/gone.png").exists());

        // With the server gone, the list still ends in one more report and writes no file.
        StubServer.stop();
        new DownloadResourceImages().getResource(activity,
                new ArrayList<>(Arrays.asList(shape("gone.png"))), listener());
        waitForEvents(2);
        assertFalse(new File(files, "images/badges/gone.png").exists());
    }

    /**
     * No server runs in this test, and a shape with no category still finishes the list with
     * "Complete".
     */
    @Test public void shapeWithoutCategoryEndsTheDownloadWithShapesMissing() {
        ShapeVO shape = new ShapeVO();
        shape.name = "star.png";
        new DownloadResourceImages().getResource(activity, new ArrayList<>(Arrays.asList(shape)),
                listener());
        waitForEvents(1);
        assertEquals("[Complete]", events.toString());
    }

    @Test public void olderShapeIsFetchedFromImagesAndSavedAsPng() throws Exception {
        write(new File(server.getRoot(), "content/images/badges/old.png"), png());
        TestSupport.serve(server.getRoot());
        new DownloadOlderImages().getShape(activity, shape("old.png"), listener());
        waitForEvents(1);
        Bitmap saved = BitmapFactory.decodeFile(new File(files, "images/badges/old.png").getPath());
        // Width 8 comes from png(), showing that the file was decoded and saved as a real PNG.
        assertEquals(8, saved.getWidth());

        new DownloadOlderImages().getShape(activity, shape("absent.png"), listener());
        waitForEvents(2);
        // Each getShape call reports an empty string, including the one for the shape the server
        // lacks.
        assertEquals("[, ]", events.toString());
    }

    /**
     * Returns the error shown to the user (as the toast text; Robolectric's toasts have no view,
     * so CommonUtils.showToast stops before showing and the error is read from the log), or null.
     */
    private String downloadCategory() {
        // As EditActivity.downloadPackage starts it for a category the user opens.
        PackageDownloader downloader = new PackageDownloader();
        downloader.setOnDownloadListener(new PackageDownloader.PackageDownloadListener() {
            @Override public void onDownloadCompleted(ShapeVO shapeVO) {
                events.add("completed " + shapeVO.getCategory());
            }
        });
        ShapeVO category = new ShapeVO();
        category.setCategory("badges");
        ShadowLog.clear();
        // The download is an inner class, so it needs the outer downloader whose listener records
        // completion.
        downloader.new PackageDownload(activity, category).execute(category.getCategory());
        // Up to 100 rounds of 50 ms, ending early once the download completes or logs an error.
        for (int i = 0; i < 100 && events.isEmpty() && ShadowLog.getLogsForTag("FileDownloader").isEmpty(); i++) {
            TestSupport.idle(50);
        }
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("FileDownloader");
        // Only the first error counts; removing the "onPostExecute: " prefix leaves the toast
        // text.
        return errors.isEmpty() ? null : errors.get(0).msg.replace("onPostExecute: ", "");
    }

    private FirebaseActionListener listener() {
        return new FirebaseActionListener() {
            @Override public void onComplete(String response) {
                events.add(response);
            }
        };
    }

    /**
     * Asserts the exact count after waiting, so an extra or missing report fails the test.
     */
    private void waitForEvents(int count) {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            TestSupport.idle(50);
        }
        assertEquals(count, events.size());
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        // Relies on Linux's /proc/self/fd, where each entry links to the path an open descriptor
        // refers to.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) {
                    return true;
                }
            } catch (java.io.IOException gone) {
                // closed while listed
            }
        }
        return false;
    }

    private int status(String category) throws Exception {
        String json = new String(Files.readAllBytes(new File(files, "masterJsonState.json").toPath()),
                StandardCharsets.UTF_8);
        // Reads the entry at index 1, which setUp wrote as badges.
        return new JSONObject(json).getJSONArray("data").getJSONObject(1).getInt("status");
    }

    private static ShapeVO shape(String name) {
        ShapeVO shape = new ShapeVO();
        shape.setCategory("badges");
        shape.name = name;
        return shape;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 8x8 ARGB bitmap compressed to PNG bytes, which BitmapFactory can decode back.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the missing parent folders, such as content/assets/badges, before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
