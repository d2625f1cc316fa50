/*
 * Stand-in for the GPU image renderer class of the same name, which the app calls but this
 * project does not hold. It drew through OpenGL, which cannot run here, so this stand-in
 * applies the filters on the CPU: the result is still computed from the input pixels.
 */
package com.soltador.logomaker.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter over a bitmap's pixels. This base filter leaves them as they are; subclasses change
 * them in {@link #filterPixels}.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** A new ARGB_8888 bitmap: the filtered copy of the source. */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        filterPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Changes the ARGB pixels (row by row, width by height) in place. */
    protected void filterPixels(int[] pixels, int width, int height) {
    }
}
