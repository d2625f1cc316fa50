/*
 * Describes one font file by name, path, colour and size, and sorts fonts by name. It loads the
 * typeface from the path, derives a display label from a file name, and sets a flag that is true
 * when the name does not occur in a given list text.
 */
package com.soltador.logomaker.vo;

import android.graphics.Typeface;

import com.soltador.common.util.Logger;

public class FontVO implements Comparable<FontVO> {
	public String name, path;
	public int color, size;

	private boolean isDisplayName;

	@Override
	public int compareTo(FontVO another) {
		return name.compareTo(another.name);
	}

	public Typeface getTypeface() {
		try {
			// Any failure to read the font file falls back to the system default typeface.
			return Typeface.createFromFile(path);
		} catch (Exception e) {
			Logger.print(e);
			return Typeface.DEFAULT;
		}
	}

	private String	displayName;

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Only exact-case extensions are removed; "My-Font.ttf" becomes "My Font".
	 */
	public void setDisplayName( String displayName ) {
		this.displayName = displayName.replace( ".otf", "" ).replace( ".OTF", "" ).replace( ".ttf", "" ).replace( ".TTF", "" )
				.replaceAll( "-", " " );
	}
	
	
	public void checkToDisplayName( String paidFonts ) {

		try {
			// contains is a substring test, so a name found inside a longer listed name also
			// counts as listed; a null argument or name throws, is caught, and the flag keeps its
			// previous value.
			isDisplayName = !paidFonts.contains(name);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	public boolean isDisplayName() {
		return isDisplayName;
	}

}
