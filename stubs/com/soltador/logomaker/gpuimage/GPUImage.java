/*
 * Stand-in for the GPU image renderer class of the same name, which the app calls but this
 * project does not hold. It drew through OpenGL, which cannot run here, so this stand-in
 * applies the filters on the CPU: the result is still computed from the input pixels.
 */
package com.soltador.logomaker.gpuimage;

import android.graphics.Bitmap;

/**
 * The image and filter of a GPUImageView.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    GPUImage() {
    }

    void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter != null ? filter : new GPUImageFilter();
    }

    /** Drops the image; until a new one is set there is nothing to filter. */
    public void deleteImage() {
        image = null;
    }

    /** A new bitmap: the image with the current filter applied, or null without an image. */
    public Bitmap getBitmapWithFilterApplied() {
        return image != null ? filter.apply(image) : null;
    }
}
