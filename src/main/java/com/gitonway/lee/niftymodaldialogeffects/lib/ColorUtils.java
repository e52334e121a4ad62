/*
 * One static helper returns a PorterDuff filter in SRC_ATOP mode: the colour replaces each pixel's
 * colour, but the drawable's alpha is kept.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * A filter that paints a drawable in one colour, keeping its shape.
 */
public class ColorUtils {

	public static ColorFilter getColorFilter(int color) {
		return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
}
