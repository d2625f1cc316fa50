/*
 * Callbacks through which the controls UI reports user edits to its host: text and font changes,
 * shape category and icon choices, package downloads, video requests, flips, mirroring, and
 * numeric tool values such as opacity, hue, wave, arc angle, rotation and size. Because it extends
 * View.OnClickListener, the same object can also receive plain view clicks.
 */
package com.soltador.logomaker.fragments;

import android.view.View;

import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.enums.ScreenState;
import com.soltador.logomaker.vo.ShapeVO;

public interface ControlsListener extends View.OnClickListener{
    public void onBackClicked();

    public void onExpandFontView(boolean expand);

    public void onTypeFaceChanged(String fontName);

    public void onCategoryClick(ShapeVO shapeVO, int index);

    public void downloadPackage(ShapeVO shapeVO);

    public void onAddIconClicked(ShapeVO shapeVO);

    public void onTextChanged(String text);

    public void onWatchVideo(ShapeVO shapeVO);

    /**
     * Carries the value from before the change, so the host can pair it with the value later
     * passed to onActionFinished.
     */
    public void onActionStarts(Action action, int oldValue);

    /**
     * The int form reports the new value as a number and the String form as text; both end an
     * action begun by onActionStarts.
     */
    public void onActionFinished(int newValue);

    public void onActionFinished(String newValue);

    public void onSearchClicked();

    public void onAddTextClicked();

    public void onScreenStateChanged(ScreenState state);

    /**
     * Text spacing and line spacing always arrive together in one call.
     */
    public void onTextSpaceChanged(int textSpace, int lineSpace);

    public void onOpacityChanged(int opacity);

    public void onHueChanged(int hue);

    public void onWaveChanged(int wave);

    public void onArcAngleChanged(int angle);

    public void onHorizontalFlipClicked();

    public void onVerticalFlipClicked();

    public void onMirrorClicked();

    public void onRotateAngleChanged(int rotateAngle);

    public void onSizeChanged(int size);
}
