/*
 * Defines shared ARGB color integers; the shadow color is black with alpha 0x11 out of 0xFF.
 */
package com.z28j.mango.config;

import android.graphics.Color;

public class ColorPalette {

    public static final int colorPrimary = Color.rgb(116, 145, 168);
    public static final int colorSecondary = Color.rgb(86, 105, 138);
    public static final int colorShadow = Color.parseColor("#11000000");
}
