/*
 * Maps each editing action to a short text key and back: every constant stores its key, getName
 * exposes it, and fromString returns the constant whose key matches a string, ignoring case, or
 * null when none matches.
 */
package com.soltador.logomaker.enums;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum Action {
    CREATE("create"),
    DELETE("delete"),
    BG_COLOR("bgColor"),
    BG_IMAGE("bgImage"),
    OPACITY("opacity"),
    TEXT_COLOR("textColor"),
    ROTATION_ANGLE("rotationAngle"),
    ARC_ANGLE("arcAngle"),
    ZOOM("zoom"),
    MOVE("move"),
    WAVE("wave"),
    H_SPACING("hSpacing"),
    LOCKED("locked"),
    FLIP_HORIZONTAL("flip_H"),
    FLIP_VERTICAL("flip_V"),
    MIRROR("Mirror"),
    TEXT_CHANGE("textChange"),
    LAYER_POSITION("layerPos"),
    FONT_STYLE("font"),
    SELECT_ALL("selectAll"),
    DESELECT_ALL("deselectAll"),
    MOVE_ALL_OBJECT("moveAll"),
    HUE("hue");


    /**
     * Key given in the constructor; because matching ignores case, two keys differing only in case
     * would resolve to whichever constant fromString tests first.
     */
    private String name;

    Action(String name) {
        this.name = name;
    }

    /**
     * Tests the constants in declaration order and returns the first match; for example "FLIP_V"
     * matches FLIP_VERTICAL's key "flip_V" since case is ignored, while "flipV" matches nothing
     * and yields null.
     */
    @Nullable
    public static Action fromString(@NonNull String text) {
        if (CREATE.equals(text))
            return CREATE;
        if (DELETE.equals(text))
            return DELETE;
        if (BG_COLOR.equals(text))
            return BG_COLOR;
        if (BG_IMAGE.equals(text))
            return BG_IMAGE;
        if (OPACITY.equals(text))
            return OPACITY;
        if (TEXT_COLOR.equals(text))
            return TEXT_COLOR;
        if (ROTATION_ANGLE.equals(text))
            return ROTATION_ANGLE;
        if (ARC_ANGLE.equals(text))
            return ARC_ANGLE;
        if (ZOOM.equals(text))
            return ZOOM;
        if (MOVE.equals(text))
            return MOVE;
        if (WAVE.equals(text))
            return WAVE;
        if (H_SPACING.equals(text))
            return H_SPACING;
        if (LOCKED.equals(text))
            return LOCKED;
        if (FLIP_HORIZONTAL.equals(text))
            return FLIP_HORIZONTAL;
        if (FLIP_VERTICAL.equals(text))
            return FLIP_VERTICAL;
        if (MIRROR.equals(text))
            return MIRROR;
        if (TEXT_CHANGE.equals(text))
            return TEXT_CHANGE;
        if (LAYER_POSITION.equals(text))
            return LAYER_POSITION;
        if (FONT_STYLE.equals(text))
            return FONT_STYLE;
        if (SELECT_ALL.equals(text))
            return SELECT_ALL;
        if (DESELECT_ALL.equals(text))
            return DESELECT_ALL;
        if (MOVE_ALL_OBJECT.equals(text))
            return MOVE_ALL_OBJECT;
        if (HUE.equals(text))
            return HUE;
        return null;  // not found
    }

    public String getName(){
        return name;
    }

    /**
     * Overloads rather than overrides Object.equals, since it takes a String; a null argument
     * makes equalsIgnoreCase return false, so fromString then reaches its null return.
     */
    private boolean equals(String name) {
        return getName().equalsIgnoreCase(name);
    }
}
