package com.soltador.logomaker.gpuimage;

/**
 * class to bind native function implementations.
 */
public class GPUImageNativeLibrary {

    static {
        // Must load before any native method below is called, or those calls fail to link.
        System.loadLibrary("gpuimage-library");
    }

    /**
     * Native conversion of YUV image data into an int pixel array.
     */
    public native static void YUVtoARBG(byte[] yuv, int width, int height,int[] out);

    /**
     * Same signature as YUVtoARBG: yuv holds width by height frame data and out receives the
     * converted pixels.
     */
    public native static void YUVtoRBGA(byte[] yuv, int width, int height,int[] out);
}
