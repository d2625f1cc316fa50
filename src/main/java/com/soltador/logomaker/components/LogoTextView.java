/*
 * Draws a logo's text along an Android Path: a straight line, a circular arc bending up or down,
 * or a single cubic wave. The view sizes itself to a computed box. Setters for text, font, zoom
 * and spacing all go through onPropertyChanged, which re-measures the text and then rebuilds the
 * path with setWave or setArcAngle, depending on isWave. onMeasure reports boundWidth and
 * boundHeight, and onDraw shifts the canvas by xTranslate and yTranslate before drawing the text
 * and the corner brackets. State round-trips through JSON, and setZoom, setHSpace, setWave and the
 * JSON methods need FrameLayout.LayoutParams already attached.
 */
package com.soltador.logomaker.components;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.FontVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextView for Logo display
 * 
 */
public class LogoTextView extends View implements ILogoView {

	/**
	 * Placeholder shown when the text is null or empty; getText turns it back into "", so it is
	 * never exported as real text.
	 */
	private static final String TEMPLATE = "Double Tap to Edit";

	/** Default Zoom value */
	public static final int DEFAULT_ZOOM = 20;
	/**
	 * Fallbacks used by setJSONData when a key is missing from the saved object.
	 */
	static final int DEFAULT_TEXT_COLOR = Color.BLACK;
	static final int DEFAULT_WAVE = 4;
	static final int DEFAULT_ROTATION = 360;
	/**
	 * Arc angles are stored offset by this value: setArcAngle subtracts 360, so 360 gives a
	 * straight line, larger values an upward arc and smaller values a downward arc.
	 */
	static final int DEFAULT_ARC_ANGLE = 360;
	static final int DEFAULT_OPACITY = 255;
	static final int DEFAULT_H_SPACE = 5;

	/**
	 * Text
	 */
	private String text;
	/**
	 * Font Path
	 */
	private String fontPath;
	/**
	 * Used to move text up
	 */
	private static final int DY = 30;
	/**
	 * mPaint draws the text itself; mPathPaint draws the focus corner brackets in drawBorders.
	 */
	private Paint mPaint;
	private Paint mPathPaint;

	private Paint tempPaint;
	/**
	 * top is true when the signed arc offset is positive; isNegative is set only for the downward
	 * arc branch of setArcAngle.
	 */
	private boolean top, isNegative;
	private Path mPath;
	private RectF bound;
	/** Define width of the Text View */
	private int boundWidth = 0;
	/** Define Height of the textView */
	private int boundHeight = 0;
	/** Width of the text set in paint */
	private int textWidth;
	/** Height of the text set in paint */
	private int textHeight;
	/**
	 * 8 is the flat case in setWave, which draws a straight line instead of a curve.
	 */
	private int wave = 8;
	private int angle;
	/**
	 * Offsets passed straight to drawTextOnPath, set anew by each path builder.
	 */
	int vOffset = 0, hOffset = 0;
	/**
	 * Shift applied to the canvas before drawing, because every path is built starting at y = 0
	 * and the glyphs need room above it.
	 */
	int xTranslate = 0;
	int yTranslate = 0;
	/** Font Size */
	private int fontSize;
	private float[] pos;
	private float height;

	Matrix matrix = new Matrix();
	private int size = 25;// length of the corner border strokes

	/** For displaying selection, focus state on view */
	private boolean isFocused;
	private static final double SCALEFACTOR = 300;

	/**
	 * original text without spaces added .
	 */
	private String originalTxt;
	/** Horizontal spacing in between text characters */
	private int hSpace = 0;
	private static final float H_SPACE_DELTA = 0.08f;

	/** Rotation angle of the text view */
	private int rotationAngle = 0;

	/** Offset which covers extra space on width for paddings */
	final int WIDTH_OFFSET = 30;
	/** Offset which covers extra space on height for paddings */
	final int HEIGHT_OFFSET = 20;
	/** to find out if wave is set on the logo */
	private boolean isWave = false;
	/**
	 * Extra width added to the measured text in setArcAngle, so curved text has room at its ends.
	 */
	private int widthPadding = 0;

	private String fontName;

	private int mAlpha = DEFAULT_OPACITY;

	private float mScaleFactor;

	private boolean isSelected;

	private int point;

	private boolean isLocked;

	private boolean isHorizontal;

	private float rotationY = 0;

	private boolean isVertical;

	private float rotationX = 0;

