package com.soltador.logomaker.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring: every hue around a circle, with a marker on the chosen one. Dragging on the ring
 * picks the hue under the finger; the listener gets the pure colour of that hue (full saturation
 * and value). Touches inside or outside the ring are left to the views around it. While disabled
 * the ring is drawn faded and ignores touches.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int DEFAULT_SIZE_DP = 240;
    private static final int DISABLED_ALPHA = 70;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 1f, 1f};
    private float centerX, centerY, radius, ringWidth;
    private boolean tracking;
    private boolean disabled;
    private OnColorChangedListener listener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setColor(Color.WHITE);
        markerStrokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** The chosen hue at full saturation and value. */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /** Moves the marker to the hue of the colour and tells the listener the new colour. */
    public void setColor(int color) {
        float[] given = new float[3];
        Color.colorToHSV(color, given);
        hsv[0] = given[0];
        invalidate();
        notifyListener();
    }

    public void setDisable(boolean disable) {
        disabled = disable;
        tracking = false;
        invalidate();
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
        float half = Math.min(w, h) / 2f;
        ringWidth = half / 6f;
        // Room for the marker, which is wider than the ring.
        radius = half - ringWidth * 0.8f;
        ringPaint.setStrokeWidth(ringWidth);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        hues[6] = hues[0];
        // SweepGradient runs clockwise from 3 o'clock, the same way as the touch angle below.
        ringPaint.setShader(new SweepGradient(centerX, centerY, hues, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int alpha = disabled ? DISABLED_ALPHA : 255;
        ringPaint.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        double angle = Math.toRadians(hsv[0]);
        float markerX = centerX + (float) (radius * Math.cos(angle));
        float markerY = centerY + (float) (radius * Math.sin(angle));
        markerPaint.setColor(getColor());
        markerPaint.setAlpha(alpha);
        markerStrokePaint.setAlpha(alpha);
        float markerRadius = ringWidth * 0.7f;
        canvas.drawCircle(markerX, markerY, markerRadius, markerPaint);
        canvas.drawCircle(markerX, markerY, markerRadius, markerStrokePaint);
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
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (Math.abs(distance - radius) > ringWidth) {
                    return false;
                }
                tracking = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                pickHue(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    pickHue(dx, dy);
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

    private void pickHue(float dx, float dy) {
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        hsv[0] = degrees < 0 ? degrees + 360f : degrees;
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }
}
