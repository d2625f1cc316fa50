/*
 * Holds the query parameter names and values for Pixabay API requests, plus the base URL. The
 * values are strings so they can go straight into the String-to-String map that PixabayService
 * sends.
 */
package com.soltador.logomaker.pixabay;

public class PixabayConstants {

    /**
     * Read once when the class loads, from the system property logomaker.pixabay.url, with
     * pixabay.com as the default.
     */
    public static final String BASE_URL=System.getProperty("logomaker.pixabay.url", "https://pixabay.com/");
    public static final String  KEY="key";
    public static final String KEY_VALUE="YOUR_PIXABAY_API_KEY";
    public static final String QUERY="q";

    public static final String  IMAGE_TYPE="image_type";
    public static final String IMAGE_TYPE_VALUE="photo";
    public static final String  ORIENTATION="orientation";
    public static final String ORIENTATION_VALUE="all";

    public static final String PREVIEW_WIDTH="previewWidth";
    public static final String PREVIEW_WIDTH_VALUE="150";

    public static final String PREVIEW_HEIGHT="previewHeight";
    public static final String PREVIEW_HEIGHT_VALUE="150";


    public static final int PAGE_VALUE=14;

    public static final String PER_PAGE="per_page";
    public static final String PER_PAGE_VALUE="20";
    public static final String PAGES="page";
    public static final String PAGES_VALUE="1";



}
