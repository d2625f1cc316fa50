package com.soltador.logomaker.pixabay;

/**
 * One hit of the image search answer: its id and the URLs of its preview and of its larger
 * web-sized image.
 */
public class RequestImage {

    private int id;
    private String previewURL;
    private String webformatURL;

    public int getId() {
        return id;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getWebformatURL() {
        return webformatURL;
    }
}
