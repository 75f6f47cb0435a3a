/*
 * Holds one theme's colors and drawable resources, derived in the constructor from a base color
 * and a main color; callers may overwrite the public fields afterwards. setThemeId recomputes the
 * night flag and the selected color from a color value.
 */
package com.z28j.mango.theme;

import android.graphics.Color;

import com.z28j.mango.R;
import com.z28j.mango.util.ColorUtils;

public class ThemeColors {
    public boolean nightMode = false;
    public boolean selected = false;
    public int themeId;
    public int baseMode;
    public int iconColor;

    public int mainMode;
    public int lineColor;
    public int titleColor;

    public int selectedColor;
    public int textColor;
    public int hintColor;
    public int dividerColor;
    public int disabledColor;

    public int panelColor;
    public int cardColor;
    public int whiteColor;

    public int accentColor;

    public int buttonSelectorRes;
    public int commonSelectorRes;
    public int commonTransSelectorRes;

    public int shadowBgRes;

    public ThemeColors(int baseMode, int mainMode) {
        this.baseMode = baseMode;
        // Icons on a light base are grey and on a dark base white; titleColor applies the same
        // test to the main color.
        if (ColorUtils.isLightColor(this.baseMode)) {
            iconColor = Color.parseColor("#6C6C6C");
        } else {
            iconColor = Color.WHITE;
        }

        this.mainMode = mainMode;
        lineColor = ColorUtils.darkenColor(this.mainMode);
        titleColor = ColorUtils.isLightColor(this.mainMode) ? Color.parseColor("#6C6C6C") : Color.WHITE;

        textColor = Color.parseColor("#6C6C6C");
        hintColor = Color.parseColor("#666C6C6C");
        dividerColor = Color.LTGRAY;
        // Copies the int value, so later changes to textColor do not reach disabledColor; the same
        // holds for cardColor and whiteColor.
        disabledColor = textColor;

        whiteColor = Color.WHITE;
        panelColor = Color.parseColor("#F8F8F8");
        cardColor = whiteColor;

        shadowBgRes = R.drawable.shadow_bg;
        buttonSelectorRes = R.drawable.button_selector;
        commonSelectorRes = R.drawable.bg_common_selector;
        commonTransSelectorRes = R.drawable.bg_common_trans_selector;

        accentColor = Color.parseColor("#BAA792");

        // The base color serves as the theme id, so a white base gives nightMode false and a grey
        // selectedColor.
        setThemeId(this.baseMode);
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
        // nightMode is true when themeId is a dark color. selectedColor is white in that case and
        // grey otherwise.
        nightMode = !ColorUtils.isLightColor(this.themeId);
        selectedColor = nightMode ? Color.WHITE : Color.parseColor("#6C6C6C");
    }
}
