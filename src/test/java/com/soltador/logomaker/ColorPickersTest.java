/*
 * Drives the colour picker dialog, the picker fragment and the palette fragment with real touch
 * events and clicks, then records what each reports. touchRingAtBlue derives its touch point from
 * the ring's laid-out size, so each test idles the main looper after showing or adding a picker
 * and before touching it. The fragment reports through its activity, so Host implements the
 * fragment's callback interface and logs each call. The dialog and the palette report to listeners
 * that the tests set themselves. Assertions compare the last entry, or the whole list, as
 * lower-case hex from Integer.toHexString.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.soltador.logomaker.colorpicker.LineColorPicker;
import com.soltador.logomaker.dialogs.ColorPickerDialog;
import com.soltador.logomaker.fragments.ColorPaletteFragment;
import com.soltador.logomaker.fragments.ColorPickerFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The other versions' colour pickers on color_palette_layout: the user drags on the hue ring (or
 * taps a swatch) and the picker hands the colour to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickersTest {
    private static final int BLUE = 0xFF0000FF;

    /** Hosts a picker fragment and answers ColorPickerFragment's callbacks, as its activity must. */
    public static class Host extends FragmentActivity implements ColorPickerFragment.OnButtonClicked {
        /**
         * Each callback appends one string; a missing "key" argument makes the type print as
         * "null", as the fragment's hex-field test expects.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void OnCustomColor(int color, ColorPickerDialog.Type type) {
            calls.add(type + " " + Integer.toHexString(color));
        }

        @Override public void OnTransparent(boolean isEnabled) {
            calls.add("transparent " + isEnabled);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down and up at the same point 50 ms apart, then an idle so work posted by the touch runs
     * before any assertion.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Touches the hue ring at 240 degrees (clockwise from 3 o'clock): pure blue. */
    static void touchRingAtBlue(View root) {
        View ring = root.findViewById(R.id.color_picker_ring);
        // Trace for a 300 px ring: half is 150 and radius is 150 × (1 − 0.8/6) = 130. The touch
        // then lands at (150 − 65, 150 − 112.6), that is (85, 37.4), up and left of centre because
        // screen y grows downward.
        float half = Math.min(ring.getWidth(), ring.getHeight()) / 2f;
        // Fails with a clear message when layout has not sized the ring, since a zero size would
        // tap its centre.
        assertTrue("ring laid out", half > 0);
        float radius = half * (1 - 0.8f / 6);
        tap(ring, ring.getWidth() / 2f - 0.5f * radius, ring.getHeight() / 2f - 0.866f * radius);
    }

    private static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow() attaches the fragment synchronously; the idle that follows runs work posted
        // during layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return host;
    }

    @Test public void dialogHandsOnRingColourThenTransparent() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> seen = new ArrayList<>();
        ColorPickerDialog dialog = new ColorPickerDialog(host, ColorPickerDialog.Type.BACKGROUND);
        dialog.setOnColorChangeListener((type, color, isTransparent) ->
                seen.add(type + " " + Integer.toHexString(color) + " " + isTransparent));
        dialog.show();
        idle();

        touchRingAtBlue(dialog.getWindow().getDecorView());
        // The ring touch must report opaque blue with the transparent flag false.
        assertEquals("BACKGROUND ff0000ff false", seen.get(seen.size() - 1));
        dialog.findViewById(R.id.transparent_color).performClick();
        // The transparent button reports colour 0 with the flag true.
        assertEquals("BACKGROUND 0 true", seen.get(seen.size() - 1));
    }

    @Test public void dialogHexFieldFallsBackToWhiteOnANonHexText() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> seen = new ArrayList<>();
        ColorPickerDialog dialog = new ColorPickerDialog(host, ColorPickerDialog.Type.BACKGROUND);
        dialog.setOnColorChangeListener((type, color, isTransparent) ->
                seen.add(Integer.toHexString(color)));
        dialog.show();
        idle();

        EditText hex = dialog.findViewById(R.id.hex_text);
        // A non-hex text resets the field to FFFFFF, and the listener receives opaque white,
        // ffffffff.
        hex.setText("QQ");
        assertEquals("FFFFFF", hex.getText().toString());
        assertEquals("ffffffff", seen.get(seen.size() - 1));
    }

    @Test public void fragmentHandsOnColourTransparentAndRestoresColour() {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        // The "key" argument sets which type the fragment reports; without it the type arrives as
        // null.
        args.putSerializable("key", ColorPickerDialog.Type.BACKGROUND);
        fragment.setArguments(args);
        Host host = host(fragment);

        touchRingAtBlue(fragment.getView());
        assertEquals("BACKGROUND ff0000ff", host.calls.get(host.calls.size() - 1));
        fragment.getView().findViewById(R.id.transparent_color).performClick();
        assertEquals("transparent true", host.calls.get(host.calls.size() - 1));
        // Cleared so the next assertion proves that test_color makes exactly one call.
        host.calls.clear();
        fragment.getView().findViewById(R.id.test_color).performClick();
        // After transparent, the tester sends the picked blue again.
        assertEquals("[BACKGROUND ff0000ff]", host.calls.toString());
    }

    @Test public void fragmentHexFieldFallsBackToWhiteOnANonHexText() {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Host host = host(fragment);

        EditText hex = fragment.getView().findViewById(R.id.hex_text);
        hex.setText("QQ");
        assertEquals("FFFFFF", hex.getText().toString());
        assertEquals("null ffffffff", host.calls.get(host.calls.size() - 1));
    }

    @Test public void fragmentTesterTappedBeforeTransparentKeepsThePickedColour() {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("key", ColorPickerDialog.Type.BACKGROUND);
        fragment.setArguments(args);
        Host host = host(fragment);

        touchRingAtBlue(fragment.getView());
        fragment.getView().findViewById(R.id.test_color).performClick();
        // The hex field shows the picked colour as six upper-case digits with no alpha.
        assertEquals("0000FF", ((EditText) fragment.getView().findViewById(R.id.hex_text)).getText().toString());
        assertEquals("BACKGROUND ff0000ff", host.calls.get(host.calls.size() - 1));
    }

    @Test public void paletteHandsOnSwatchAndAppliedCustomColour() {
        ColorPaletteFragment fragment = new ColorPaletteFragment();
        List<String> seen = new ArrayList<>();
        fragment.setOnColorChangeListener(new ColorPaletteFragment.OnColorChangeListener() {
            @Override public void onColorChanged(int color, boolean isCustom) {
                seen.add(Integer.toHexString(color) + " " + isCustom);
            }

            @Override public void onDropMenuClicked() {
                seen.add("dropped");
            }
        });
        host(fragment);
        View root = fragment.getView();

        LineColorPicker swatches = root.findViewById(R.id.color_picker);
        int cell = swatches.getHeight();
        assertTrue("swatches laid out", cell > 0 && swatches.getWidth() > 3 * cell);
        // x is 2.5 swatch widths in, the middle of the third swatch; 7 colours across 700 px gives
        // x = 250.
        tap(swatches, 2.5f * swatches.getWidth() / swatches.getColors().length, cell / 2f);
        assertEquals(Integer.toHexString(swatches.getColors()[2]) + " false", seen.get(0));

        touchRingAtBlue(root);
        // The ring touch alone reports nothing; apply then sends blue with isCustom true, and
        // cancel reports "dropped".
        assertEquals(1, seen.size()); // the custom colour waits for apply
        root.findViewById(R.id.btn_apply_color).performClick();
        root.findViewById(R.id.btn_cancel_color).performClick();
        assertEquals("[" + seen.get(0) + ", ff0000ff true, dropped]", seen.toString());
    }
}
