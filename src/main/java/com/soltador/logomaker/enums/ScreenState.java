/*
 * Lists screen states, each with a title that may be null and can be replaced at runtime through
 * setTitle.
 */
package com.soltador.logomaker.enums;

public enum ScreenState {
    ADD_ICON_OR_TEXT(null),
    CHOOSE_ICON_CATEGORY("ADD ICON"),
    SEARCH_SHAPE(null),
    SELECT_SHAPE("SHAPES"),
    SELECT_FONT("FONTS"),
    SHAPE_TOOLS_LIST("MODIFY SHAPE"),
    SHAPE_ADJUST_VALUE("SHAPE ADJUST VALUE"),
    TEXT_TOOLS_LIST("MODIFY TEXT"),
    TEXT_EDIT_CONTROLS("MODIFY TEXT"),
    TEXT_ADJUST_VALUE("TEXT ADJUST VALUE");
    String _title;

    ScreenState(String title) {
        this._title = title;
    }

    public String getTitle() {
        return this._title;
    }

    /**
     * The title lives on the shared enum constant, so a change here is seen by every later
     * getTitle call for that state.
     */
    public void setTitle(String title) {
        this._title = title;
    }
}
