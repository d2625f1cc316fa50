/*
 * Offers two ways to pick a color. A line picker reports each change at once as a non-custom
 * color, while a ring picker feeds a diamond picker whose latest color is kept and sent as a
 * custom color only when the apply button is pressed. The cancel button calls onDropMenuClicked
 * without a color. Results go to one OnColorChangeListener, and each callback is skipped while
 * none is set.
 */
package com.soltador.logomaker.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.logomaker.R;
import com.soltador.logomaker.colorpicker.ColorPicker;
import com.soltador.logomaker.colorpicker.ColorPickerView;
import com.soltador.logomaker.colorpicker.LineColorPicker;
import com.soltador.logomaker.colorpicker.OnColorChangedListener;

public class ColorPaletteFragment extends Fragment implements View.OnClickListener {
    private LineColorPicker colorPicker;
    private ColorPickerView colorPickerDiamond;
    private ColorPicker colorPickerRing;
    private OnColorChangeListener colorChangeListener;
    private View.OnTouchListener touchListener;
    /**
     * Latest color from the diamond picker; it stays 0 until that picker reports, so pressing
     * apply before any report sends 0.
     */
    protected int mCustomColor;

    public interface OnColorChangeListener {
        void onColorChanged(@ColorInt int color, boolean isCustom);

        void onDropMenuClicked(); /* No change in color */
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.color_palette_layout, null, false);
        colorPicker = (LineColorPicker) v.findViewById(R.id.color_picker);
        // touchListener may still be null here; setOnTouchListener covers calls made after the
        // view exists, so either order works.
        colorPicker.setOnTouchListener(touchListener);
        v.findViewById(R.id.btn_cancel_color).setOnClickListener(this);
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, int position) {
                if (colorChangeListener != null)
                    colorChangeListener.onColorChanged(color, false);
            }
        });
        colorPickerDiamond = (ColorPickerView) v.findViewById(R.id.color_picker_diamond);
        colorPickerDiamond.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mCustomColor = color;
            }
        });
        colorPickerRing = (ColorPicker) v.findViewById(R.id.color_picker_ring);
        colorPickerRing.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Ring changes only update the diamond picker, so the ring alone never reaches the
                // listener; the diamond's callback then stores the color.
                colorPickerDiamond.setColor(color, true);
            }
        });
        colorPickerRing.setColor(Color.GREEN);

        v.findViewById(R.id.btn_apply_color).setOnClickListener(this);
        return v;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        if (null != colorPicker) {
            colorPicker.setOnTouchListener(this.touchListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and apply buttons are wired to this handler; any other id falls through
        // with no effect.
        switch (v.getId()) {
            case R.id.btn_cancel_color:
                if (colorChangeListener != null)
                    colorChangeListener.onDropMenuClicked();
                break;
            case R.id.btn_apply_color:
                if (colorChangeListener != null)
                    colorChangeListener.onColorChanged(mCustomColor, true);
                break;
        }
    }
}
