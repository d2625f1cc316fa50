/*
 * Stand-in for the GPU image renderer class of the same name, which the app calls but this
 * project does not hold. It drew through OpenGL, which cannot run here, so this stand-in
 * applies the filters on the CPU: the result is still computed from the input pixels.
 */
package com.soltador.logomaker.gpuimage;

/**
 * A near-gaussian blur (three box passes across and down) of all four channels. The blur size
 * sets its spread: a standard deviation of 2 x size pixels, so 0 leaves the image as it is, 1
 * blurs over about 4 pixels each side, 5 over about 20.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private float blurSize;

    public GPUImageGaussianBlurFilter() {
        this(1.0f);
    }

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        // Three boxes of width w have the variance 3 (w^2 - 1) / 12 of a gaussian with sigma^2.
        double sigma = 2.0 * Math.max(0f, blurSize);
        int radius = (int) Math.round((Math.sqrt(4 * sigma * sigma + 1) - 1) / 2);
        if (radius < 1 || width == 0 || height == 0) {
            return;
        }
        int[] temp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            box(pixels, temp, height, width, width, 1, radius);
            box(temp, pixels, width, height, 1, width, radius);
        }
    }

    /**
     * Averages each pixel with its radius neighbours along its line (edges repeat the end pixel).
     * There are lines lines of length pixels; a line starts at line * lineStep and its pixels are
     * step apart.
     */
    private static void box(int[] in, int[] out, int lines, int length, int lineStep, int step,
            int radius) {
        int window = 2 * radius + 1;
        int half = window / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a + half) / window) << 24 | ((r + half) / window) << 16
                        | ((g + half) / window) << 8 | (b + half) / window;
                int add = in[base + clamp(i + radius + 1, length) * step];
                int remove = in[base + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : index >= length ? length - 1 : index;
    }
}
