/*
 * Stand-in for the GPU image renderer class of the same name, which the app calls but this
 * project does not hold. It drew through OpenGL, which cannot run here, so this stand-in
 * applies the filters on the CPU: the result is still computed from the input pixels.
 */
package com.soltador.logomaker.gpuimage;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters applied one after the other, in the order they were added.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public GPUImageFilterGroup() {
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            filter.filterPixels(pixels, width, height);
        }
    }
}
