package com.soltador.logomaker.components;

import org.json.JSONObject;

/**
 * A layer of the logo on the LogoPlane: a shape (LogoShape) or a text (LogoTextView). Both are
 * Views; the tag is the layer's id that actions and saved JSON name it by. Setters a layer type
 * has no use for do nothing there (e.g. setText on a shape).
 */
public interface ILogoView {

    /** The layer's id (View.getTag), e.g. "view_3". */
    Object getTag();

    JSONObject getJSONData();

    void setJSONData(JSONObject json);

    /** Corner borders shown or hidden. */
    void setFocus(boolean isFocused);

    /** Selected layers show red borders. */
    void setIsSelected(boolean selected);

    boolean isSelected();

    String getText();

    void setText(String text);

    String getFont();

    /** A font file path or a font name. */
    void setFont(String font);

    int getTextColor();

    void setTextColor(int color);

    int getOpacity();

    /** 0-255. */
    void setOpacity(int opacity);

    int getRotationAngle();

    void setRotationAngle(int angle);

    float getZoom();

    void setZoom(float zoom);

    float getZoomScaleFactor();

    void setZoomScaleFactor(float scale);

    int getArcAngle();

    /** 360 draws straight text. */
    void setArcAngle(int angle);

    int getWave();

    /** 8 draws flat text. */
    void setWave(int wave);

    boolean getIsWave();

    int getHSpace();

    void setHSpace(int hSpace);

    int getHUE();

    void setHUE(int hue);

    boolean isLocked();

    void setLocked(boolean isLocked);

    boolean getFlipHorizontal();

    void setFlipHorizontal(boolean flipped);

    boolean getFlipVertical();

    void setFlipVertical(boolean flipped);

    int getZorder();

    void setZorder(int zOrder);
}
