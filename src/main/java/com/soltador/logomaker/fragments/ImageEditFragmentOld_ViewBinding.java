/*
 * Connects the view fields of ImageEditFragmentOld to views in an inflated layout and clears them
 * again. The constructor looks up each view by id and type and fails if one is missing or has the
 * wrong class. unbind nulls the same six fields and may run only once.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;
import com.soltador.logomaker.components.CustomSeekBar;
import com.soltador.logomaker.gpuimage.GPUImageView;

public class ImageEditFragmentOld_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which marks the bindings as cleared.
     */
    private ImageEditFragmentOld target;

    @UiThread
    public ImageEditFragmentOld_ViewBinding(ImageEditFragmentOld target, View source) {
        this.target = target;

        target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpu_image_view, "field 'mGPUImageView'", GPUImageView.class);
        target.mSeekBarBlur = Utils.findRequiredViewAsType(source, R.id.seek_bar_blur, "field 'mSeekBarBlur'", SeekBar.class);
        target.mSeekBarBrightness = Utils.findRequiredViewAsType(source, R.id.seek_bar_brightness, "field 'mSeekBarBrightness'", CustomSeekBar.class);
        target.mTxtBlur = Utils.findRequiredViewAsType(source, R.id.seek_bar_blur_value, "field 'mTxtBlur'", TextView.class);
        target.mTxtBrightness = Utils.findRequiredViewAsType(source, R.id.seek_bar_brightness_value, "field 'mTxtBrightness'", TextView.class);
        target.mChangeImage = Utils.findRequiredViewAsType(source, R.id.image_edit_btn_change, "field 'mChangeImage'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageEditFragmentOld target = this.target;
        // A second unbind call fails here because the target has already been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls exactly the six fields assigned in the constructor so the fragment drops its view
        // references.
        target.mGPUImageView = null;
        target.mSeekBarBlur = null;
        target.mSeekBarBrightness = null;
        target.mTxtBlur = null;
        target.mTxtBrightness = null;
        target.mChangeImage = null;
    }
}
