/*
 * Draws a progress ring inside the view's padding: setProgress stores the value and calls
 * invalidate, and each onDraw turns it into an arc over the same reused bounds. Both paints share
 * one stroke width, so the arc sits exactly on the faint circle.
 */
package com.soltador.logomaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.soltador.logomaker.R;

/**
 * A progress ring: a faint full circle with an arc over it that grows clockwise from the top,
 * one full turn at 100. The value is kept as given; the arc stops at a full turn.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels in pixels, e.g. 6 px at density 2.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setColor(0x33FFFFFF);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(stroke);
        finishedPaint.setStrokeCap(Paint.Cap.ROUND);
        finishedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the shape's edge, so insetting by half its width keeps it inside
        // the padding; a 6 px stroke gives a 3 px inset.
        float inset = finishedPaint.getStrokeWidth() / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, unfinishedPaint);
        // Clamped to 0..MAX before scaling: 25 gives 90 degrees, 150 gives 360, and -5 gives 0, so
        // no arc is drawn.
        float sweep = 360f * Math.max(0, Math.min(progress, MAX)) / MAX;
        if (sweep > 0) {
            canvas.drawArc(bounds, -90f, sweep, false, finishedPaint);
        }
    }
}
