package com.soltador.logomaker.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.enums.Tools;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.ActionVO;
import com.soltador.logomaker.vo.Property;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editing board: its children are the logo's layers (ILogoView), bottom layer first, each
 * placed by the leftMargin/topMargin of its FrameLayout params. It keeps the selection (one layer,
 * all layers, or none; a layer added with addView(View) is selected and reported like a touched
 * one) and the background (colour, transparency or an image file from
 * AppManager.getImageBackgroundDir), and handles touch: one finger selects and moves the touched
 * layer (or every selected layer in select-all mode), two fingers zoom and rotate the selected
 * layer, a double tap on a text asks for its editor, and a tap on empty board is a click on the
 * plane. A finished move is reported through LogoPlaneListener.onMove (the activity records MOVE);
 * a move of all selected layers is recorded here as MOVE_ALL_OBJECT.
 */
public class LogoPlane extends FrameLayout {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int PINCH = 2;

    private LogoPlaneListener mListener;
    private ILogoView mSelectedView;
    private boolean mAllSelected;

    private int mBgColor = Color.WHITE;
    private boolean mTransparent;
    private String mBgFileName;

    private GestureDetector mGestureDetector;
    private int mTouchSlop;
    private int mMode = NONE;
    private float mDownX, mDownY;
    private boolean mMoved;
    private ILogoView mTouched;
    private final ArrayList<ILogoView> mMoving = new ArrayList<>();
    private int[] mStartX, mStartY;
    private float mStartSpan, mStartAngle;
    private int mStartRotation;

    public LogoPlane(Context context) {
        super(context);
        init(context);
    }

