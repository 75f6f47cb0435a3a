/*
 * Keeps the app's active color theme and a global view-filter style. A lazily built singleton
 * holds the default theme and the style, while a static flag and a static custom theme override
 * getTheme whenever a custom theme is applied. Theme changes publish named events on EventBus.
 */
package com.z28j.mango.theme;

import android.graphics.Color;
import android.view.View;

import com.z28j.mango.R;
import com.z28j.mango.config.ColorPalette;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.ViewUtils;

public class ThemeManager {

    /**
     * Public and static, so it can be set without applyCustomTheme; getTheme then returns
     * customTheme, which is null until applyCustomTheme runs.
     */
    public static boolean customThemeActive;
    private static ThemeColors customTheme;
    private int themeStyle = 0;

    private static class Holder {
        public static final ThemeManager INSTANCE = new ThemeManager();
    }

    private static ThemeManager getInstance() {
        return Holder.INSTANCE;
    }

    private ThemeColors currentTheme;

    public ThemeManager() {
        // The flag is read once, when the singleton is first built; flipping it later does not
        // rebuild currentTheme.
        if (isCustomThemeActive()) {
            currentTheme = new ThemeColors(Color.parseColor("#000000"), Color.parseColor("#BABABA"));
            currentTheme.selectedColor = Color.parseColor("#BABABA");
            currentTheme.textColor = Color.parseColor("#BABABA");
            currentTheme.hintColor = Color.parseColor("#44BABABA");
            currentTheme.disabledColor = Color.parseColor("#BAA792");
            currentTheme.dividerColor = Color.parseColor("#22BABABA");
            currentTheme.whiteColor = Color.parseColor("#000000");
            currentTheme.panelColor = currentTheme.whiteColor;
            currentTheme.cardColor = Color.parseColor("#33000000");
            currentTheme.shadowBgRes = R.drawable.shadow_night_bg;
            currentTheme.buttonSelectorRes = R.drawable.button_selector_night_mode;
            currentTheme.commonSelectorRes = R.drawable.bg_common_selector_night_mode;
            currentTheme.lineColor = Color.BLACK;
        } else {
            currentTheme = new ThemeColors(Color.WHITE, ColorPalette.colorPrimary);
        }
    }

    public static ThemeColors getTheme() {
        // resetTheme only clears the flag, so the old custom theme is kept but ignored.
        if (isCustomThemeActive()) {
            return customTheme;
        }
        return getInstance().currentTheme;
    }

    public static void setThemeStyle(int style) {
        getInstance().themeStyle = style;
    }

    public static void applyStyle(View v) {
        if (v == null) {
            return;
        }

        // Styles 1 to 4 pick the grayscale, invert, night or eye-care filter; any other value,
        // such as the default 0, clears the filter.
        switch (getThemeStyle()) {
            case 1:
                ViewUtils.applyGrayscale(v);
                break;
            case 2:
                ViewUtils.applyInvertFilter(v);
                break;
            case 3:
                ViewUtils.applyNightMode(v);
                break;
            case 4:
                ViewUtils.applyEyeCareFilter(v);
                break;
            default:
                ViewUtils.resetColorFilter(v);
                break;
        }
    }

    public static void setTheme(ThemeColors theme) {
        getInstance().setCurrentTheme(theme);
    }

    public static int getThemeStyle() {
        return getInstance().themeStyle;
    }

    public static void applyCustomTheme(ThemeColors theme) {
        // Forces the singleton to exist first, so if it is built now, its constructor sees the
        // flag before it is set to true and builds the default theme.
        getInstance();
        customThemeActive = true;
        customTheme = theme;

        EventBus.getInstance().publish("EVENT_THEME_SWITCH");
        EventBus.getInstance().publish("EVENT_NIGHT_MODE_SWITCH");
    }

    public static void resetTheme() {
        customThemeActive = false;

        EventBus.getInstance().publish("EVENT_THEME_SWITCH");
        EventBus.getInstance().publish("EVENT_NIGHT_MODE_SWITCH");
    }

    private void setCurrentTheme(ThemeColors theme) {
        currentTheme = theme;
        // Only the theme-switch event is sent here, whereas applyCustomTheme and resetTheme also
        // send the night-mode event.
        EventBus.getInstance().publish("EVENT_THEME_SWITCH");
    }

    public static boolean isCustomThemeActive() {
        return customThemeActive;
    }
}
