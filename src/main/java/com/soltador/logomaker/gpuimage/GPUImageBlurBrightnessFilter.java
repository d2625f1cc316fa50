/*
 * Combines a brightness filter and a Gaussian blur filter into one filter group. Both start from
 * values given to the constructor, and the no-argument constructor gives 0 for each. The setters
 * change the two existing filters in place rather than building new ones.
 */
package com.soltador.logomaker.gpuimage;

public class GPUImageBlurBrightnessFilter extends GPUImageFilterGroup {
    GPUImageGaussianBlurFilter mGaussianBlurFilter;
    GPUImageBrightnessFilter mBrightnessFilter;

    public GPUImageBlurBrightnessFilter() {
        this(0.0f,0.0f);
    }

    public GPUImageBlurBrightnessFilter(float blurSize,float brightness) {
        super();

        mGaussianBlurFilter = new GPUImageGaussianBlurFilter(blurSize);
        mBrightnessFilter = new GPUImageBrightnessFilter(brightness);


        // The brightness filter is added to the group first and the blur second.
        addFilter(mBrightnessFilter);
        addFilter(mGaussianBlurFilter);
    }
    public void setBlurBrightness(float blur,float brightness) {
    	setBrightness(brightness);
    	setBlurSize(blur);
    	
    }

    public void setBlurSize(float blurSize) {
        mGaussianBlurFilter.setBlurSize(blurSize);
    }

    public void setBrightness(float brightness) {
        mBrightnessFilter.setBrightness(brightness);
    }
}