    public LogoPlane(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogoPlane(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(mBgColor);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only a text has something to edit on a double tap.
                ILogoView view = findLogoViewAt(e.getX(), e.getY());
                if (view instanceof LogoTextView && mListener != null) {
                    mListener.onLogoViewDoubleTap(view);
                }
                return true;
            }
        });
    }

    public void setOnLogoPlaneListener(LogoPlaneListener listener) {
        mListener = listener;
    }

    //region Layers
    /**
     * A layer added with addView(View) becomes the selected one: the editor goes on with the new
     * layer (places it, types into a new text, tints its list entry through its index).
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        setSelectedView((ILogoView) child);
    }

    public int getLogoViewCount() {
        return getChildCount();
    }

    public ILogoView getLogoViewAt(int index) {
        return (ILogoView) getChildAt(index);
    }

    /** Child index, 0 being the bottom layer; -1 when the view is not on the plane. */
    public int getIndex(ILogoView view) {
        return indexOfChild((View) view);
    }

    public void removeLogoView(int index) {
        removeLogoView(getLogoViewAt(index));
    }

    public void removeLogoView(ILogoView view) {
        if (view == mSelectedView) {
            mSelectedView = null;
        }
        removeView((View) view);
    }

    /** Moves the child at index from to index to (both bottom-first). */
    public void changeZOrder(int from, int to) {
        View child = getChildAt(from);
        removeViewAt(from);
        addView(child, to);
    }

    /**
     * A locked layer can no longer be touched on the plane. Returns true when locking took the
     * selection off the layer, so the caller can reset its controls.
     */
    public boolean setViewLocked(ILogoView view, boolean shouldLock) {
        view.setLocked(shouldLock);
        if (shouldLock && view == mSelectedView) {
            setUnSelectAll();
            return true;
        }
        return false;
    }

    public boolean setViewLocked(int index, boolean shouldLock) {
        return setViewLocked(getLogoViewAt(index), shouldLock);
    }

    /** True if any layer is locked. */
    public boolean isLayerLocked() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getLogoViewAt(i).isLocked()) {
                return true;
            }
        }
        return false;
    }
    //endregion

    //region Selection
    /** Selects one layer (null: none) and reports it through onLogoViewSelected. */
    public void setSelectedView(ILogoView view) {
        setUnSelectAll();
        if (view == null) {
            return;
        }
        mSelectedView = view;
        view.setIsSelected(true);
        if (mListener != null) {
            mListener.onLogoViewSelected(view);
        }
    }

    /**
     * Select-all mode: every layer, or every unlocked one when withLocked is false, is selected and
     * a one-finger drag anywhere moves them together. noLockedLayers only says that the plane had no
     * locked layer when asked; it changes nothing.
     */
    public void setSelectedAll(boolean withLocked, boolean noLockedLayers) {
        clearSelection();
        mAllSelected = true;
        for (int i = 0; i < getChildCount(); i++) {
            ILogoView view = getLogoViewAt(i);
            if (withLocked || !view.isLocked()) {
                view.setIsSelected(true);
            }
        }
    }

    /** Clears the selection; leaving select-all mode is reported through onUnselectHandler. */
    public void setUnSelectAll() {
        clearSelection();
        if (mAllSelected) {
            mAllSelected = false;
            if (mListener != null) {
                mListener.onUnselectHandler();
            }
        }
    }

    private void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getLogoViewAt(i).setIsSelected(false);
        }
        mSelectedView = null;
    }
    //endregion

    //region Setters for the selected layer (nothing happens when no single layer is selected)
    public void setTextColor(int color) {
        if (mSelectedView != null) mSelectedView.setTextColor(color);
    }

    public void setFont(String font) {
        if (mSelectedView != null) mSelectedView.setFont(font);
    }

    public void setText(String text) {
        if (mSelectedView != null) mSelectedView.setText(text);
    }

    public void setArcAngle(int angle) {
        if (mSelectedView != null) mSelectedView.setArcAngle(angle);
    }

    public void setZoom(int zoom) {
        if (mSelectedView != null) mSelectedView.setZoom(zoom);
    }

    public void setRotationAngle(int angle) {
        if (mSelectedView != null) mSelectedView.setRotationAngle(angle);
    }

    public void setWave(int wave) {
        if (mSelectedView != null) mSelectedView.setWave(wave);
    }

    public void setHUE(int hue) {
        if (mSelectedView != null) mSelectedView.setHUE(hue);
    }

    public void setOpacity(int opacity) {
        if (mSelectedView != null) mSelectedView.setOpacity(opacity);
    }

    public void setHSpace(int hSpace) {
        if (mSelectedView != null) mSelectedView.setHSpace(hSpace);
    }
    //endregion

    //region Background
    /**
     * A transparent background is shown as the checkerboard and reported as Color.TRANSPARENT.
     * Either way a background image is dropped.
     */
    public void setBgColor(int color, boolean isTransparent) {
        mBgFileName = null;
        mTransparent = isTransparent;
        mBgColor = isTransparent ? Color.TRANSPARENT : color;
        if (isTransparent) {
            setBackgroundResource(R.drawable.transparent_bg);
        } else {
            setBackgroundColor(color);
        }
        if (mListener != null) {
            mListener.onBackgroundChanged(mBgColor);
        }
    }

    /** The background colour. */
    public int getBgColor() {
        return mBgColor;
    }

    public boolean isTransparent() {
        return mTransparent;
    }

    /** Shows the image fileName of the background folder, stretched over the plane. */
    public void setBackgroundImage(Context context, String fileName) {
        File file = new File(AppManager.getImageBackgroundDir(context), fileName);
        setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getPath())));
        mBgFileName = fileName;
        // An image is opaque; the colour under it goes back to white.
        if (mTransparent) {
            mTransparent = false;
            mBgColor = Color.WHITE;
        }
    }

    /** The background image's file name, or null when the background is a colour. */
    public String getBgFileName() {
        return mBgFileName;
    }
    //endregion

    /**
     * The logo as saved: "data" (each layer's JSON, bottom first, with zOrder set to its index),
     * "bgColor" ("#RRGGBB"), "isTransperant", "bgImage" (file name or "") and "width".
     */
    public JSONObject getJSONData() {
        JSONObject json = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            for (int i = 0; i < getChildCount(); i++) {
                ILogoView view = getLogoViewAt(i);
                view.setZorder(i);
                data.put(view.getJSONData());
            }
            json.put(Property.DATA, data);
            json.put(Property.BG_COLOR, String.format("#%06X", 0xFFFFFF & mBgColor));
            json.put(Property.IS_TRANSPARENT, mTransparent);
            json.put(Property.BG_IMAGE, mBgFileName == null ? "" : mBgFileName);
            json.put(Property.WIDTH, getWidth());
        } catch (JSONException e) {
            Logger.print(e);
        }
        return json;
    }

    //region Touch
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The layers never get touches themselves; the plane hit-tests them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mMode = DRAG;
                mTouched = findLogoViewAt(mDownX, mDownY);
                mMoving.clear();
                if (mAllSelected) {
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getLogoViewAt(i).isSelected()) {
                            mMoving.add(getLogoViewAt(i));
                        }
                    }
                } else if (mTouched != null) {
                    if (mTouched != mSelectedView) {
                        setSelectedView(mTouched);
                    }
                    mMoving.add(mTouched);
                }
                mStartX = new int[mMoving.size()];
                mStartY = new int[mMoving.size()];
                for (int i = 0; i < mMoving.size(); i++) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) mMoving.get(i)).getLayoutParams();
                    mStartX[i] = params.leftMargin;
                    mStartY[i] = params.topMargin;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                finishMove();
                mMode = NONE;
                if (event.getPointerCount() == 2 && mSelectedView != null && !mSelectedView.isLocked()) {
                    mStartSpan = spacing(event);
                    mStartAngle = angle(event);
                    mStartRotation = mSelectedView.getRotationAngle();
                    mSelectedView.setZoomScaleFactor(mSelectedView.getZoom());
                    mMode = PINCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    float dx = event.getX() - mDownX;
                    float dy = event.getY() - mDownY;
                    if (!mMoved && Math.hypot(dx, dy) < mTouchSlop) {
                        break;
                    }
                    mMoved = true;
                    for (int i = 0; i < mMoving.size(); i++) {
                        View view = (View) mMoving.get(i);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        params.leftMargin = mStartX[i] + (int) dx;
                        params.topMargin = mStartY[i] + (int) dy;
                        view.setLayoutParams(params);
                    }
                } else if (mMode == PINCH && mStartSpan > 0) {
                    pinch(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture ends with the pinch; the finger left on the plane moves nothing.
                mMode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                if (mMode == DRAG) {
                    if (mMoved) {
                        finishMove();
                    } else if (mTouched == null) {
                        performClick();
                    } else if (mAllSelected) {
                        setSelectedView(mTouched);
                    }
                }
                mMode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                finishMove();
                mMode = NONE;
                break;
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Zoom follows the distance between the fingers (for a text, its font size, zoom + 20), kept in
     * the range of the resize slider; rotation follows the turn of the line between them.
     */
    private void pinch(MotionEvent event) {
        ILogoView view = mSelectedView;
        float ratio = spacing(event) / mStartSpan;
        float base = view instanceof LogoTextView ? LogoTextView.DEFAULT_ZOOM : 0;
        int zoom = Math.round((view.getZoomScaleFactor() + base) * ratio - base);
        zoom = Math.max(Tools.RESIZE.getProgressMin(), Math.min(Tools.RESIZE.getProgressMax(view), zoom));
        int angle = Math.round(mStartRotation + angle(event) - mStartAngle);
        view.setRotationAngle(((angle % 360) + 360) % 360);
        if (zoom != Math.round(view.getZoom())) {
            view.setZoom(zoom);
            if (mListener != null) {
                mListener.onZoomChanged(zoom, zoom);
            }
        }
    }

    /** Reports or records the drag that just ended, if it moved anything. */
    private void finishMove() {
        if (mMode != DRAG || !mMoved || mMoving.isEmpty()) {
            return;
        }
        mMoved = false;
        if (mAllSelected) {
            JSONArray oldValue = new JSONArray();
            JSONArray newValue = new JSONArray();
            try {
                for (int i = 0; i < mMoving.size(); i++) {
                    ILogoView view = mMoving.get(i);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) view).getLayoutParams();
                    oldValue.put(new JSONObject().put(Property.NAME, view.getTag())
                            .put(Property.X, mStartX[i]).put(Property.Y, mStartY[i]));
                    newValue.put(new JSONObject().put(Property.NAME, view.getTag())
                            .put(Property.X, params.leftMargin).put(Property.Y, params.topMargin));
                }
            } catch (JSONException e) {
                Logger.print(e);
            }
            ActionVO vo = new ActionVO(Action.MOVE_ALL_OBJECT);
            vo.oldValue = oldValue;
            vo.newValue = newValue;
            LogoUtils.didUndo = false;
            LogoUtils.addAction(vo);
        } else if (mListener != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) mMoving.get(0)).getLayoutParams();
            mListener.onMove(mStartX[0], mStartY[0], params.leftMargin, params.topMargin);
        }
    }

    /** The topmost unlocked layer under (x, y), allowing for its rotation, flips and scale. */
    private ILogoView findLogoViewAt(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = new float[2];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (((ILogoView) child).isLocked() || !child.getMatrix().invert(inverse)) {
                continue;
            }
            point[0] = x - child.getLeft();
            point[1] = y - child.getTop();
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] < child.getWidth() && point[1] < child.getHeight()) {
                return (ILogoView) child;
            }
        }
        return null;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
    //endregion

    /** What the plane tells the editor. */
    public interface LogoPlaneListener {

        /** A layer was selected by touch or by setSelectedView. */
        void onLogoViewSelected(ILogoView view);

        /** A text layer was double-tapped. */
        void onLogoViewDoubleTap(ILogoView view);

        /** The background colour changed (Color.TRANSPARENT when transparent). */
        void onBackgroundChanged(int bgColor);

        /** A pinch changed the selected layer's zoom (both values are the new zoom). */
        void onZoomChanged(int scaleX, int scaleY);

        /** A one-finger move of the selected layer ended: its margins before and after. */
        void onMove(int oldX, int oldY, int newX, int newY);

        /** Select-all mode ended. */
        void onUnselectHandler();
    }
}
