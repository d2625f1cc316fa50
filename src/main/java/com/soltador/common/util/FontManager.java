/*
 * Loads each typeface once, when the class is first used, into static final constants so every
 * screen shares the same Typeface objects. The strings are font paths passed to
 * CommonUtil.getTypeFace.
 */
package com.soltador.common.util;

import android.graphics.Typeface;

public class FontManager {
	public final static Typeface PROXIMA_NOVA_REGULAR = CommonUtil.getTypeFace("fonts/ProximaNova-Regular.otf");
	public final static Typeface EUROFURENCE_REGULAR = CommonUtil.getTypeFace("fonts/eurof55.ttf");
	public final static Typeface ROBOTO_BOLD = CommonUtil.getTypeFace("fonts/Roboto-Bold.ttf");
	public final static Typeface ROBOTO_MEDIUM = CommonUtil.getTypeFace("fonts/Roboto-Medium.ttf");
	public final static Typeface YET_BUMBLER = CommonUtil.getTypeFace("fonts/YetBumbler.ttf");
	public final static Typeface MONTSERRATE_REGULAR = CommonUtil.getTypeFace("font/Montserrat-Regular.otf");
}
