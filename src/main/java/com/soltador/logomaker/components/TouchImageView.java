package com.soltador.logomaker.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch to zoom and drag to pan, used to frame a picture inside a crop
 * area. The picture starts scaled to cover the whole view, centred; it never gets smaller than
 * that nor more than MAX_ZOOM times larger, and never leaves part of the view uncovered. A new
 * picture of the same size (e.g. the same image filtered again) keeps the current framing.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector;
    private int imageWidth, imageHeight;
    private boolean needsFit = true;
    private float lastX, lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imageMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                float current = getScale();
                float cover = getCoverScale();
                float target = Math.max(cover, Math.min(current * scale, cover * MAX_ZOOM));
                imageMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (width != imageWidth || height != imageHeight) {
            imageWidth = width;
            imageHeight = height;
            needsFit = true;
        }
        // Called by ImageView's constructor before this class has set up its fields.
        if (imageMatrix != null) {
            fitIfNeeded();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsFit = true;
        fitIfNeeded();
    }

    /** Scales the picture to cover the view and centres it. */
    private void fitIfNeeded() {
        if (!needsFit || imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        needsFit = false;
        float scale = getCoverScale();
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - imageWidth * scale) / 2f, (getHeight() - imageHeight * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    private float getCoverScale() {
        return Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    private float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Moves the picture back so it covers the view, then shows it. */
    private void applyMatrix() {
        RectF bounds = new RectF(0, 0, imageWidth, imageHeight);
        imageMatrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || imageWidth <= 0 || imageHeight <= 0) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the dragging finger lifts, another one carries on the drag.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }
}
