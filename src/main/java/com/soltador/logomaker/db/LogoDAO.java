/*
 * Reads logo shape rows from the SQLite "logos" table into ShapeVO lists and writes a reward
 * status back into it. A lazily created singleton holds one database handle taken from DBManager.
 * getShapes, getShapesByFreePremium and getSearch each build a query and pass the cursor to
 * getPath, which maps the rows, closes the cursor and sorts free items first. getAllCategory lists
 * the distinct categories with SHAPES moved to the front and also caches that list in a static
 * field. updateRewardStatus writes the others column, which getPath reads whenever a row is not
 * free.
 */
package com.soltador.logomaker.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.vo.ShapeVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class LogoDAO {

	private static final String TABLE_NAME = "logos";

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_CATEGORY = "category";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_COLOR = "color";
	private static final String COLUMN_KEYWORD_1 = "keyword1";
	private static final String COLUMN_KEYWORD_2 = "keyword2";
	private static final String COLUMN_KEYWORD_3 = "keyword3";
	private static final String COLUMN_KEYWORD_4 = "keyword4";
	private static final String COLUMN_KEYWORD_5 = "keyword5";
	private static final String COLUMN_KEYWORD_6 = "keyword6";
	private static final String COLUMN_IS_FREE = "isFree";
	private static final String COLUMN_IS_COLOR = "isColor";
	private static final String COLUMN_OTHERS = "others";

	private static LogoDAO instance;

	SQLiteDatabase database;

	private LogoDAO(Context context) {
		database = DBManager.getInstance(context).getReadableDatabase();
	}

	/**
	 * The instance is built on the first call only; later calls ignore their context and return
	 * that same instance.
	 */
	public static LogoDAO getInstace(Context context) {
		if (instance == null) {
			instance = new LogoDAO(context);
		}
		return instance;
	}

	/**
	 * Replaced on every getAllCategory call, including one that fails partway.
	 */
	public static ArrayList<ShapeVO> allCategoryList;

	public ArrayList<ShapeVO> getAllCategory() {
		ArrayList<ShapeVO> allCategoryList = new ArrayList<ShapeVO>();

		try {
			// The first argument true makes this a DISTINCT query on the category column alone, so
			// each category name comes back once, in ascending order.
			Cursor cursor = database.query(true, TABLE_NAME,
					new String[] { COLUMN_CATEGORY }, null, null, null, null,
					COLUMN_CATEGORY + " ASC", null);
			ShapeVO category;
			cursor.moveToFirst();

			// Stays null when no row is named SHAPES, and in that case null is what gets inserted
			// at index 0 below.
			ShapeVO shapeCategory = null;
			while (!cursor.isAfterLast()) {
				category = new ShapeVO();
				category.setCategory(cursor.getString(cursor
						.getColumnIndex(COLUMN_CATEGORY)));
				// The SHAPES row is held back so it can go first; every other row keeps the
				// ascending order of the query.
				if (category.name.equals("SHAPES")) {
					shapeCategory = category;
				} else {
					allCategoryList.add(category);
				}
				cursor.moveToNext();
			}

			// add shape category to first of place.
			allCategoryList.add(0, shapeCategory);
			cursor.close();
		} catch (Exception e) {
			// On any failure the rows gathered so far are still cached and returned.
			Logger.print(e);
		}

		LogoDAO.allCategoryList = allCategoryList;

		return allCategoryList;
	}

	public ArrayList<ShapeVO> getShapes(String category) {
		Cursor cursor = null;

		// Converts the UI form to the stored form, for example "Hand-Drawn" becomes "hand drawn",
		// which is then matched exactly against the category column.
		category = category.toLowerCase(Locale.getDefault());
		category = category.replace("-", " ");

		cursor = database.query(TABLE_NAME, null, COLUMN_CATEGORY + " = ?",
				new String[] { category }, null, null, null);
		return getPath(cursor);

	}

	/**
	 * isFree is compared as text against the column, so passing "1" selects rows stored with
	 * isFree 1.
	 */
	public ArrayList<ShapeVO> getShapesByFreePremium(String isFree) {
		Cursor cursor = database.query(TABLE_NAME, null, COLUMN_IS_FREE
				+ " = ?", new String[] { isFree }, null, null, null);
		return getPath(cursor);
	}

	public ArrayList<ShapeVO> getSearch(Activity activtiy, String keyword) {

		Cursor cursor = null;

		String searchQuery = COLUMN_KEYWORD_1 + " LIKE ? OR " + COLUMN_KEYWORD_2
				+ " LIKE ? OR " + COLUMN_KEYWORD_3 + " LIKE ? OR " + COLUMN_KEYWORD_4
				+ " LIKE ? OR " + COLUMN_KEYWORD_5 + " LIKE ? OR " + COLUMN_KEYWORD_6
				+ " LIKE ?";

		// The trailing % makes this a prefix match on each of the six keyword columns: "star"
		// matches "stars" but not "bigstar".
		keyword = keyword + "%";
		cursor = database.query(TABLE_NAME, null, searchQuery, new String[] {
				keyword, keyword, keyword, keyword, keyword, keyword }, null,
				null, null);
		return getPath(cursor);

	}

    /**
     * Converts every row to a ShapeVO, then orders free items before premium ones; the cursor is
     * closed once read.
     */
    private ArrayList<ShapeVO> getPath(Cursor cursor) {
        ArrayList<ShapeVO> pathList = new ArrayList<>();
        ShapeVO path;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            path = new ShapeVO();
            path.setCategory(cursor.getString(cursor
                    .getColumnIndex(COLUMN_CATEGORY)));
            path.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            path.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            path.isFree = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FREE)) == 1;
            path.isColor = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_COLOR)) == 1;
            // The hex is parsed as a long so that eight-digit values above Integer.MAX_VALUE still
            // parse; the cast keeps the low 32 bits, so "FF336699" becomes 0xFF336699, while
            // "336699" gives an alpha of 0.
            path.color = (int) Long.parseLong(cursor.getString(cursor
                    .getColumnIndex(COLUMN_COLOR)), 16);

            // A premium row counts as free when others holds 1, the value updateRewardStatus
            // writes; a non-numeric others is printed and leaves the row premium.
            if (!path.isFree) {
                final String others = cursor.getString(cursor
                        .getColumnIndex(COLUMN_OTHERS));
                if (!TextUtils.isEmpty(others)) {
                    try {
                        path.isFree = Integer.parseInt(others) == 1;
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
            pathList.add(path);
            cursor.moveToNext();
        }
        cursor.close();

        try {
            // Collections.sort is stable and the comparator returns 0 when both flags match, so
            // within the free group and within the premium group the query order is kept.
            Collections.sort(pathList, new Comparator<ShapeVO>() {
                @Override
                public int compare(ShapeVO o1, ShapeVO o2) {
                    if (o1.isFree && !o2.isFree) {
                        return -1;
                    } else if (!o1.isFree && o2.isFree) {
                        return 1;
                    }
                    return 0;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return pathList;
    }

    /**
     * Writes rewardStatus into the "others" column for this shape, which getPath reads to unlock
     * premium items.
     */
    public void updateRewardStatus(ShapeVO shape, int rewardStatus) {
        String updateQuery = "UPDATE " + TABLE_NAME
                + " SET others = " + rewardStatus + " WHERE id="
                + shape.id;
        // SQL errors are printed and swallowed, so the caller gets no sign that the update failed.
        try {
            database.execSQL(updateQuery);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }
}
