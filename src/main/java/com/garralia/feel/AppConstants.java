/*
 * Two fixed theme colours and a load-finish percentage, starting at 100, that the online config
 * overwrites.
 */
package com.garralia.feel;

import android.graphics.Color;

public class AppConstants {
	public static final int PRIMARY_COLOR_LIGHT = Color.rgb(116, 145, 168);
	public static final int PRIMARY_COLOR_DARK = Color.rgb(56, 75, 108);
	public static long loadFinishPercent = 100;
}
