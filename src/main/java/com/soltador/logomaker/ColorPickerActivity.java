/*
 * Full-screen color chooser that returns one color to the activity that started it. A ring picker
 * feeds a diamond picker, whose changes repaint a round swatch and rewrite a hex field; typing in
 * the hex field repaints the swatch directly. The swatch and a transparent button form a two-way
 * choice recorded in isTransparent. The "type" extra picks the mode: BACKGROUND adds the
 * transparent option and its own title, NORMAL hides the toggle switcher, and the result carries
 * color, type and the transparent flag.
 */
package com.soltador.logomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltador.logomaker.colorpicker.ColorPicker;
import com.soltador.logomaker.colorpicker.ColorPickerView;
import com.soltador.logomaker.dialogs.ColorPickerDialog;
import com.soltador.logomaker.util.LogoUtils;

public class ColorPickerActivity extends Activity implements View.OnClickListener {

    private ColorPicker colorPickerRing;
    private ColorPickerView colorPickerDiamond;
    private RadioButton tester;
    private EditText mHexText;
    /**
     * Written only by the diamond listener and the hex watcher; it stays 0 if neither has run when
     * Done is pressed.
     */
    private int mCustomColor;
    /**
     * Set by the two swatch buttons and sent back as isTransperant; false until the transparent
     * button is tapped.
     */
    private boolean isTransparent;
    private ImageView transparent;
    private ColorPickerDialog.Type mType;
    private GradientDrawable gradientBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.color_palette_layout);

        mType = ColorPickerDialog.Type.getFromString(getIntent().getStringExtra("type"));

        if (mType == ColorPickerDialog.Type.NORMAL) {
            findViewById(R.id.toggle_switcher).setVisibility(View.GONE);
        } else {
            findViewById(R.id.toggle_switcher).setVisibility(View.VISIBLE);
        }

        // This screen confirms through Done and Back only, so the cancel and apply buttons are
        // hidden.
        findViewById(R.id.btn_cancel_color).setVisibility(View.GONE);
        findViewById(R.id.btn_apply_color).setVisibility(View.GONE);

        findViewById(R.id.done_color).setVisibility(View.VISIBLE);
        findViewById(R.id.done_color).setOnClickListener(this);

        ImageButton btnBack = (ImageButton) findViewById(R.id.back_btn);
        btnBack.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(this);

        LinearLayout parentView = (LinearLayout) findViewById(R.id.parent_view);
        parentView.setBackgroundResource(R.drawable.gradient_rounded_bg);

        findViewById(R.id.action_bar).setBackgroundColor(Color.parseColor("#111111"));

        mHexText = (EditText) findViewById(R.id.hex_text);
        tester = (RadioButton) findViewById(R.id.test_color);
        tester.setOnClickListener(this);
        transparent = (ImageView) findViewById(R.id.transparent_color);
        transparent.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.change_color).setVisibility(View.GONE);
        // Both branches show the same panels; they differ only in the title and in whether the
        // transparent choice is offered.
        if (mType == ColorPickerDialog.Type.BACKGROUND) {
            title.setText(getResources().getString(R.string.title_bg));
            findViewById(R.id.selected_color_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_color_layout).setVisibility(View.GONE);
            transparent.setVisibility(View.VISIBLE);
        } else {
            title.setText(getResources().getString(R.string.pick_color));
            findViewById(R.id.linear_color_layout).setVisibility(View.GONE);
            findViewById(R.id.selected_color_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
            transparent.setVisibility(View.GONE);
        }


        // The test swatch's background must be a GradientDrawable or this cast throws; the same
        // drawable is recolored by both listeners and restroked by onClick.
        gradientBackground = (GradientDrawable) tester.getBackground();

        colorPickerDiamond = (ColorPickerView) findViewById(R.id.color_picker_diamond);
        colorPickerDiamond.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mCustomColor = color;
                gradientBackground.setColor(color);
                // Masks off alpha and pads to six uppercase digits, so 0x8000FF00 becomes #00FF00
                // and the field shows 00FF00.
                String text = String.format("#%06X", 0xFFFFFF & color);
                // Once the hex watcher is attached, this setText runs afterTextChanged, which
                // reparses the six digits and replaces mCustomColor with its fully opaque form.
                mHexText.setText(text.substring(1));
                // Keeps the 5-pixel white border on the swatch while it is the selected choice.
                if (tester.isChecked()) {
                    gradientBackground.setStroke(5, Color.WHITE);
                }
            }
        });

        colorPickerRing = (ColorPicker) findViewById(R.id.color_picker_ring);
        colorPickerRing.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Ring selections reach the swatch and hex field only through the diamond picker.
                colorPickerDiamond.setColor(color, true);
            }
        });

        // Seeds the swatch and the hex text from the ring's starting color before any user input.
        gradientBackground.setColor(colorPickerRing.getColor());
        colorPickerRing.setColor(colorPickerRing.getColor());

        String text = String.format("#%06X", 0xFFFFFF & colorPickerRing.getColor());
        mHexText.setText(text.substring(1));
        // Attached after the initial setText, so that first write does not touch mCustomColor.
        mHexText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String hex = mHexText.getText().toString();
                    // An emptied field counts as 0, giving 0xFF000000, opaque black; FF0000 gives
                    // 16711680 − 16777216 = −65536, which is 0xFFFF0000, opaque red; seven or more
                    // digits reach the alpha byte, so 1000000 gives 0.
                    if (TextUtils.isEmpty(hex)) hex = "0";
                    // subtracting 0x01000000 wraps a 6-digit RGB value to full alpha
                    mCustomColor = Integer.parseInt(hex, 16) - 16777216;
                } catch (Exception ex) {
                    // Text that does not parse as an int, such as non-hex characters or values
                    // above 7FFFFFFF, resets the field; that setText reruns this watcher, which
                    // stores opaque white before the line below applies it.
                    mHexText.setText("FFFFFF");
                }
                // Also runs after a failed parse, with mCustomColor then holding the value set by
                // the nested watcher call.
                gradientBackground.setColor(mCustomColor);
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back returns RESULT_CANCELED with no data.
        if (id == R.id.back_btn) {
            LogoUtils.btnClicked(this);
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.test_color) {
            isTransparent = false;
            gradientBackground.setStroke(5, Color.WHITE);
            transparent.setBackground(null);
            tester.setChecked(true);

        } else if (id == R.id.transparent_color) {
            // Choosing transparent sets the flag, drops the swatch's border by setting its width
            // to 0, and shows the transparent button's highlight.
            isTransparent = true;
            gradientBackground.setStroke(0, mCustomColor);
            transparent.setBackgroundResource(R.drawable.tranparent_rounded_bg);
            tester.setChecked(false);

        } else if (id == R.id.done_color) {
            LogoUtils.btnClicked(this);
            // Reuses the launching intent, so its extras go back too, with color, type and
            // isTransperant overwritten.
            Intent result = getIntent();
            result.putExtra("color", mCustomColor);
            // Echoes the mode this screen was opened with.
            result.putExtra("type", mType.getName());
            result.putExtra("isTransperant", isTransparent);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