	private int zOrder;

	/**
	 * @param context
	 */
	@SuppressLint("NewApi")
	public LogoTextView(Context context) {
		// Paints are set up first, and the arc angle starts at 360, so the first path setText
		// builds is a straight line. setArcAngle needs no layout params, which lets this run
		// before the view is added to a parent.
		super(context);
		setFocusable(true);
		bound = new RectF();
		mPath = new Path();
		this.angle = DEFAULT_ARC_ANGLE;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(0xFF0ED4B1);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(5);

		tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setColor(Color.RED);
		tempPaint.setStyle(Paint.Style.STROKE);
		tempPaint.setStrokeWidth(10);
		// Set before setText so a newly created view shows its corner brackets.
		isFocused = true;
		setText(null);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap focuses the view; setFocus redraws only if the state changes.
				setFocus(true);
			}
		});

	}

	@SuppressWarnings("unused")
	private float[] buildTextPositions(String text, float y, Paint paint) {
		float[] widths = new float[text.length()];
		int count = paint.getTextWidths(text, widths);
		float[] result = new float[count * 2];

		float x = 0.0f;
		for (int i = 0; i < count; ++i) {
			result[(i * 2) + 0] = x;
			result[(i * 2) + 1] = y;
			x += widths[i] + hSpace;
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.translate(xTranslate, yTranslate);
		canvas.drawTextOnPath(text, mPath, hOffset, vOffset, mPaint);

		if (isFocused) {
			drawBorders(canvas);
		}
	}

	/**
	 * Draw corner border indicator on canvas
	 * 
	 * @param canvas
	 */
	private void drawBorders(Canvas canvas) {
		if (isSelected()) {
			mPathPaint.setColor(Color.RED);
		} else {
			mPathPaint.setColor(0xFF0ED4B1);
		}

		canvas.drawLine(0, (-yTranslate), size, (-yTranslate), mPathPaint);
		canvas.drawLine(0, (-yTranslate), 0, -yTranslate + size, mPathPaint);
		// top right
		canvas.drawLine(boundWidth, -yTranslate, boundWidth - size, -yTranslate, mPathPaint);
		canvas.drawLine(boundWidth, -yTranslate, boundWidth, -yTranslate + size, mPathPaint);
		// Bottom left
		canvas.drawLine(0, boundHeight - yTranslate, size, boundHeight - yTranslate, mPathPaint);
		canvas.drawLine(0, boundHeight - yTranslate, 0, boundHeight - yTranslate - size, mPathPaint);
		// Bottom right
		canvas.drawLine(boundWidth, boundHeight - yTranslate, boundWidth - size, boundHeight - yTranslate, mPathPaint);
		canvas.drawLine(boundWidth, boundHeight - yTranslate, boundWidth, boundHeight - yTranslate - size, mPathPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(boundWidth, boundHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setFocus(boolean isFocused) {

		// The early return skips a redraw when nothing changed.
		if (this.isFocused == isFocused) {
			return;
		}

		this.isFocused = isFocused;
		invalidate();
	}

	@Override
	public boolean isFocused() {

		return this.isFocused;
	}

	@Override
	public void setText(final String text) {

		originalTxt = TextUtils.isEmpty(text) ? TEMPLATE : text;
		if (hSpace == 0) {
			this.text = originalTxt;
			onPropertyChanged();
		} else {
			setHSpace(hSpace);
		}
	}

	@Override
	public String getText() {
		// Text equal to the placeholder also reads as empty, even when the user typed it.
		if (this.originalTxt.equals(TEMPLATE)) {
			return "";
		}
		return this.originalTxt;
	}

	/**
	 * Set arc angle also good to use for creating a circular arc or updown arc
	 * 
	 * @param angle
	 */
	@Override
	public void setArcAngle(int angle) {
		// ArcAngle is single parameter used to draw arc instead of different parameters.

		isWave = false;
		this.angle = angle;
		// Turns the stored angle into a signed curvature: 450 gives 90 (upward arc), 270 gives -90
		// (downward arc) and 360 gives 0 (straight).
		angle = angle - DEFAULT_ARC_ANGLE;

		top = (angle > 0) ? true : false;
		mPath.reset();
		isNegative = false;

		// Curves within 310 degrees of straight get twice the font size as padding, for example 80
		// px at font size 40. Sharper curves get none.
		if (angle < 310 && angle > -310) {
			widthPadding = fontSize * 2;
		} else {
			widthPadding = 0;
		}

		Rect bounds = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), bounds);
		// Unlike calculateTextWidthheight, which adds fontSize, this width adds widthPadding. It
		// is the width that every arc uses.
		textWidth = (int) mPaint.measureText(text) + widthPadding;
		boundWidth = textWidth;
		// With zero offset the path is a straight horizontal line as long as the text, and the
		// bound height goes back to the one calculateTextWidthheight gives.
		if (angle == 0) {
			mPath.moveTo(0f, 0f);
			mPath.lineTo(textWidth, 0f);
			bound = new RectF(0, 0f, textWidth, DY);
			boundHeight = textHeight + (textHeight / 2);
			yTranslate = textHeight;
			vOffset = 0;
			requestLayout();
		} else {
			int a = Math.abs(angle);

			// The text width is taken as the arc length, so r = 180·w / (π·a). For w = 314 and a =
			// 90, r ≈ 200, the sagitta height is about 200·(1 − cos 45°) ≈ 58.6 and the chord is
			// about 282.8.
			float radiusOfCircle = (float) ((180 * textWidth) / Math.PI) / a;
			height = Math.abs(radiusOfCircle * (float) (1.0 - Math.cos(Math.toRadians(a / 2f)))); // h = |r(1 -
																									// Cos (alpha/2)}|

			/** Chord is length of the bottom line of an arc */
			float chord = Math.abs(2 * radiusOfCircle * (float) Math.sin(Math.toRadians(a / 2f)));

			// The box is 1.5 times the sagitta plus the text height plus two HEIGHT_OFFSET
			// margins, before any extra for shallow downward arcs.
			boundHeight = (int) (height + textHeight + HEIGHT_OFFSET + (height / 2) + HEIGHT_OFFSET);
			bound = new RectF(0, 0f, chord, height);

			// Draw Arc Here
			if (top) {
				mPath.moveTo(0f, (fontSize + DY - (DY - 10)));
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				vOffset = (int) (fontSize - fm.descent);
				hOffset = 3;
				// Moves the path down by the sagitta and the font size, plus half of the height
				// left over in the box, so the arc sits centred vertically.
				yTranslate = (int) (height + fontSize + (((boundHeight - height - (fontSize * 2)) / 2)));
				RectF oval = new RectF((textWidth / 2f) - radiusOfCircle, -2 * radiusOfCircle,
						(textWidth / 2f) + radiusOfCircle, 0);

				// The oval's bottom touches y = 0 and is centred on the text. Starting at 90 + a/2
				// and sweeping −a traces the lowest part of the circle from left to right, so the
				// ends rise by height.
				mPath.addArc(oval, (a / 2) + 90, -a);
			} else {
				isNegative = true;
				mPath.moveTo(0f, 0f);
				// DY − (DY − 10) is 10, so the downward arc is shifted by fontSize + 10.
				yTranslate = (int) (fontSize + DY - (DY - 10));
				int extra = 0;
				if (a < 20) {

					// Shallow arcs under 20 degrees get extra height of 10 plus a tenth of the
					// font size, for example 14 at font size 40.
					extra = DY - 20 + (int) (fontSize * .1);
				}
				boundHeight = boundHeight + extra;

				vOffset = 0;
				RectF oval = new RectF((textWidth / 2f) - radiusOfCircle, 0, (textWidth / 2f)
						+ radiusOfCircle, 2 * radiusOfCircle);

				// The oval's top touches y = 0. Starting at 270 − a/2 and sweeping a traces the
				// highest part of the circle from left to right.
				mPath.addArc(oval, 270 - (a / 2), a);
			}

			Logger.print("W: " + boundWidth + " H: " + boundHeight + ", R: " + radiusOfCircle + ", C: " + chord
					+ ", H: " + height + ", A: " + a);
			requestLayout();
		}
		invalidate();
	}

	/**
	 * Returns the angle of arc at which the text set is being drawn
	 * 
	 * @return arcAngle of the text
	 */
	@Override
	public int getArcAngle() {
		return this.angle;
	}

	@Override
	public void setTextColor(int color) {

		// setColor also replaces the alpha with the colour's own, so the stored opacity is applied
		// again afterwards.
		mPaint.setColor(color);
		mPaint.setAlpha(getOpacity());
		invalidate();
	}

	@Override
	@SuppressLint("NewApi")
	public void setHSpace(int hSpace) {
		// Each full 8 units of spacing adds one space between characters: 16 turns "AB" into "A
		// B", and 0 to 7 leaves the text unspaced. trim() drops padding added around an empty
		// leading piece from split("").
		int multiplier = hSpace / 8;
		this.hSpace = hSpace;
		if (multiplier == 0) {
			this.text = originalTxt;
		} else {
			char[] array = new char[multiplier];
			Arrays.fill(array, ' ');
			String insert = new String(array);
			this.text = TextUtils.join(insert, originalTxt.split("")).trim();
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
		// The centre is recorded from the old size so that, after re-measuring, the margins can be
		// moved to keep it fixed. With leftMargin 100 and an old width of 200, cx is 200; a new
		// width of 260 gives leftMargin 70.
		int cx = (params.leftMargin + (textWidth / 2));
		int cy = (params.topMargin + (textHeight / 2));
		onPropertyChanged();
		int sx = (cx - (textWidth / 2));
		int sy = (cy - (textHeight / 2));

		params = (FrameLayout.LayoutParams) this.getLayoutParams();
		params.leftMargin = sx;
		params.topMargin = sy;
		this.setLayoutParams(params);
		invalidate();
	}

	/**
	 * Re-measures the text, then rebuilds whichever shape is active. Both builders rely on the
	 * fresh textHeight, and setArcAngle also recomputes textWidth.
	 */
	private void onPropertyChanged() {
		calculateTextWidthheight();

		if (isWave) {
			setWave(wave);
		} else {
			setArcAngle(angle);
		}
		requestLayout();
	}

	/**
	 * Width is the advance width plus fontSize. Height is the tight glyph bounds plus 20, and the
	 * box is 1.5 times that height. For example, glyph bounds 40 px tall give textHeight 60 and
	 * boundHeight 90.
	 */
	private void calculateTextWidthheight() {
		Rect bound = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), bound);
		// next line is the perfect measure of the text
		textWidth = (int) mPaint.measureText(text) + fontSize;
		textHeight = bound.bottom - bound.top + 20;

		boundWidth = textWidth;
		boundHeight = textHeight + (textHeight / 2);
	}

	@Override
	public void setFont(String font) {
		if (font == null) {
			return;
		}

		if (font.contains("/")) {
			setFontPath(font);
		} else {
			String path = getFontPathFromName(font);
			setFontPath(path);
		}

	}

	@Override
	public String getFont() {
		return this.fontName;
	}

	/**
	 * Sets the font from the given font file path
	 * 
	 * @param fontAssetStr
	 */
	public void setFontPath(final String fontAssetStr) {
		if (TextUtils.isEmpty(fontAssetStr)) {
			return;
		}

		this.fontPath = fontAssetStr;
		// fontName keeps only the file name after the last separator, so "fonts/Bold.ttf" gives
		// "Bold.ttf". This is the value getFont and the JSON export return.
		this.fontName = fontPath.substring(fontPath.lastIndexOf(File.separator) + 1, fontPath.length());
		Typeface typeface = Typeface.createFromFile(fontAssetStr);

		mPaint.setTypeface(typeface);
		onPropertyChanged();
		invalidate();

	}

	/**
	 * @return the font path
	 */
	public String getFontPath() {
		return this.fontPath;
	}

	/**
	 * Sets rotation angle on view.
	 * 
	 * @param rotationAngle
	 */
	@Override
	public void setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
		// setRotation turns the whole view about its pivot; the text path itself is not rebuilt.
		this.setRotation(rotationAngle);
		invalidate();
	}

	@Override
	public void setZoom(final float zoom) {
		// Font size is the zoom plus 20, so zoom 20 gives 40 px text; getZoom subtracts 20 again.
		// The margins are then recentred in the same way as in setHSpace.
		this.fontSize = (int) (DEFAULT_ZOOM + zoom);
		widthPadding = fontSize;
		if (isWave) {
			vOffset = 0;
		} else {
			vOffset = fontSize;
		}
		mPaint.setTextSize(this.fontSize);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
		int cx = (params.leftMargin + (textWidth / 2));
		int cy = (params.topMargin + (textHeight / 2));

		onPropertyChanged();
		int sx = (cx - (textWidth / 2));
		int sy = (cy - (textHeight / 2));

		params = (FrameLayout.LayoutParams) this.getLayoutParams();
		params.leftMargin = sx;
		params.topMargin = sy;
		this.setLayoutParams(params);

		invalidate();
	}

	/**
	 * Get zoom value from textView
	 */
	@Override
	public float getZoom() {
		return this.fontSize - DEFAULT_ZOOM;
	}

	/**
	 * @param wave
	 *            the wave to set
	 */
	@Override
	public void setWave(int wave) {

		// Wave 8 draws a straight line textWidth + 10 long. Any other value draws one cubic curve
		// from (3,3) to (textWidth,0), with its control points above and below the middle at
		// ±delta.
		isWave = true;
		isNegative = false;
		this.wave = wave;
		calculateTextWidthheight();

		mPath.reset();
		mPath.moveTo(0f, 0f);
		vOffset = 0;
		if (wave == 8) {
			mPath.lineTo(textWidth + 10, 0f);
			bound = new RectF(0, 0, textWidth, DY);
			yTranslate = textHeight + (DY / 6);
		} else {
			boundHeight = fontSize + textHeight + HEIGHT_OFFSET + (fontSize / 2);
			// 0 becomes 1 to avoid dividing by zero. Values above 8 are reduced by 17, so 9 to 16
			// become −8 to −1 and flip the curve. Only the local value changes, so getWave still
			// returns the value passed in.
			if (wave < 8) {

				if (wave == 0) {
					wave = 1;
				}
			} else {
				wave = wave - 17;
			}

			Paint.FontMetrics fm = mPaint.getFontMetrics();

			// Smaller magnitudes give deeper curves. For textHeight 60 and wave 4, delta is 28 +
			// 15 = 43.
			int delta = (int) ((textHeight * 1.9) / wave) + (DY / 2);

			yTranslate = (int) (textHeight + fm.descent + (fontSize / 3));

			Logger.print("ascent" + fm.ascent + "decent" + fm.descent);

			Point mStartPoint = new Point(3, 3); // Start of the curve
			Point mControlPoint1 = new Point(textWidth / 2, (delta * (-1))); // First control point
			Point mControlPoint2 = new Point(textWidth / 2, delta); // Second control point
			Point mEndPoint = new Point(textWidth, 0); // End of the curve

			mPath.moveTo(mStartPoint.x, mStartPoint.y);
			mPath.cubicTo(mControlPoint1.x, mControlPoint1.y, mControlPoint2.x, mControlPoint2.y, mEndPoint.x,
					mEndPoint.y);

		}
		// Layout params get the text size here, while onMeasure still reports boundWidth and
		// boundHeight.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = textWidth;
		params.height = textHeight;
		this.setLayoutParams(params);

		Logger.print("width " + textWidth + " height " + textHeight);
		invalidate();
	}

	/**
	 * @return the wave value
	 */
	@Override
	public int getWave() {
		return this.wave;
	}

	/**
	 * Returns amp·sin(2πx / period) truncated to int. For example, amp 10, period 40 and x 10 give
	 * 10.
	 */
	static int getNormalizedSine(int x, int amp, int period) {
		return (int) (amp * Math.sin((2 * Math.PI / period) * x));
	}

	/**
	 * @return the rotation angle
	 */
	@Override
	public int getRotationAngle() {
		return this.rotationAngle;
	}

	/**
	 * Return the current text color
	 * 
	 * @return textColor
	 */
	@Override
	public int getTextColor() {
		return mPaint.getColor();
	}

	/**
	 * @return the hSpace
	 */
	@Override
	public int getHSpace() {
		return this.hSpace;
	}

	@Override
	public void setOpacity(int opacity) {
		this.mAlpha = opacity;
		mPaint.setAlpha(mAlpha);
		invalidate();
	}

	/**
	 * Get current opacity value from 0 -255
	 * 
	 * @return alpha
	 */
	@Override
	public int getOpacity() {
		return this.mAlpha;
	}

	@Override
	public JSONObject getJSONData() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("text", getText());
			json.put("font", getFont());
			json.put("textColor", String.format("#%06X", 0xFFFFFF & getTextColor()));
			json.put("zoom", getZoom());
			json.put("rotationAngle", getRotationAngle());
			json.put("arcAngle", getArcAngle());
			json.put("hSpacing", getHSpace());
			json.put("wave", getWave());
			json.put("isWave", isWave);
			json.put("locked", this.isLocked);
			json.put("flipHorizontal", this.isHorizontal);
			json.put("flipVertical", this.isVertical);
			json.put("opacity", getOpacity());
			json.put("zOrder", getZorder());
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
			json.put("x", layoutParams.leftMargin);
			json.put("y", layoutParams.topMargin);
			json.put("type", "text");
			json.put("id", getTag());
			return json;
		} catch (JSONException e) {

			Logger.print(e);
		}

		return null;
	}

	@Override
	public void setJSONData(JSONObject json) {
		try {
			setText(json.optString("text", null));
			getFontPathFromName(json.optString("font", null));
			setTextColor(Color.parseColor(json.optString("textColor", "#" + Integer.toHexString(DEFAULT_TEXT_COLOR))));
			setZoom(json.optInt("zoom", DEFAULT_ZOOM));
			setRotationAngle(json.optInt("rotationAngle", DEFAULT_ROTATION));
			setHSpace(json.optInt("hSpacing", DEFAULT_H_SPACE));
			setOpacity(json.optInt("opacity", DEFAULT_OPACITY));
			if (json.getBoolean("isWave")) {
				int waveLevel = json.optInt("wave", DEFAULT_WAVE);
				setWave(waveLevel);
			} else {
				int arcAngle = json.optInt("arcAngle", DEFAULT_ARC_ANGLE);
				setArcAngle(arcAngle);
			}

			setLocked(json.optBoolean("locked", false));
			setFlipHorizontal(json.optBoolean("flipHorizontal", false));
			setFlipVertical(json.optBoolean("flipVertical", false));
			setZorder(json.optInt("zOrder", 0));
			setTag(json.optString("id", null));
			Logger.print("Id: " + getTag());
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
			layoutParams.leftMargin = json.getInt("x");
			layoutParams.topMargin = json.getInt("y");
			this.setLayoutParams(layoutParams);
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	/**
	 * Matches names without regard to case and applies the first match through setFontPath.
	 * Returns null for a null name or when nothing matches.
	 */
	private String getFontPathFromName(String fontName) {
		ArrayList<FontVO> fontList = LogoUtils.getFontList(getContext());
		String path = null;
		if (fontName == null) {
			return null;
		}
		for (FontVO font : fontList) {
			if (font.name.equalsIgnoreCase(fontName)) {
				path = font.path;
				setFontPath(path);
				break;
			}

		}
		return path;
	}

	@Override
	public int getHUE() {
		return 0;
	}

	@Override
	public void setHUE(int hue) {

	}

	@Override
	public void setZoomScaleFactor(float scale) {
		mScaleFactor = scale;
	}

	@Override
	public float getZoomScaleFactor() {
		return mScaleFactor;
	}

	@Override
	public boolean getIsWave() {
		return isWave;
	}

	@Override
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	@Override
	public boolean isLocked() {
		return this.isLocked;
	}

	@Override
	public void setFlipHorizontal(boolean isFlipped) {
		// A zero-length animation spins around the Y axis from 0 to 180 when flipped (mirrored),
		// or from 180 to 360 when not (normal). It ends in the requested state whatever the
		// current rotation is.
		this.isHorizontal = isFlipped;
		rotationY = (isFlipped) ? 0 : 180;
		ObjectAnimator oa = ObjectAnimator.ofFloat(this, "rotationY", rotationY, rotationY + 180);
		oa.setDuration(0);
		oa.start();
	}

	@Override
	public boolean getFlipHorizontal() {
		return isHorizontal;
	}

	@Override
	public void setFlipVertical(boolean isFlipped) {
		// Same technique as the horizontal flip, around the X axis.
		this.isVertical = isFlipped;
		rotationX = isFlipped ? 0 : 180;
		ObjectAnimator oa = ObjectAnimator.ofFloat(this, "rotationX", rotationX, rotationX + 180);
		oa.setDuration(0);
		oa.start();
	}

	@Override
	public boolean getFlipVertical() {
		return isVertical;
	}

	@Override
	public void setZorder(int zOrder) {

		this.zOrder = zOrder;
	}

	@Override
	public int getZorder() {

		return zOrder;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		// Selection also drives focus, so deselecting hides the brackets, and drawBorders turns
		// them red while selected.
		this.isSelected = isSelected;
		setFocus(this.isSelected);
		invalidate();
	}

	@Override
	public boolean isSelected() {
		return this.isSelected;
	}

	/**
	 * Height from the last path build, the same value onMeasure reports.
	 */
	public int getShapeHeight() {

		return this.boundHeight;
	}
}
