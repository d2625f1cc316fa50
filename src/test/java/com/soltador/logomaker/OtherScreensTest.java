/*
 * Builds screens and dialogs outside the main flow, each on its own, mostly hosted in a fresh
 * TestActivity and once in MainActivity. idle runs the main looper's queued work so fragment
 * commits, posted clicks and dismissals land before each check. The test that changes static
 * purchase state puts it back in a finally block. The promo dialog's daily limit is read back from
 * SharedPreference.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.crashlytics.android.answers.Answers;
import com.soltador.common.util.SharedPreference;
import com.soltador.iap.play.billing.PlayBillingService;
import com.soltador.logomaker.dialogs.CropImageDialog;
import com.soltador.logomaker.dialogs.HalfPriceDialog;
import com.soltador.logomaker.dialogs.ProfessionalLogoPromoDialog;
import com.soltador.logomaker.dialogs.UnlockShapeDialog;
import com.soltador.logomaker.fragments.ImageEditFragmentOld;
import com.soltador.logomaker.gpuimage.GPUImageView;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.BgImageVO;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The other versions' screens and dialogs, each through its own entry. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Runs the tasks already due on the main looper; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fresh TestActivity, taken through its whole setup.
     */
    private static TestActivity screen() {
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test public void testActivityShowsItsScreen() {
        ViewGroup content = screen().findViewById(android.R.id.content);
        // The first child of the content root's first child holds the test text.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(TestSupport.app().getString(R.string.test_screen_text), text.getText().toString());
    }

    @Test public void webviewActivityAsksForContactPageAndBackLeaves() {
        Activity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        // Loads the contact page with JavaScript on, and back finishes the activity.
        assertEquals("http://203.0.113.10/a/contact/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Done hands the listener a bitmap sized to the editor board, not to the 40 by 40 source, and
     * then removes the dialog.
     */
    @Test public void cropDialogReturnsBoardSizedCrop() {
        TestActivity activity = screen();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        List<Bitmap> cropped = new ArrayList<>();
        CropImageDialog dialog = CropImageDialog.newInstance();
        dialog.setData(photo);
        dialog.setListener(cropped::add);
        dialog.show(activity.getFragmentManager(), "crop");
        // The dialog uses the framework FragmentManager, so its pending show is run at once before
        // its view is looked up.
        activity.getFragmentManager().executePendingTransactions();
        idle();

        ImageView shown = dialog.getView().findViewById(R.id.image_crop);
        assertEquals(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        dialog.getView().findViewById(R.id.crop_image_done).performClick();
        Rect board = LogoUtils.getBoardDimension(activity);
        Bitmap result = cropped.get(0);
        assertEquals(board.width(), result.getWidth());
        assertEquals(board.height(), result.getHeight());
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test public void oldImageEditReturnsImageWithBlurAndBrightness() {
        TestActivity activity = screen();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ImageEditFragmentOld fragment = new ImageEditFragmentOld();
        // The 7 shows up as the name 7.jpg written to the parcel.
        fragment.setData(photo, 7);
        List<String> asked = new ArrayList<>();
        fragment.setEditImageListener(() -> asked.add("change"));
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();

        ((SeekBar) fragment.getView().findViewById(R.id.seek_bar_blur)).setProgress(40);
        View brightness = fragment.getView().findViewById(R.id.seek_bar_brightness);
        // A tap at the right end of the brightness bar sets it to its maximum, read back as 100.
        ColorPickersTest.tap(brightness, brightness.getWidth() - 1, brightness.getHeight() / 2f);

        BgImageVO vo = fragment.getImageData();
        assertEquals(photo, vo.getBitmap());
        // The parcel is read in the order it was written: name, blur 40, then brightness 100.
        Parcel parcel = Parcel.obtain();
        vo.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("7.jpg", parcel.readString());
        assertEquals(40, parcel.readInt());
        assertEquals(100, parcel.readInt());
        parcel.recycle();
        fragment.getView().findViewById(R.id.image_edit_btn_change).performClick();
        assertEquals("[change]", asked.toString());
    }

    @Test public void oldImageEditTouchOnBrightnessSwitchesToTheBrightnessFilter() {
        TestActivity activity = screen();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The mid-grey pixels make the change visible: at full brightness the centre pixel becomes
        // opaque white.
        photo.eraseColor(0xFF404040);
        ImageEditFragmentOld fragment = new ImageEditFragmentOld();
        fragment.setData(photo, 7);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();

        View brightness = fragment.getView().findViewById(R.id.seek_bar_brightness);
        ColorPickersTest.tap(brightness, brightness.getWidth() - 1, brightness.getHeight() / 2f);
        GPUImageView shown = fragment.getView().findViewById(R.id.gpu_image_view);
        assertEquals(0xFFFFFFFF, shown.capture().getPixel(20, 20));
    }

    @Test public void halfPriceDialogBuysTheHalfPricePackUnlessClosed() {
        TestSupport.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The second call on the same day answers false.
        assertTrue(HalfPriceDialog.isShowDialog(main)); // once a day
        assertFalse(HalfPriceDialog.isShowDialog(main));
        // Marks the shapes pack SKU as owned in PlayBillingService.OWNED, so that buying it ends
        // with the shapes unlocked.
        PlayBillingService.OWNED.put(AppConstants.IAP_UNLOCK_SHAPES_3_49.getSku(), "GPA.1234-5678-9012-34567");
        try {
            // Closing the dialog must not buy; clicking its body buys the pack and removes the
            // dialog.
            showHalfPrice(main).getView().findViewById(R.id.close_dialog).performClick();
            idle();
            assertFalse(AppConstants.isShapesUnlocked);
            HalfPriceDialog offer = showHalfPrice(main);
            offer.getView().performClick();
            idle();
            assertTrue(AppConstants.isShapesUnlocked);
            assertFalse(offer.isAdded());
        } finally {
            PlayBillingService.OWNED.clear();
            AppConstants.isShapesUnlocked = false;
        }
    }

    /**
     * Shown through the framework FragmentManager with its pending transactions run, so getView is
     * ready on return.
     */
    private static HalfPriceDialog showHalfPrice(Activity host) {
        HalfPriceDialog dialog = new HalfPriceDialog();
        dialog.show(host.getFragmentManager(), "half");
        host.getFragmentManager().executePendingTransactions();
        return dialog;
    }

    /**
     * Each button calls its own listener method, and the list records them in click order.
     */
    @Test public void unlockShapeDialogHandsOnBothChoices() {
        List<String> choices = new ArrayList<>();
        UnlockShapeDialog dialog = new UnlockShapeDialog(screen());
        dialog.setListener(new UnlockShapeDialog.UnlockShapeListener() {
            @Override public void onBuyProPack() {
                choices.add("buy");
            }

            @Override public void watchVideo() {
                choices.add("video");
            }
        });
        dialog.show();
        dialog.findViewById(R.id.btn_watch_video).performClick();
        dialog.findViewById(R.id.unlock_all_btn).performClick();
        assertEquals("[video, buy]", choices.toString());
    }

    @Test public void promoDialogOpensPromoLinkAndCloses() {
        TestActivity activity = screen();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Clears earlier Answers events so that index 0 is this dialog's click.
        Answers.getInstance().clearLoggedEvents();
        ProfessionalLogoPromoDialog.ShowDialog(activity, fragments);
        idle();
        ProfessionalLogoPromoDialog dialog =
                (ProfessionalLogoPromoDialog) fragments.findFragmentByTag("PromoDialog");
        List<String> dismissed = new ArrayList<>();
        dialog.setListener(() -> dismissed.add("dismissed"));

        dialog.getView().findViewById(R.id.promo_image).performClick();
        Intent promo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals("http://203.0.113.10/a/promo/", promo.getDataString());
        assertEquals("CLD_Clicked", Answers.getInstance().getLoggedEvents().get(0).getName());

        View close = dialog.getView().findViewById(R.id.promo_btn_close);
        assertEquals(View.GONE, close.getVisibility());
        // The close button stays hidden until 3 seconds have passed on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        idle();
        assertEquals("[dismissed]", dismissed.toString());
        assertNull(fragments.findFragmentByTag("PromoDialog"));
    }

    /**
     * Two calls on one day each show the dialog; the third shows nothing.
     */
    @Test public void promoDialogShowsAtMostTwiceADay() {
        TestActivity activity = screen();
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (int shown = 0; shown < 2; shown++) {
            ProfessionalLogoPromoDialog.ShowDialog(activity, fragments);
            idle();
            ProfessionalLogoPromoDialog dialog =
                    (ProfessionalLogoPromoDialog) fragments.findFragmentByTag("PromoDialog");
            assertNotNull("shown " + (shown + 1), dialog);
            dialog.dismiss();
            idle();
        }
        ProfessionalLogoPromoDialog.ShowDialog(activity, fragments);
        idle();
        assertNull(fragments.findFragmentByTag("PromoDialog"));
        // the count is kept with today's date, so another day starts a new count
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), SharedPreference.getString(
                activity, ProfessionalLogoPromoDialog.PROFESSIONAL_LOGO_PROMO_LAST_UPDATED_DATE, null));
    }
}
