package com.soltador.logomaker.gpuimage.utils;

import android.content.Context;

import com.soltador.logomaker.gpuimage.FilterType;
import com.soltador.logomaker.gpuimage.GPUImageBlurBrightnessFilter;
import com.soltador.logomaker.gpuimage.GPUImageBrightnessFilter;
import com.soltador.logomaker.gpuimage.GPUImageFilter;
import com.soltador.logomaker.gpuimage.GPUImageGaussianBlurFilter;

/**
 * Makes the background image filters by type, each starting with no effect, and turns slider
 * percentages (0 to 100) into their settings: blur size 0 to MAX_BLUR_SIZE, brightness -1 to 1
 * (50 percent leaves the image as it is).
 */
public class GPUImageFilterTools {

    private static final float MAX_BLUR_SIZE = 4f;

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0f);
            case BLUR:
                return new GPUImageGaussianBlurFilter(0f);
            case BLUR_BRIGHTNESS:
                return new GPUImageBlurBrightnessFilter(0f, 0f);
            default:
                throw new IllegalStateException("No filter of type " + type);
        }
    }

    private static float range(int percentage, float start, float end) {
        return start + (end - start) * percentage / 100f;
    }

    /**
     * Sets a filter from slider percentages. adjust(blur, brightness) gives both at once: a blur
     * filter takes the first, a brightness filter the second, the blur-and-brightness filter both;
     * adjust(percentage) sets the blur of a blur filter (of both kinds) or the brightness of a
     * brightness filter. Filters of other kinds are left as they are.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            if (filter instanceof GPUImageBlurBrightnessFilter) {
                ((GPUImageBlurBrightnessFilter) filter).setBlurSize(range(percentage, 0f, MAX_BLUR_SIZE));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0f, MAX_BLUR_SIZE));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            }
        }

        public void adjust(int blurPercentage, int brightnessPercentage) {
            if (filter instanceof GPUImageBlurBrightnessFilter) {
                ((GPUImageBlurBrightnessFilter) filter).setBlurBrightness(
                        range(blurPercentage, 0f, MAX_BLUR_SIZE), range(brightnessPercentage, -1f, 1f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjust(blurPercentage);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjust(brightnessPercentage);
            }
        }
    }
}
