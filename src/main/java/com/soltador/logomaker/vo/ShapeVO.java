/*
 * Describes one shape asset by category and file name, with free and colour flags and a tint
 * colour. It builds the file path under the app's files directory, decodes that file and, unless
 * the shape is a colour asset, tints it with the colour. It also derives a readable label,
 * converts to and from JSON, and builds thumbnail URLs on two base addresses. setCategory
 * overwrites the name with the upper-case category, so the order of setter calls decides the final
 * name.
 */
package com.soltador.logomaker.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.util.LogoUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShapeVO {

	public String name;
	public boolean isFree;
	public boolean isColor;
	public int color;
	public int id;
	private String category;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
		if (!TextUtils.isEmpty(this.category)) {
			// An empty or null category leaves the name unchanged; otherwise the name becomes the
			// category in upper case using the default locale's casing rules.
			name = this.category.toUpperCase(Locale.getDefault());
		}
	}

	public int getResId(Context c) {
		// Spaces become underscores to form a drawable resource name, and getIdentifier returns 0
		// when no such drawable exists; a null category throws.
		return c.getResources().getIdentifier(this.category.replace(" ", "_"),
				"drawable", c.getPackageName());
	}

	public Bitmap getThumbnail(Context c) {
		try {
			Bitmap b = getBitmap(c);
			// A decode failure makes getBitmap return null, so the resize throws, the catch logs
			// it, and the method returns null.
			return LogoUtils.resizeBitmap(b, 64, 64);
		} catch (Exception e) {
			Logger.print(e);
		}
		return null;
	}

	public Bitmap getPreview(Context c) {
		try {
			return getBitmap(c);
		} catch (Exception e) {
			Logger.print(e);
		}
		return null;
	}

	public Bitmap getBitmap(Context c) {
		try {

			// if it is clicked for repainting, take images
			// folder, otherwise images_temp
			Bitmap b;
			// The shared static flag is set to true before the test, so this branch builds the
			// path, and later calls to getPath also resolve under "images".
			AppConstants.repainted = true;
			if (AppConstants.repainted) {
				// For category "Animals" and name "cat_1.png" the path is
				// <filesDir>/images/Animals/cat_1.png.
				String path = new StringBuilder(c.getFilesDir().getPath())
						.append(File.separator).append("images")
						.append(File.separator).append(category)
						.append(File.separator).append(name).toString();
				Logger.print(path);
				// decodeFile returns null for a missing or unreadable file; a colour shape then
				// returns null, and a tinted shape fails at getWidth and returns null from the
				// catch.
				b = BitmapFactory.decodeFile(path);
				if (isColor) {
					return b;
				}
			} else {
				String path = new StringBuilder(c.getFilesDir().getPath())
						.append(File.separator).append("images_temp")
						.append(File.separator).append(category)
						.append(File.separator).append(name).toString();
				b = BitmapFactory.decodeFile(path);
				if (isColor) {
					return b;
				}
			}
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setFilterBitmap(true);
			// The tint is drawn into a new ARGB_8888 bitmap of the same size, leaving the decoded
			// bitmap unchanged.
			Bitmap result = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// SRC_ATOP paints the colour only where the source has pixels and keeps the source
			// alpha, so the silhouette is recoloured and transparent areas stay clear.
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
			canvas.drawBitmap(b, 0, 0, paint);
			return result;
		} catch (Exception e) {
			Logger.print(e);
		}
		return null;
	}

	private String getPath(Context c) {
		return new StringBuilder(c.getFilesDir().getPath()).append(File.separator)
				.append(AppConstants.repainted ? "images" : "images_temp").append(File.separator)
				.append(category).append(File.separator).append(name).toString();
	}

	public File getFile(Context c) {
		try {
			return new File(getPath(c));
		} catch (Exception e) {
			Logger.print(e);
		}
		return null;
	}

	public String getReadableName() {
		try {

			// Example: name "Star_Big_12.png" with category "Star" becomes "Star_Big_12", then
			// "Star_Big" after cutting at the last underscore, then "_Big" with the category
			// prefix removed, and "Big" after the underscores become spaces and the text is
			// trimmed.
			String readableName = name.replace(".png", "");
			readableName = readableName.replace("_free", "");
			// A name without an underscore makes lastIndexOf return -1, substring throws, and the
			// method returns the raw name.
			readableName = readableName.substring(0, readableName.lastIndexOf( "_" ));
			readableName = readableName.replace("_Color", "");

			String lowerCategory = category.toLowerCase(Locale.getDefault());
			lowerCategory = lowerCategory.replace( "-", "_" );

			String shapeName = readableName.toLowerCase(Locale.getDefault());
			// The match uses the lower-case category with hyphens turned into underscores; the cut
			// uses the original category length, which is the same because the replacement is one
			// character for one.
			if (shapeName.indexOf(lowerCategory) == 0) {
				readableName = readableName.substring(category.length(), readableName.length());
			}
			readableName = readableName.replace("_", " ");
			// When only the category prefix remained, as in "Star_free_12.png", the label falls
			// back to the category with hyphens shown as spaces.
			if ( TextUtils.isEmpty( readableName.trim() )) {
				readableName = category.replace( "-", " " );
			} else {
				readableName = readableName.trim();
			}
			return readableName;
		} catch (Exception e) {
			Logger.print(e);
		}
		return name;
	}

	public JSONObject getJSONData() {
		JSONObject json = new JSONObject();
		try {
			json.put("category", category);
			json.put("isFree", isFree);
			json.put("name", name);
			json.put("isColor", isColor);
			// The colour is written as a "#RRGGBB" string without alpha, for example "#FF0000".
			json.put("color", String.format("#%06X", (0xFFFFFF & color)));
		} catch (JSONException e) {
			Logger.print(e);
		}
		return json;
	}

	public void setJSONData(JSONObject json) {
		try {
			category = json.optString("category");
			// Missing keys default to free, not colour, and black; parseColor turns the "#RRGGBB"
			// string that getJSONData writes back into an opaque colour.
			isFree = json.optBoolean("isFree", true);
			name = json.optString("name");
			isColor = json.optBoolean("isColor", false);
			// An unparsable colour string throws; the fields above are already set, and the colour
			// keeps its previous value.
			color = Color.parseColor(json.optString("color", "#000000"));
		} catch (Exception e) {
			Logger.print(e);
		}
	}

	@Override
	public String toString() {
		return "Category: " + category + ", Name: " + name + ", isFree: " + isFree + ", isColor: " + isColor
				+ ", color: " + color;
	}

	public String getThumbnailBaseUrl() {
		// The category and name are joined as given, without URL encoding, for example
		// <BASE_URL>assets/Animals/thumbnail/cat_1.png.
		return AppManager.BASE_URL + "assets/" + category + "/thumbnail/" + name;
	}

	public String getThumbnailAlternateUrl() {
		return AppManager.ALTERNATE_BASE_URL
				+ "assets/" + this.category + "/thumbnail/" + name;
	}
}
