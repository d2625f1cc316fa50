/*
 * Lists the filter kinds, each with a display name and a flag saying whether it runs on the GPU,
 * read back through getters.
 */
package com.soltador.logomaker.gpuimage;

public enum FilterType {
	BRIGHTNESS("Brightness",true),
	BLUR("Blur",false),
	BLUR_BRIGHTNESS("Blur_Brightness",true);
	
	private int id;
	private String name;
	private boolean isGPU;
	private FilterType(String name,boolean isGPU){
		this.id=id;
		this.name=name;
		this.isGPU=isGPU;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public boolean isGPU() {
		return isGPU;
	}
	
	
}
