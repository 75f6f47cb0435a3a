/*
 * Persists the chosen app language as an int mode (default, Chinese or English) and maps each mode
 * to a display name and a language code. The default mode uses the current locale's language, or
 * null when LocaleUtils has none yet.
 */
package com.z28j.setting.config;

import android.content.Context;

import com.garralia.feel.R;
import com.z28j.mango.util.LocaleUtils;
import com.z28j.mango.util.ResourceUtils;

public class CustomLocaleModel extends ConfigModel<Integer> {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ZH = 1;
    public static final int MODE_EN = 2;

    public CustomLocaleModel() {
        super("CustomLocaleModel", 0);
    }

    /**
     * Default's label comes from LocaleUtils.appResources when set, otherwise from ResourceUtils.
     */
    public static String getName(int mode) {
        switch (mode) {
            case MODE_ZH:
                return "中文 (简体)";
            case MODE_EN:
                return "English";
            default:
                return LocaleUtils.appResources != null ?
                        LocaleUtils.appResources.getString(R.string.bw) :
                        ResourceUtils.getString2(R.string.bw);
        }
    }

    public String getLocaleString(Context context) {
        switch (getValue(context)) {
            case MODE_ZH:
                return "zh";
            case MODE_EN:
                return "en";
            default:
                return LocaleUtils.currentLocale != null ? LocaleUtils.currentLocale.getLanguage() : null;
        }
    }

    /**
     * Forces MODE_DEFAULT as the fallback, so the unboxed switch above never sees null.
     */
    public Integer getValue(Context context) {
        return super.getValue(MODE_DEFAULT, context);
    }
}
