/*
 * Wires the eight view fields of ImageEditFragment to views found under a given root view and
 * later releases them. Each lookup is required: findRequiredViewAsType fails when an id is absent
 * or the view has another type. unbind is one-shot, because the target reference is cleared first
 * and a second call throws.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;
import com.soltador.logomaker.components.CustomSeekBar;
import com.soltador.logomaker.components.TouchImageView;
import com.soltador.logomaker.gpuimage.GPUImageView;

/**
 * Binding for ImageEditFragment. Unlike the older binding, it also requires the crop container and
 * preview image.
 */
public class ImageEditFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind; a null value means the bindings are cleared.
     */
    private ImageEditFragment target;

    @UiThread
    public ImageEditFragment_ViewBinding(ImageEditFragment target, View source) {
        this.target = target;

        target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpu_image_view, "field 'mGPUImageView'", GPUImageView.class);
        // The layout must contain crop_image_container as a FrameLayout and preview_image as a
        // TouchImageView, or binding fails.
        target.mCropImageContainer = Utils.findRequiredViewAsType(source, R.id.crop_image_container, "field 'mCropImageContainer'", FrameLayout.class);
        target.mPreviewImage = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'mPreviewImage'", TouchImageView.class);
        target.mSeekBarBlur = Utils.findRequiredViewAsType(source, R.id.seek_bar_blur, "field 'mSeekBarBlur'", SeekBar.class);
        target.mSeekBarBrightness = Utils.findRequiredViewAsType(source, R.id.seek_bar_brightness, "field 'mSeekBarBrightness'", CustomSeekBar.class);
        target.mTxtBlur = Utils.findRequiredViewAsType(source, R.id.seek_bar_blur_value, "field 'mTxtBlur'", TextView.class);
        target.mTxtBrightness = Utils.findRequiredViewAsType(source, R.id.seek_bar_brightness_value, "field 'mTxtBrightness'", TextView.class);
        target.mChangeImage = Utils.findRequiredViewAsType(source, R.id.image_edit_btn_change, "field 'mChangeImage'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageEditFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field assigned in the constructor, all eight of them, so no view stays
        // referenced from the fragment.
        target.mGPUImageView = null;
        target.mCropImageContainer = null;
        target.mPreviewImage = null;
        target.mSeekBarBlur = null;
        target.mSeekBarBrightness = null;
        target.mTxtBlur = null;
        target.mTxtBrightness = null;
        target.mChangeImage = null;
    }
}
