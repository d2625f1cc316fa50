/*
 * Draws a horizontal strip of equal-width color cells and lets the user pick one by touch.
 * onSizeChanged sizes the row through recalcCellSize, which also trims or pads the palette so the
 * cells fill the width. onDraw and getColorAtXY share the same cellSize steps, so a touched x maps
 * to the cell drawn under it. Touches go through the private setSelectedColor, which stores the
 * selection, redraws and notifies the OnColorChangedListener.
 */
package com.soltador.logomaker.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Horizontal row of color cells. The first cell shows a gradient, the selected cell is drawn taller.
 */
public class LineColorPicker  extends View {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int screenW, screenH;
    public static final int DEFAULT_HEIGHT = 42;

    private float cellSize;
    //default colors
    public static int[] DEFAULT =
            {Color.RED, Color.BLACK, Color.WHITE, -129280, -37632, -79615, -6910,
                    -3473663, -16646391, -16711787, -16711689, -16740353, -16716801, -16729090,
                    -16711787, -1625361, -3858485, -13060258, -33280, -13457757, -9814241,
                    -7631989, -16740353};
    int[] colors = new int[1]; //default to one color
    private RectF rect = new RectF();
    boolean isColorSelected = false;
    private int selectedIndex = 0;
    /**
     * Field initializers run before the constructor body, so this reads the fresh one-element
     * array and starts as 0 until a selection is made.
     */
    private int selectedColor = colors[selectedIndex];
    private boolean isClick = false;
    private OnColorChangedListener onColorChanged;
    private Paint paint;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        colors = DEFAULT;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //here we draw colors cells
        rect.left = 0;        rect.top = 0;        rect.right = 0;        rect.bottom = cellSize;

        // How much unselected cells are shortened
        int margin = Math.round(0.1f * cellSize);
        int cells = colors.length;
        float[] hsv = new float[cells];
        Arrays.fill(hsv, 0.5f);
        // The first cell is filled with a green, red and blue diagonal gradient spanning one cell
        // square, repeated past it, instead of with colors[0].
        Shader shader = new LinearGradient(0, 0, cellSize, cellSize, new int[]{Color.GREEN, Color.RED, Color.BLUE}, null, Shader.TileMode.REPEAT);
        paint.setShader(shader);


        // rect.right grows by cellSize per cell, so cell n spans n*cellSize to (n+1)*cellSize, the
        // same spans getColorAtXY tests.
        rect.left = rect.right;
        rect.right += cellSize;
        // Cell 0 always uses the short height. With cellSize 45.45 the margin is round(4.545) = 5,
        // so short cells end at 40.45.
        rect.bottom = cellSize - margin;
        canvas.drawRect(rect, paint);

