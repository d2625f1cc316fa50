/*
 * Stand-in for the GPU image renderer class of the same name, which the app calls but this
 * project does not hold. It drew through OpenGL, which cannot run here, so this stand-in
 * applies the filters on the CPU: the result is still computed from the input pixels.
 */
package com.soltador.logomaker.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows its image with its filter applied, scaled to fit. The filtered picture is computed again
 * on setImage, setFilter and requestRender (after a filter's settings change).
 */
public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage();
    private final ImageView imageView;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public void requestRender() {
        imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    /** The image with the current filter applied, at the image's size (null without an image). */
    public Bitmap capture() {
        return gpuImage.getBitmapWithFilterApplied();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
