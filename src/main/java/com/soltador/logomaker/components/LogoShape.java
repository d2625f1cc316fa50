/*
 * A custom Android view that draws one logo shape bitmap, tinted by an optional color filter,
 * hue-shifted, scaled, rotated and flipped, with corner brackets around it while focused. setShape
 * loads the shape's bitmap through setImageBitmap, which keeps the first bitmap as the unscaled
 * reference and creates srcBitmap, the bitmap that is drawn and measured. setZoom and setHUE
 * rebuild srcBitmap from the shape's bitmap. getJSONData and setJSONData save and restore all of
 * this state and need a shape already set and FrameLayout.LayoutParams attached.
 */
package com.soltador.logomaker.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.FrameLayout;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.ShapeVO;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoShape extends View implements ILogoView {

	/**
	 * The bitmap is drawn this far in from the top-left corner, and measurement adds twice the
	 * offset, so there is padding on both sides.
	 */
	public static final int LOGO_SHAPE_OFFSET_X = 10;
	public static final int LOGO_SHAPE_OFFSET_Y = 10;

	/**
	 * Length in pixels of each arm of the corner brackets.
	 */
	private static final float S_BORDER_SIZE = 25f;
	Matrix matrix;

	/**
	 * Set only by the first setImageBitmap call; setZoom scales from its dimensions, so repeated
	 * zooms do not compound rounding.
	 */
	private Bitmap originalBitmap = null;

	private ShapeVO shape;

	/**
	 * Measured height including padding; it changes only in calculateHeight, so it must be
	 * recomputed whenever srcBitmap changes size.
	 */
	private int height = 0;
	private Paint mPaint;
	private int mAlpha = DEFAULT_OPACITY;
	private int mRotationValue = 0;
	/**
	 * Starts true, so a new shape shows its brackets until setFocus(false) is called.
	 */
	private boolean isFocused = true;
	private int shapeColor = DEFAULT_COLOR;
	static final int DEFAULT_COLOR = Color.BLACK;
	static final int DEFAULT_OPACITY = 255;
	static final int DEFAULT_ROTATION = 360;
	static final int DEFAULT_ZOOM = 25;

	private Paint mPathPaint = new Paint();
	private PorterDuffColorFilter colorFilter;
	private float mZoom;
	private float mScaleFactor;
	private boolean isLocked;
	private boolean isHorizontal;
	private boolean isVertical;
	private int mHue;
	/**
	 * srcBitmap is the scaled bitmap that is drawn; sourceBitmap is the latest unscaled
	 * hue-shifted bitmap.
	 */
	private Bitmap srcBitmap;
	private Bitmap sourceBitmap;
	private boolean isSelected;
	private int zOrder;

	public LogoShape(Context context) {
		super(context);
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(Color.rgb(14, 212, 177));
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(3.0f);
		// Clicking only makes the view focusable; the brackets depend on the separate isFocused
		// flag.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogoShape.this.setFocusable(true);

			}
		});
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setFilterBitmap(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null filter draws the bitmap in its own colors; the filter is cleared again once the
		// bitmap is drawn.
		mPaint.setColorFilter(colorFilter);
		canvas.translate(LOGO_SHAPE_OFFSET_X, LOGO_SHAPE_OFFSET_Y);
		try {
			// Any exception from drawing is printed and swallowed, so the brackets below are still
			// drawn.
			canvas.drawBitmap(srcBitmap, 0, 0, mPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPaint.setColorFilter(null);
		if (isFocused) {
			drawBorders(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Until a bitmap exists, the default size from super stands.
		if(srcBitmap == null){
			return;
		}
		// Example: a 200px-wide bitmap measures 220px wide; the height comes from the cached
		// field.
		setMeasuredDimension(srcBitmap.getWidth() + LOGO_SHAPE_OFFSET_X * 2,height);
	}

	private void calculateHeight() {
		height = srcBitmap.getHeight() + LOGO_SHAPE_OFFSET_Y * 2;
	}

	/**
	 * Draws an L of two lines at each corner, red when selected and teal otherwise; the right and
	 * bottom corners use fixed insets of 15/17 and 10/12 pixels.
	 */
	private void drawBorders(Canvas canvas) {

		if (isSelected()) {

			mPathPaint.setColor(Color.RED);
		} else {

			mPathPaint.setColor(Color.rgb(14, 212, 177));
		}
		// top left
		canvas.drawLine(0, 0, S_BORDER_SIZE, 0, mPathPaint);
		canvas.drawLine(0, 0, 0, S_BORDER_SIZE, mPathPaint);
		// top right
		canvas.drawLine(getWidth() - 15, 0, getWidth() - S_BORDER_SIZE - 15, 0,
				mPathPaint);
		canvas.drawLine(getWidth() - 17, 0, getWidth() - 17, S_BORDER_SIZE,
				mPathPaint);
		// bottom right
		canvas.drawLine(getWidth() - 15, getHeight() - 12, getWidth()
				- S_BORDER_SIZE - 15, getHeight() - 12, mPathPaint);
		canvas.drawLine(getWidth() - 17, getHeight() - 10, getWidth() - 17,
				getHeight() - S_BORDER_SIZE - 12, mPathPaint);
		// bottom left
		canvas.drawLine(0, getHeight() - 12, S_BORDER_SIZE, getHeight() - 12,
				mPathPaint);
		canvas.drawLine(0, getHeight() - 12, 0, getHeight() - S_BORDER_SIZE
				- 12, mPathPaint);
	}

	public void setFocus(boolean isFocused) {
		// Skips the redraw when the state does not change.
		if (this.isFocused == isFocused) {
			return;
		}
		this.isFocused = isFocused;
		invalidate();
	}

	public boolean isFocused() {
		return isFocused;
	}

	public int getOpacity() {
		return mAlpha;
	}

	public void setOpacity(int opacity) {
		this.mAlpha = opacity;
		mPaint.setAlpha(opacity);
		invalidate();
	}

	public int getTextColor() {
		return shapeColor;
	}

	/**
	 * Marks the shape as recolored; SRC_ATOP paints the color over the bitmap while keeping the
	 * bitmap's alpha, so the shape becomes a flat silhouette in that color.
	 */
	public void setTextColor(int textColor) {
		this.shapeColor = textColor;
		shape.isColor = false;
		colorFilter = new PorterDuffColorFilter(shapeColor, PorterDuff.Mode.SRC_ATOP);
		invalidate();
	}

	public int getRotationAngle() {
		return mRotationValue;
	}

	public void setRotationAngle(int angle) {
		this.mRotationValue = angle;
		// The view's own rotation does the turning; the angle is also kept so it can be saved.
		setRotation(angle);
		invalidate();
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * Zoom is a percentage of the original size, with a lower limit of 3%: zoom 50 on a 400x300
	 * original gives 200x150, and zoom 1 gives 12x9.
	 */
	public void setZoom(float zoom) {
		try {
			mZoom = zoom;
			float scale = zoom / 100f;
			if (scale < 0.03f) {
				scale = 0.03f;
			}
			// Rebuilt at full original size from the shape's bitmap, so the current hue is kept
			// and scaling always starts from full resolution.
			sourceBitmap = LogoUtils.getHueBitmap(getShape().getBitmap(
					getContext()), originalBitmap.getWidth(),
					originalBitmap.getHeight(), mHue);
			int newW = (int) (originalBitmap.getWidth() * scale);
			int newH = (int) (originalBitmap.getHeight() * scale);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this
					.getLayoutParams();
			// The centre is taken from the old bitmap before it is replaced; with leftMargin 100
			// and old width 200 it is at 200, so a new width of 100 moves leftMargin to 150.
			int x = params.leftMargin + srcBitmap.getWidth() / 2;
			int y = params.topMargin + srcBitmap.getHeight() / 2;
			srcBitmap = LogoUtils.resizeBitmap(sourceBitmap, newW, newH);

			// keep the shape centred on the same point after resizing
			x -= (srcBitmap.getWidth() / 2);
			y -= (srcBitmap.getHeight() / 2);

			// The height must be updated before requestLayout so that onMeasure reports the new
			// size.
			calculateHeight();
			requestLayout();
			params = (FrameLayout.LayoutParams) this.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			setLayoutParams(params);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ShapeVO getShape() {
		return shape;
	}

	public void setShape(ShapeVO shape) {
		this.shape = shape;
		// Shapes that keep their own colors get no filter; all others are tinted with the shape's
		// stored color.
		if (shape.isColor) {
			colorFilter = null;
		} else {
			setTextColor(shape.color);
		}
		Bitmap bitmap = shape.getBitmap(getContext());
		setImageBitmap(bitmap);
	}

	public float getZoomScaleFactor() {
		return mScaleFactor;
	}

	public void setZoomScaleFactor(float scaleFactor) {
		mScaleFactor = scaleFactor;
	}

	public JSONObject getJSONData() {

		try {
			JSONObject obj = new JSONObject();
			obj.put("shape", shape.getJSONData());
			// Alpha is dropped by the mask: opaque black 0xFF000000 is written as "#000000".
			obj.put("color", String.format("#%06X", (0xFFFFFF & getTextColor())));
			obj.put("opacity", getOpacity());
			obj.put("rotationAngle", getRotationAngle());
			obj.put("zoom", getZoom());
			obj.put("locked", isLocked);
			obj.put("flipHorizontal", isHorizontal);
			obj.put("flipVertical", isVertical);
			obj.put("zOrder", getZorder());
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			obj.put("x", params.leftMargin);
			obj.put("y", params.topMargin);
			obj.put("type", "shape");
			obj.put("id", getTag());
			obj.put("hue", getHUE());
			return obj;
		} catch (JSONException e) {
			Logger.print(e);
		}

		// Reached only when a JSONException occurred.
		return null;
	}

	public void setJSONData(JSONObject obj) {

		try {

			if (!shape.isColor) {

				String clr = obj
						.optString("color", "#" + Integer.toHexString(DEFAULT_COLOR));
				setTextColor(Color.parseColor(clr));
			}

			setRotationAngle(obj.optInt("rotationAngle", DEFAULT_ROTATION));
			// Hue is applied before zoom because setZoom rebuilds the bitmap using mHue.
			setHUE(obj.optInt("hue", 0));
			setZoom(obj.optInt("zoom", DEFAULT_ZOOM));
			setOpacity(obj.optInt("opacity", DEFAULT_OPACITY));
			setLocked(obj.optBoolean("locked", false));
			setFlipHorizontal(obj.optBoolean("flipHorizontal", false));
			setFlipVertical(obj.optBoolean("flipVertical", false));
			setZorder(obj.optInt("zOrder", 0));
			// The id becomes the view tag, which getJSONData writes back as "id".
			setTag(obj.optString("id", null));
			Logger.print("Id: " + getTag());

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			// x and y are required; if either is missing, getInt throws, which is caught after
			// every other property has already been applied.
			params.leftMargin = obj.getInt("x");
			params.topMargin = obj.getInt("y");

		} catch (Exception e) {
			Logger.print(e);
		}

	}

	public int getHUE() {
		return mHue;
	}

	/**
	 * Needs srcBitmap to exist: the hue bitmap is made at the current drawn size and then directly
	 * replaces the drawn bitmap.
	 */
	public void setHUE(int value) {
		Logger.printD("HUE", "" + value);
		mHue = value;
		srcBitmap = LogoUtils.getHueBitmap(getShape().getBitmap(getContext()),
				srcBitmap.getWidth(), srcBitmap.getHeight(), mHue);
		setImageBitmap(srcBitmap);

	}

	/**
	 * Only the first valid bitmap sets originalBitmap and creates srcBitmap at its own size; later
	 * calls just replace sourceBitmap and request a layout.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if (originalBitmap == null) {
			originalBitmap = bitmap;
		}
		sourceBitmap = bitmap;
		if (srcBitmap == null && sourceBitmap != null
				&& sourceBitmap.getWidth() > 0
				&& sourceBitmap.getHeight() > 0) {
			srcBitmap = Bitmap.createScaledBitmap(sourceBitmap,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
			calculateHeight();
		}
		requestLayout();
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;

	}

	public boolean getFlipHorizontal() {

		return isHorizontal;
	}

	@Override
	public void setFlipHorizontal(boolean flipHorizontal) {

		isHorizontal = flipHorizontal;
		// A zero-length animation sets rotationY at once: flipped runs 0 to 180 and ends mirrored,
		// while unflipped runs 180 to 360 and ends facing forward again.
		int value = isHorizontal ? 0 : 180;
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "rotationY", value,
				value + 180);
		anim.setDuration(0);
		anim.start();

	}

	public boolean getFlipVertical() {
		return isVertical;
	}

	@Override
	public void setFlipVertical(boolean flipVertical) {
		isVertical = flipVertical;
		// Same scheme as the horizontal flip, applied to rotationX.
		int value = isVertical ? 0 : 180;
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "rotationX", value,
				value + 180);
		anim.setDuration(0);
		anim.start();

	}

	@Override
	public void setIsSelected(boolean selected) {
		// Selection also drives focus, so selecting shows red brackets and deselecting hides all
		// brackets.
		isSelected = selected;
		setFocus(isSelected);
		invalidate();
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Height of the drawn bitmap, without the padding.
	 */
	public int getShapeHeight() {

		return srcBitmap.getHeight();
	}

	/**
	 * The spacing, text, font and wave members of ILogoView do not apply to a shape: the getters
	 * return 0, null or false, and the setters ignore their argument.
	 */
	@Override
	public int getHSpace() {
		return 0;
	}

	@Override
	public void setHSpace(int hSpace) {

	}

	@Override
	public String getText() {

		return null;
	}

	@Override
	public String getFont() {

		return null;
	}

	@Override
	public int getWave() {

		return 0;
	}

	@Override
	public void setWave(int value) {

	}

	@Override
	public boolean getIsWave() {

		return false;
	}

	@Override
	public void setText(String text) {

	}

	@Override
	public void setFont(String font) {

	}

	@Override
	public int getZorder() {
		return zOrder;
	}

	@Override
	public void setZorder(int zOrder) {
		this.zOrder = zOrder;
	}

	@Override
	public int getArcAngle() {
		return 0;
	}

	@Override
	public void setArcAngle(int angle) {

	}

}
