/*
 * Draws a fixed gray grid overlay of ten vertical and ten horizontal lines spaced GRID_SIZE pixels
 * apart, starting at the view's top-left corner.
 */
package com.soltador.logomaker.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridLineView extends View {
    public static final int GRID_SIZE = 200;

    private Paint mPaint = new Paint();

    public GridLineView(Context context) {
        super(context);
        mPaint.setColor(Color.GRAY);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
    }

    public GridLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lines sit at x = 0, 200, …, 1800. Lines past the view's width are clipped, and a
        // wider view gets no lines beyond 1800.
        for (int iColumn = 0; iColumn < 10; iColumn++) {
            final float startX = iColumn * GRID_SIZE;
            canvas.drawLine(startX, 0, startX, getHeight(), mPaint);
        }

        // Rows follow the same fixed spacing, y = 0 to 1800, whatever the view's height.
        for (int iRow = 0; iRow < 10; iRow++) {
            final float startY = iRow * GRID_SIZE;
            canvas.drawLine(0, startY, getWidth(), startY, mPaint);
        }
    }
}
