package com.soltador.logomaker.colorpicker;

import android.support.annotation.ColorInt;

/**
 * Listener interface for getting notified about the color selected.
 */
public interface OnColorChangedListener {
    /**
     * Notifies the implementing class that the selected color has been changed.
     * @param newColor the new selected color.
     * @param position index of the selected color.
     */
    void onColorChanged(@ColorInt int newColor, int position);
}
