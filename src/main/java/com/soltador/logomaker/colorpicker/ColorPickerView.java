package com.soltador.logomaker.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A saturation/value square of one hue, stood on its corner as a diamond: white at the top, the
 * pure hue on the right, black at the bottom and left. Dragging in the diamond picks the
 * saturation and value under the finger and tells the listener the colour. The hue comes from
 * setColor (the hue ring drives it), keeping the saturation and value chosen here. Touches
 * outside the diamond are left to the views around it; while disabled it is drawn faded and
 * ignores touches.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int DEFAULT_SIZE_DP = 160;
    private static final int DISABLED_ALPHA = 70;

    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Hue, saturation, value; starts as the pure red hue. */
    private final float[] hsv = {0f, 1f, 1f};
    private float centerX, centerY;
    /** Half the side of the square before it is turned. */
    private float half;
    private float markerRadius;
    private boolean tracking;
    private boolean disabled;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markerRadius = 7 * getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Takes the hue of the colour, quietly. */
    public void setColor(int color) {
        setColor(color, false);
    }

    /** Takes the hue of the colour; with notify the listener gets the resulting colour. */
    public void setColor(int color, boolean notify) {
        float[] given = new float[3];
        Color.colorToHSV(color, given);
        hsv[0] = given[0];
        updateShader();
        invalidate();
        if (notify) {
            notifyListener();
        }
    }

    public void setDisable(boolean disable) {
        disabled = disable;
        tracking = false;
        invalidate();
    }

    private int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The diamond's half diagonal is what fits in the view, less room for the marker.
        float halfDiagonal = Math.min(w, h) / 2f - markerRadius;
        half = (float) (halfDiagonal / Math.sqrt(2));
        updateShader();
    }

    /** Saturation grows left to right, value falls top to bottom; multiplied they give HSV. */
    private void updateShader() {
        if (half <= 0) {
            return;
        }
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(centerX - half, 0, centerX + half, 0,
                Color.WHITE, pureHue, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, centerY - half, 0, centerY + half,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        squarePaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int alpha = disabled ? DISABLED_ALPHA : 255;
        canvas.save();
        canvas.rotate(45, centerX, centerY);
        squarePaint.setAlpha(alpha);
        canvas.drawRect(centerX - half, centerY - half, centerX + half, centerY + half, squarePaint);
        float markerX = centerX - half + hsv[1] * 2 * half;
        float markerY = centerY + half - hsv[2] * 2 * half;
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        markerPaint.setAlpha(alpha);
        canvas.drawCircle(markerX, markerY, markerRadius, markerPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabled) {
            return false;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Inside the diamond: the sum of the distances along the axes is within its half diagonal.
                if (Math.abs(dx) + Math.abs(dy) > half * Math.sqrt(2) + markerRadius) {
                    return false;
                }
                tracking = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                pick(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    pick(dx, dy);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasTracking = tracking;
                tracking = false;
                return wasTracking;
            default:
                return tracking;
        }
    }

    /** Turns the touch back by 45 degrees into the square and reads saturation and value there. */
    private void pick(float dx, float dy) {
        double cos = Math.cos(Math.toRadians(-45));
        double sin = Math.sin(Math.toRadians(-45));
        float x = (float) (dx * cos - dy * sin);
        float y = (float) (dx * sin + dy * cos);
        hsv[1] = clamp((x + half) / (2 * half));
        hsv[2] = clamp(1f - (y + half) / (2 * half));
        invalidate();
        notifyListener();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }
}
