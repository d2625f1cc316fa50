package com.soltador.logomaker.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A sheet of one colour that grows out of a floating action button: expandFab hides the button
 * and reveals the sheet as a circle spreading from the button's centre until it covers the whole
 * layout, then tells the listener; contractFab shrinks the circle back into the button, hides the
 * sheet and shows the button again. Hidden (and so letting touches through) until expanded.
 */
public class SheetLayout extends FrameLayout {

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    private static final long EXPAND_DURATION = 350;
    private static final long CONTRACT_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private View fab;
    private OnFabAnimationEndListener listener;
    private float centerX, centerY, radius;
    private ValueAnimator animator;

    public SheetLayout(Context context) {
        this(context, null);
    }

    public SheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
    }

    public void setFab(View fab) {
        this.fab = fab;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        this.listener = listener;
    }

    /** Reveals the sheet from the button; the listener is called when it covers the layout. */
    public void expandFab() {
        float fabRadius = locateFab();
        float farX = Math.max(centerX, getWidth() - centerX);
        float farY = Math.max(centerY, getHeight() - centerY);
        float fullRadius = (float) Math.hypot(farX, farY);
        fab.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
        animate(fabRadius, fullRadius, EXPAND_DURATION, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFabAnimationEnd();
                }
            }
        });
    }

    /** Shrinks the sheet back into the button, then hides it and shows the button. */
    public void contractFab() {
        float fabRadius = locateFab();
        animate(radius, fabRadius, CONTRACT_DURATION, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                fab.setVisibility(VISIBLE);
            }
        });
    }

    /** Puts the circle's centre on the button's centre and returns the button's radius. */
    private float locateFab() {
        int[] fabLocation = new int[2];
        int[] ownLocation = new int[2];
        fab.getLocationInWindow(fabLocation);
        getLocationInWindow(ownLocation);
        centerX = fabLocation[0] - ownLocation[0] + fab.getWidth() / 2f;
        centerY = fabLocation[1] - ownLocation[1] + fab.getHeight() / 2f;
        return Math.min(fab.getWidth(), fab.getHeight()) / 2f;
    }

    private void animate(float from, float to, long duration, AnimatorListenerAdapter end) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(end);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /** Children show only inside the circle. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
