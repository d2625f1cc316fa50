/*
 * Holds one canvas layer's state: type, image resource or shape bitmap, id, lock and selection
 * flags, and a name in which every hyphen becomes a space.
 */
package com.soltador.logomaker.vo;

import android.graphics.Bitmap;

import com.soltador.logomaker.enums.LayerType;

public class LayerVO {

	public LayerType layerType;

	public int imgResouceId;

	public Bitmap shapeBitmap;

	public int id;

	public boolean isLocked = false;

	public boolean isSelected;
	
	private String name;

	public void setName(String name) {
		this.name = name.replaceAll("-", " ");
	}

	public String getName() {
		return name;
	}

}