        for (int c = 1; c < cells; c++) {
            // Clearing the shader each pass keeps the cell 0 gradient from overriding setColor.
            paint.setShader(null);
            paint.setColor(colors[c]);

            rect.left = rect.right;
            rect.right += cellSize;
            // Cells are matched by color, not index, so every cell holding a repeated selected
            // color is drawn at full height.
            if(isColorSelected && colors[c] == selectedColor){
                rect.bottom = cellSize;
            } else {
                rect.bottom = cellSize - margin;
            }
            canvas.drawRect(rect, paint);
        }
    }

    private void onColorChanged(int color, int index) {
        if (this.onColorChanged != null) {
            this.onColorChanged.onColorChanged(color, index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int[] touchedColor = getColorAtXY(event.getX(), event.getY());
                // A drag over cell 0 selects nothing; only lifting the finger there selects it.
                if(touchedColor[1] != 0){
                    setSelectedColor(touchedColor);
                }
                break;
            case MotionEvent.ACTION_UP:
                setSelectedColor(getColorAtXY(event.getX(), event.getY()));
                if (isClick) performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                isClick = false;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                isClick = false;
                break;
        }
        return true;
    }

    /**
     * Edges are inclusive, so an x exactly on a boundary resolves to the left cell, and y is
     * ignored. Outside all cells it returns the current selection, for example x = -3 yields
     * {selectedColor, selectedIndex}.
     */
    private int[] getColorAtXY(float x, float y) {
        float cellRight = 0;
        for (int i = 0; i < colors.length; i++) {
            float cellLeft = cellRight;
            cellRight = cellRight + cellSize;
            if (cellLeft <= x && cellRight >= x) {
                return new int[]{colors[i], i};
            }
        }
        return new int[]{selectedColor, selectedIndex};
    }

    /**
     * The parcel holds the color int followed by the flag as 1 or 0, and the Parcel constructor
     * must read them in that order.
     */
    static class SavedState extends BaseSavedState {
        int selectedColor;
        boolean isColorSelected;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.selectedColor = in.readInt();
            this.isColorSelected = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.selectedColor);
            out.writeInt(this.isColorSelected ? 1 : 0);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.selectedColor = this.selectedColor;
        ss.isColorSelected = this.isColorSelected;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Only the color and the flag are restored. selectedIndex keeps its current value, and no
        // listener call or redraw follows.
        this.selectedColor = ss.selectedColor;
        this.isColorSelected = ss.isColorSelected;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        screenW = w;
        screenH = h;
        recalcCellSize();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getColor() {
        return this.selectedColor;
    }
    /**
     * Colors not in the palette are ignored. Re-selecting the current color only notifies again
     * when the touch is on cell 0, and it leaves selectedIndex unchanged.
     */
    private void setSelectedColor(int[] color){
        int newColor = color[0];
        int index  = color[1];

        if(! containsColor(colors, newColor)){
            return;
        }

        if(isColorSelected && selectedColor == newColor){
            if(index == 0){
                onColorChanged(newColor, index);
            }
            return;
        }
        selectedColor = newColor;
        selectedIndex = index;
        this.isColorSelected = true;
        invalidate();
        onColorChanged(newColor, selectedIndex);
    }
    /**
     * A color outside the palette is stored with no listener call, and isColorSelected and
     * selectedIndex stay as they were. A palette color takes the index of its first occurrence.
     */
    public void setSelectedColor(int color) {
        if(! containsColor(colors, color)){
            this.selectedColor = color;
            invalidate();
            return;
        }
        if(!isColorSelected || selectedColor != color){
            this.selectedColor = color;
            this.selectedIndex = getColorIndex(colors, color);
            this.isColorSelected = true;
            invalidate();
            onColorChanged(this.selectedColor, this.selectedIndex);
        }
    }

    /**
     * position must lie in 0 to colors.length - 1, a range that changes once recalcCellSize
     * resizes the palette.
     */
    public void setSelectedColorPosition(int position) {
        int color = colors[position];
        setSelectedColor(new int[]{color, position});
    }

    /**
     * With w = 500 and h = 42 there are 11 cells, and cellWidth = (500 - 462) / 11 ≈ 3.45, so
     * cellSize ≈ 45.45, which is 500 / 11. The palette is cut or padded to exactly that count.
     */
    private float recalcCellSize() {
        if (screenH > 0 && screenW > 0) {
            int numberOfColors = screenW / screenH;
            int originalLength = colors.length;
            int[] newColors = Arrays.copyOf(colors, numberOfColors);
            if (originalLength < numberOfColors) {
                for (int i = originalLength; i < numberOfColors; i++) { //repeat existing colors to fill the row
                    // Padding starts four entries in and wraps: with 23 colors and 25 cells, slots
                    // 23 and 24 take colors[4] and colors[5].
                    newColors[i] = colors[(i + 4) % originalLength];
                }
            }
            colors = newColors;
            float cellWidth = (float) (screenW - screenH * numberOfColors) / numberOfColors;
            cellSize = cellWidth + screenH;
        }
        return cellSize;
    }

    public int[] getColors() {
        return this.colors;
    }

    private boolean containsColor(int[] array, int color) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == color) {
                return true;
            }
        }
        return false;
    }

    private int getColorIndex(int[] array, int color) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == color) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications, because onColorChanged
     * checks for it.
     */
    public void setOnColorChangedListener(OnColorChangedListener onColorChanged) {
        this.onColorChanged = onColorChanged;
    }
}
