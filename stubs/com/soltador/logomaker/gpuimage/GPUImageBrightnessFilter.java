/*
 * Stand-in for the GPU image renderer class of the same name, which the app calls but this
 * project does not hold. It drew through OpenGL, which cannot run here, so this stand-in
 * applies the filters on the CPU: the result is still computed from the input pixels.
 */
package com.soltador.logomaker.gpuimage;

/**
 * Adds the brightness (-1 to 1, 0 leaves the image as it is) to each colour channel; alpha is
 * kept. For example 0.5 adds 128 to red, green and blue, clamped to 255.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        int add = Math.round(brightness * 255);
        if (add == 0) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (clamp(((p >> 16) & 0xff) + add) << 16)
                    | (clamp(((p >> 8) & 0xff) + add) << 8) | clamp((p & 0xff) + add);
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
