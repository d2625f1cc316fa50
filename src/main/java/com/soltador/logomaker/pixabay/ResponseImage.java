package com.soltador.logomaker.pixabay;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The image search answer, {total, hits:[...]}: how many images match in all, and the hits of
 * the page asked for.
 */
public class ResponseImage {

    private int total;
    @SerializedName("hits")
    private List<RequestImage> images;

    public int getTotal() {
        return total;
    }

    public List<RequestImage> getImages() {
        return images;
    }
}
