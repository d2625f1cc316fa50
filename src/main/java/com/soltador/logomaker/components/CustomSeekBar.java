package com.soltador.logomaker.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.soltador.logomaker.R;

public class CustomSeekBar extends View {
    /**
     * This sentinel means no pointer is being tracked.
     */
    public final static int INVALID_POINTER_ID = 255;
    public final static int ACTION_POINTER_INDEX_MASK = 0x0000ff00;
    public final static int ACTION_POINTER_INDEX_SHIFT = 8;
    private final static int DEFAULT_RANGE_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5);
    private final static int DEFAULT_BACKGROUND_COLOR = 0xff888888;
    private static final float DEFAULT_MIN_VALUE = -100f;
    private static final float DEFAULT_MAX_VALUE = 100f;
    /**
     * The paint is static, so every CustomSeekBar shares it. Color, alpha and shader set in one
     * draw carry over to the next, which is why drawThumb clears its shader afterwards.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap thumbImage;
    private final int defaultBackgroundColor;
    private final int defaultRangeColor;
    private final float thumbWidth;
    private final float thumbHalfWidth;
    private final float lineHeight;
    private final float padding;
    private boolean isDragging;
    private double absoluteMinValue, absoluteMaxValue;
    private double normalizedThumbValue = 0d;
    private boolean isThumbPressed;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mDownMotionX;
    private OnSeekBarChangeListener listener;
    private int scaledTouchSlop;
    final RectF rect = new RectF();
    private final float thumbHalfHeight;
    float thumbSize;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int styleResId) {
        super(context, attrs, styleResId);

        // attribute indices within R.styleable.CustomSeekBar
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, styleResId, 0);

        Drawable thumbImageRegular = a.getDrawable(R.styleable.CustomSeekBar_seekThumbNormal);
        thumbImageRegular = thumbImageRegular == null
                ? getResources().getDrawable(R.drawable.seek_thumb_normal)
                : thumbImageRegular;
        // The cast requires a BitmapDrawable. Any other drawable type throws ClassCastException.
        thumbImage = ((BitmapDrawable) thumbImageRegular).getBitmap();
        // The pressed image is resolved but not used after this point.
        Drawable thumbPressedImage = a.getDrawable(R.styleable.CustomSeekBar_seekThumbPressed);
        if (thumbPressedImage == null) {
            thumbPressedImage =
                    getResources().getDrawable(R.drawable.seek_thumb_pressed);
        }

        absoluteMinValue = a.getFloat(R.styleable.CustomSeekBar_seekMinValue, DEFAULT_MIN_VALUE);
        absoluteMaxValue = a.getFloat(R.styleable.CustomSeekBar_seekMaxValue, DEFAULT_MAX_VALUE);

        defaultBackgroundColor = a.getColor(R.styleable.CustomSeekBar_seekBackgroundColor, DEFAULT_BACKGROUND_COLOR);
        defaultRangeColor = a.getColor(R.styleable.CustomSeekBar_seekRangeColor, DEFAULT_RANGE_COLOR);

        a.recycle();

        thumbWidth = thumbImage.getWidth();
        thumbHalfWidth = thumbWidth * 0.5f;
        thumbHalfHeight = thumbImage.getHeight() * 0.5f;
        lineHeight = thumbHalfHeight * 0.3f;
        // Padding equals half the thumb width so that the thumb stays inside the view at both
        // ends.
        padding = thumbHalfWidth;

        // make this view focusable
        setFocusable(true);
        setFocusableInTouchMode(true);
        scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        thumbSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_size);

    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setAbsoluteMinMaxValue(double minValue, double maxValue) {
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        final int height;
        int thumbHeight = thumbImage.getHeight();

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = thumbHeight;
        } else {
            // The height never exceeds the thumb bitmap's height, even when more space is offered.
            height = Math.min(thumbHeight, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mActivePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(mActivePointerId);
                mDownMotionX = ev.getX(pointerIndex);

                // A down touch away from the thumb is passed to View and does not move the value.
                // The later MOVE and UP events still reach this method.
                isThumbPressed = evalPressedThumb(mDownMotionX);
                if (!isThumbPressed) {
                    return super.onTouchEvent(ev);
                }

                setPressed(true);
                invalidate();

                onStartTrackingTouch();
                trackTouchEvent(ev);

                attemptClaimDrag();

                break;
            case MotionEvent.ACTION_MOVE:
                if (isThumbPressed) {
                    if (isDragging) {
                        trackTouchEvent(ev);
                    } else {
                        // Scroll to follow the motion event
                        pointerIndex = ev.findPointerIndex(mActivePointerId);
                        final float x = ev.getX(pointerIndex);

                        // Dragging only starts once the pointer has moved more than the system
                        // touch slop from the down point.
                        if (Math.abs(x - mDownMotionX) > scaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTrackingTouch();
                            trackTouchEvent(ev);
                            attemptClaimDrag();
                        }
                    }
                    if (listener != null) {
                        listener.onSeekBarValueChange(this, normalizedToValue(normalizedThumbValue));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                }
                // The value is reported even after a tap-seek. A tap-seek also fires both start
                // and stop tracking callbacks.
                isThumbPressed = false;
                invalidate();
                if (listener != null) {
                    listener.onSeekBarValueChange(this, normalizedToValue(normalizedThumbValue));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                isThumbPressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getPointerCount() - 1;
                mDownMotionX = ev.getX(index);
                mActivePointerId = ev.getPointerId(index);
                invalidate();

                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // This extracts the index of the pointer that changed from bits 8 to 15 of the action.
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownMotionX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        final float x = event.getX(pointerIndex);
        setNormalizedValue(screenToNormalized(x));
    }

    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        if (width <= 2 * padding) {
            // prevent division by zero / negative values, simply return 0
            return 0d;
        } else {
            // Screen x is mapped to 0..1 between the padded edges and clamped. With width 300 and
            // padding 20, x = 160 gives 0.5.
            double result = (screenCoord - padding) / (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private double normalizedToValue(double normalized) {
        return absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
    }

    private double valueToNormalized(double value) {
        // A zero range would divide by zero, so it is treated as position 0 instead.
        if (0.0d == absoluteMaxValue - absoluteMinValue) {
            return 0.0d;
        }
        return (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    /**
     * Sets the normalized value to internal var and refresh the screen.
     */
    private void setNormalizedValue(double value) {
        normalizedThumbValue = Math.max(0d, value);
        invalidate();
    }

    /**
     * valueToNormalized returns 0..1 for in-range values; the result is clamped to 0 and 1, so an
     * out-of-range value places the thumb at the nearer end of the track.
     */
    public void setProgress(double value) {
        value = valueToNormalized(value);
        if (value > 1d) {
            value = 1d;
        } else if (value < 0d) {
            value = 0d;
        }
        normalizedThumbValue = value;
        invalidate();

    }

    /**
     * This is called when the user has started touching this widget.
     */
    void onStartTrackingTouch() {
        isDragging = true;
        if (listener != null) {
            listener.onSeekBarStartTracking(this, normalizedToValue(normalizedThumbValue));
        }
    }

    /**
     * This is called when the user either releases his touch or the touch is canceled.
     */
    void onStopTrackingTouch() {
        isDragging = false;
        if (listener != null) {
            listener.onSeekBarStopTracking(this, normalizedToValue(normalizedThumbValue));
        }
    }

    /**
     * Decides whether the thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return true if the thumb has been touched, false otherwise.
     */
    private boolean evalPressedThumb(float touchX) {
        return isInThumbRange(touchX, normalizedThumbValue);
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     *
     * @param touchX               The x-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbHalfWidth;
    }

    /**
     * Converts a normalized value to a coordinate in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rect.set(padding, (getHeight() - (lineHeight)) * 0.5f, getWidth() - padding, (getHeight() + (lineHeight)) * 0.5f);
        paint.setColor(defaultBackgroundColor);
        canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, paint);

        // The highlighted range runs from the position of value 0 to the thumb, on whichever side
        // the thumb is. With the default range of -100 to 100, that starts at the track centre.
        if (normalizedToScreen(valueToNormalized(0)) < normalizedToScreen(normalizedThumbValue)) {
            rect.left = normalizedToScreen(valueToNormalized(0));
            rect.right = normalizedToScreen(normalizedThumbValue);
        } else {
            rect.right = normalizedToScreen(valueToNormalized(0));
            rect.left = normalizedToScreen(normalizedThumbValue);
        }
        paint.setColor(defaultRangeColor);
        canvas.drawRect(rect, paint);
        //draw the default line at half of width.
        canvas.drawRect(getWidth() / 2 - 2, (getHeight() - lineHeight - 16) * 0.5f,
                getWidth() / 2 + 4, (getHeight() + lineHeight + 16) * 0.5f, paint);

        drawThumb(normalizedToScreen(normalizedThumbValue), isThumbPressed, canvas);
    }

    /**
     * Draws the thumb circle on specified x-coordinate, with a halo around it when pressed.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the thumb.
     * @param pressed     Is the thumb currently in "pressed" state?
     * @param canvas      The canvas to draw upon.
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {

        float radius = thumbSize * .5f;
        if (pressed) {
            // This color has no alpha byte. setAlpha then sets the halo to about half opacity, and
            // alpha is restored to opaque before the main circle is drawn.
            paint.setColor(0x0DD0C0);
            paint.setAlpha(0x88);
            canvas.drawCircle(screenCoord, getHeight() * 0.5f, radius + 15, paint);
            paint.setAlpha(0xFF);
        }
        // The gradient runs diagonally across the thumb's own square, wherever the thumb is.
        Shader shader = new LinearGradient(screenCoord - radius, getHeight() * 0.5f - radius, screenCoord + radius,
                getHeight() * 0.5f + radius, 0xFF0DD0C0, 0xFF11DBA1, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawCircle(screenCoord, getHeight() * 0.5f, radius, paint);
        paint.setShader(null);

    }

    /**
     * Get the percentage value of the given value.
     *
     * @param value The value to get percentage value for.
     * @return the percentage.
     */
    public double getPercentageValue(double value) {

        // A zero range causes division by zero here, giving infinity or NaN, with no guard as in
        // valueToNormalized.
        return (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue) * 100.0;

    }

    /**
     * A simple callback interface that is called when the seekbar value is changed, started to be changed or stopped to be changed.
     */
    public interface OnSeekBarChangeListener {

        /**
         * Notification that the progress level has changed.
         *
         * @param customSeekBar The seekbar whose value changed.
         * @param value         The current progress level. This will be in the range min...max where min and max were set by {@link CustomSeekBar#setAbsoluteMinMaxValue}.
         */
        void onSeekBarValueChange(CustomSeekBar customSeekBar, double value);

        /**
         * Notification that the user has started a touch gesture. Clients may want to use this to disable parent scrolling.
         */
        void onSeekBarStartTracking(CustomSeekBar customSeekBar, double value);

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable parent scrolling.
         */
        void onSeekBarStopTracking(CustomSeekBar customSeekBar, double value);
    }

}
