/*
 * Shows a color chooser in which a ring picker drives a diamond picker, a hex field accepts typed
 * RRGGBB codes and a transparent option is offered. Each change is reported at once to the
 * OnColorChangeListener together with the dialog's Type. The Type picks the layout: BACKGROUND
 * shows a centered rounded dialog with a selected-color row and an action bar, and the other types
 * show a full-width dark panel docked at top-start. mCustomColor holds the latest color and is
 * shared by the diamond callback, the hex watcher and the test-color button.
 */
package com.soltador.logomaker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.soltador.logomaker.R;
import com.soltador.logomaker.colorpicker.ColorPicker;
import com.soltador.logomaker.colorpicker.ColorPickerView;
import com.soltador.logomaker.util.LogoUtils;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * This is the tester button's own background: its fill mirrors the current color, and a white
     * stroke marks that the tester is selected rather than transparent.
     */
    private GradientDrawable gradientBackground;

    private OnColorChangeListener colorChangeListener;
    private ColorPickerView colorPickerDiamond;
    private ColorPicker colorPickerRing;
    /**
     * The color most recently chosen by the diamond or the hex field; the transparent choice does
     * not overwrite it, so tapping the tester brings it back.
     */
    protected int mCustomColor;
    private EditText mHexText;
    private RadioButton tester;
    private ImageView transparent;
    private Type type;

    Context mContext;

    public void setOnColorChangeListener(
            OnColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public enum Type {
        BACKGROUND("background"), NORMAL("normal"), BACKGROUND_IMAGE("background_image");
        String name;

        public String getName() {
            return name;
        }

        private Type(String name) {
            this.name = name;
        }

        /**
         * Null, empty or "normal" gives NORMAL and "background_image" gives BACKGROUND_IMAGE; any
         * other string, such as "foo", falls through to BACKGROUND.
         */
        public static Type getFromString(String str) {
            if (TextUtils.isEmpty(str) || str.equals(NORMAL.name)) {
                return NORMAL;
            }

            if (str.equals(BACKGROUND_IMAGE.name)) {
                return BACKGROUND_IMAGE;
            }

            return BACKGROUND;
        }

    }

    /**
     * The type only takes effect in onCreate, where it chooses the layout and the window
     * placement.
     */
    public ColorPickerDialog(Context context, ColorPickerDialog.Type type) {
        super(context, R.style.dialog_theme);
        this.type = type;
        mContext = context;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_palette_layout);
        View view = findViewById(R.id.parent_view);
        mHexText = (EditText) findViewById(R.id.hex_text);
        final ImageButton changeColor = (ImageButton) findViewById(R.id.change_color);
        if (type == Type.BACKGROUND) {
            view.setBackgroundResource(R.drawable.rounded_bg);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            findViewById(R.id.selected_color_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_color_layout).setVisibility(View.GONE);
            changeColor.setVisibility(View.GONE);
        } else {
            changeColor.setVisibility(View.VISIBLE);
            findViewById(R.id.linear_color_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.selected_color_layout).setVisibility(View.GONE);
            findViewById(R.id.action_bar).setVisibility(View.GONE);
            // These window attributes are changed in place; top-start gravity and full screen
            // width dock the panel along the top edge.
            getWindow().getAttributes().gravity = Gravity.TOP
                    | Gravity.START;
            view.setBackgroundColor(
                    Color.parseColor("#303030"));
            getWindow().getAttributes().width = getContext().getResources()
                    .getDisplayMetrics().widthPixels;
        }

        findViewById(R.id.btn_cancel_color).setOnClickListener(this);
        findViewById(R.id.cancel_color).setOnClickListener(this);
        findViewById(R.id.apply_color).setOnClickListener(this);

        tester = (RadioButton) findViewById(R.id.test_color);
        tester.setOnClickListener(this);
        transparent = (ImageView) findViewById(R.id.transparent_color);
        transparent.setOnClickListener(this);
        // The cast needs the test_color view's background to be a GradientDrawable, or onCreate
        // throws ClassCastException.
        gradientBackground = (GradientDrawable) tester.getBackground();

        colorPickerDiamond = (ColorPickerView) findViewById(R.id.color_picker_diamond);
        colorPickerDiamond
                .setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mCustomColor = color;
                        gradientBackground.setColor(color);
                        // The mask drops alpha, so 0xFF3366CC shows as "3366CC"; setting the text
                        // fires the hex watcher, which parses it and notifies the listener again,
                        // so each diamond change is heard twice.
                        String hex = String.format("#%06X", (0xFFFFFF & color));
                        mHexText.setText(hex.substring(1));
                        changeColor.setBackgroundColor(color);
                        // Redraws the white outline so it stays visible while the tester is
                        // selected.
                        if (tester.isChecked()) {
                            gradientBackground.setStroke(5, Color.WHITE);
                        }
                        if (colorChangeListener != null) {
                            colorChangeListener.onColorChanged(type, color, false);
                        }
                    }

                });

        colorPickerRing = (ColorPicker) findViewById(R.id.color_picker_ring);
        colorPickerRing
                .setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // Ring changes are not applied here; they are passed on to the diamond
                        // picker.
                        colorPickerDiamond.setColor(color, true);
                    }
                });
        // All views are seeded from the ring's starting color before the watcher is attached, so
        // this first setText does not notify the listener.
        colorPickerDiamond.setColor(colorPickerRing.getColor());
        gradientBackground.setColor(colorPickerRing.getColor());
        String hex = String.format("#%06X",
                (0xFFFFFF & colorPickerRing.getColor()));
        mHexText.setText(hex.substring(1));
        changeColor.setBackgroundColor(colorPickerRing.getColor());
        mHexText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String hex = mHexText.getText().toString();
                    // Empty text is read as "0", giving 0 - 0x1000000 = 0xFF000000, opaque black;
                    // "FF8800" gives 0xFFFF8800.
                    if (TextUtils.isEmpty(hex)) {
                        hex = "0";
                    }
                    // RRGGBB -> opaque ARGB
                    mCustomColor = Integer.parseInt(hex, 16)
                            - 0x1000000;

                } catch (Exception e) {
                    // Setting text here triggers afterTextChanged again, which sets mCustomColor
                    // to opaque white before this pass goes on.
                    mHexText.setText("FFFFFF");
                }
                // Both the parsed path and the recovery path reach this point, so the preview and
                // the listener receive mCustomColor either way.
                gradientBackground.setColor(mCustomColor);
                changeColor.setBackgroundColor(mCustomColor);
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(type, mCustomColor, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        findViewById(R.id.btn_apply_color).setOnClickListener(this);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);


    }

    @Override
    public void onClick(View v) {
        // The cancel and apply ids all call LogoUtils.btnClicked and dismiss; no color is reverted
        // or sent again, because the listener already got each change as it happened.
        switch (v.getId()) {
            case R.id.btn_cancel_color:
                LogoUtils.btnClicked(mContext);
                dismiss();
                break;
            case R.id.btn_apply_color:
                LogoUtils.btnClicked(mContext);
                dismiss();
                break;
            case R.id.transparent_color:
                // A stroke width of 0 removes the outline; the listener gets color 0 with
                // isTransparent true, while mCustomColor is left unchanged.
                gradientBackground.setStroke(0, mCustomColor);
                transparent.setBackgroundResource(R.drawable.tranparent_rounded_bg);
                tester.setChecked(false);
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(type, 0, true);
                }
                break;
            case R.id.test_color:
                // Restores the outline and sends mCustomColor again as an opaque choice, which
                // undoes a previous transparent pick.
                gradientBackground.setStroke(5, Color.WHITE);
                transparent.setBackground(null);
                tester.setChecked(true);
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(type, mCustomColor, false);
                }
                break;
            case R.id.cancel_color:
                LogoUtils.btnClicked(mContext);
                dismiss();
                break;
            case R.id.apply_color:
                LogoUtils.btnClicked(mContext);
                dismiss();
                break;
        }
    }

    /**
     * isTransparent is true only for the transparent tap, which always passes color 0.
     */
    public interface OnColorChangeListener {
        void onColorChanged(Type type, @ColorInt int color, boolean isTransparent);
    }
}
