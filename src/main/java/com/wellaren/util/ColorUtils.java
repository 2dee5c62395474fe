/*
 * Chooses black or white by weighted brightness. For example, #FFEB3B gives (76.2+137.9+6.7)/255 ≈
 * 0.87, which is above 0.5, so BLACK.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/** WHITE to stand out on a dark colour, BLACK on a light one, by the colour's luminance. */
	public static int getContrastColor(int color) {
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
