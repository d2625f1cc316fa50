/*
 * Describes each editing tool by a string resource for its name, a drawable resource for its icon,
 * a slider range and a unit suffix. getFormattedText turns a slider value into display text using
 * that range, and two static methods build the ordered tool lists for shapes and for text.
 */
package com.soltador.logomaker.enums;

import com.soltador.logomaker.R;
import com.soltador.logomaker.components.ILogoView;
import com.soltador.logomaker.components.LogoTextView;

import java.util.ArrayList;

public enum Tools {

    FONT(R.string.tools_font, R.drawable.tool_fonts, 0, 0, ""),

    RESIZE(R.string.tools_resize, R.drawable.tool_resize, 0, 110, "%"),

    ROTATE(R.string.tools_rotate, R.drawable.tool_rotate, 0, 360, "\u00B0"),

    OPACITY(R.string.tools_opacity, R.drawable.tool_opacity, 0, 255, "%"),

    ARC(R.string.tools_arc, R.drawable.tool_arc, -360, 360, "\u00B0"),
    FLAG(R.string.tools_flag, R.drawable.tool_wave, -8, 8, ""),
    LETTER_SPACE(R.string.tools_letter_space, R.drawable.tool_hspace, 0, 100, ""),
    MIRROR(R.string.tools_mirror, R.drawable.tool_mirror, 0, 0, ""),
    FLIP_HORIZONTAL(R.string.tools_flip_horizontal, R.drawable.tool_flip_horizontal, 0, 0, ""),
    FLIP_VERTICAL(R.string.tools_flip_vertical, R.drawable.tool_flip_vertical, 0, 0, ""),
    HUE(R.string.tools_hue, R.drawable.tool_hue, -180, 180, ""),
    /**
     * BLUR and BRIGHTNESS pass 0 as icon resource and are added by neither list method below.
     */
    BLUR(R.string.tools_blur, 0, 0, 100, "%"),
    BRIGHTNESS(R.string.tools_brightness, 0, -100, 100, "%");


    int mResourceId;
    int mToolName;
    int progressMax;
    int progressMin;
    String postfix;


    Tools(int toolName, int resourceId, int progressMin, int progressMax, String postfix) {
        this.mToolName = toolName;
        this.mResourceId = resourceId;
        this.progressMax = progressMax;
        this.progressMin = progressMin;
        this.postfix = postfix;
    }

    public int getToolName() {
        return mToolName;
    }

    public int getResourceId() {
        return mResourceId;
    }

    /**
     * Only RESIZE on a LogoTextView widens the range, to 300; every other case returns the
     * constant's own maximum, and a null view is allowed.
     */
    public int getProgressMax(ILogoView view) {
        if (this == RESIZE) {
            if (view instanceof LogoTextView) {
                return 300;
            }
        }
        return progressMax;
    }

    public int getProgressMin() {
        return progressMin;
    }

    /**
     * OPACITY and RESIZE show the value as a truncated percentage of the maximum: opacity 128
     * gives 128/255*100 = 50.19, shown as "50%"; resize 150 on a text view gives 150/300, and 55
     * on another view gives 55/110, both "50%". Other tools show the raw value plus suffix, e.g.
     * ARC -90 as "-90°".
     */
    public String getFormattedText(int value, ILogoView view) {
        if (this == Tools.ARC) {
            return (value) + postfix;
        }
        if (this == Tools.OPACITY) {
            return ((int) ((value / (float) getProgressMax(null)) * 100f)) + postfix;
        }
        if (this == Tools.FLAG) {
            return (value) + postfix;
        }
        if (this == Tools.RESIZE) {
            return ((int) ((value / ((float) getProgressMax(view))) * 100f)) + postfix;
        }
        return (value) + postfix;
    }

    /**
     * HUE is appended last and only when isPrime is true, so the list holds six or seven tools.
     */
    public static ArrayList<Tools> getShapesList(boolean isPrime) {

        ArrayList<Tools> list = new ArrayList<>();
        list.add(RESIZE);
        list.add(ROTATE);
        list.add(OPACITY);
        list.add(MIRROR);
        list.add(FLIP_HORIZONTAL);
        list.add(FLIP_VERTICAL);
        if (isPrime)
            list.add(HUE);
        return list;
    }

    public static ArrayList<Tools> getTextList() {
        ArrayList<Tools> list = new ArrayList<>();
        list.add(FONT);
        list.add(RESIZE);
        list.add(ROTATE);
        list.add(OPACITY);
        list.add(ARC);
        list.add(FLAG);
        list.add(LETTER_SPACE);
        list.add(MIRROR);
        list.add(FLIP_HORIZONTAL);
        list.add(FLIP_VERTICAL);
        return list;
    }
}
