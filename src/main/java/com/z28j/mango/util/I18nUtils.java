/*
 * Resolves configuration strings that have per-language variants, reading every value through
 * ConfigManager. A lookup first asks a debug hook, then tries a language-suffixed key chosen from
 * the i18n config, and falls back to the plain key. The typed getters parse that string as a long
 * or as JSON. The i18n config itself is parsed from "root/i18n_config" and cached in a static
 * field.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

import com.z28j.mango.config.ConfigManager;
import com.z28j.mango.model.I18nConfig;

public class I18nUtils {

    /**
     * Cached after the first successful parse; while the config value is empty or fails to parse,
     * it stays null and is read again on every lookup.
     */
    private static I18nConfig i18nConfig = null;

    public static long getLong(String id, long defaultValue) {
        return getLongWithFlag(id, defaultValue, false);
    }

    /**
     * A missing or empty value gives defaultValue; parse failures are left to LongParser, which is
     * also given the default.
     */
    public static long getLongWithFlag(String id, long defaultValue, boolean forceChanged) {
        String value = getStringWithFlag(id, forceChanged);
        if (!TextUtils.isEmpty(value)) {
            return LongParser.parseLongOr(value, defaultValue);
        }
        return defaultValue;
    }

    private static I18nConfig getI18nConfig() {
        if (i18nConfig == null) {
            // Always read with forceChanged false, whatever flag the caller passed.
            String v = ConfigManager.getInstance().getValue("root/i18n_config", false);
            if (!TextUtils.isEmpty(v)) {
                i18nConfig = JsonUtils.fromJson(v, I18nConfig.class);
            }
        }
        return i18nConfig;
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        return getObjectWithFlag(key, clazz, false);
    }

    public static <T> T getObjectWithFlag(String key, Class<T> clazz, boolean forceChanged) {
        String value = getStringWithFlag(key, forceChanged);
        if (!TextUtils.isEmpty(value)) {
            return JsonUtils.fromJson(value, clazz);
        }
        return null;
    }

    public static String getString(String id) {
        return getStringWithFlag(id, false);
    }


    /**
     * Order: debug override, then the language variant if it has a non-empty value, then the plain
     * id.
     */
    public static String getStringWithFlag(String id, boolean forceChanged) {
        {
            // debug assist
            String debugOverride = getDebugOverride(id);
            if (debugOverride != null) {
                return debugOverride;
            }
        }

        String i18nPath = getI18nPath(id);
        if (i18nPath != null) {
            String value = ConfigManager.getInstance().getValue(i18nPath, forceChanged);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return ConfigManager.getInstance().getValue(id, forceChanged);
    }

    /**
     * Example: id "title" with supported_langs ["en","zh"]; language "zh" gives "title_i18n_zh",
     * "fr" falls back to the first entry and gives "title_i18n_en", and an empty list gives null.
     * Any exception, such as a null item, also gives null.
     */
    private static final String getI18nPath(String id) {
        String suffix = null;
        try {
            String language = LocaleUtils.getCurrentLanguage();
            I18nConfig config = getI18nConfig();
            if (!TextUtils.isEmpty(language) && config != null && config.i18n_path_config_list != null
                    && config.i18n_path_config_list.containsKey(id)) {
                I18nConfig.I18nConfigItem item = config.i18n_path_config_list.get(id);
                if (item.supported_langs.contains(language)) {
                    suffix = "_i18n_" + language;
                } else if (item.supported_langs.size() > 0) {
                    suffix = "_i18n_" + item.supported_langs.get(0);
                }
            }
        } catch (Throwable t) {
        }

        if (suffix == null) return null;
        return id + suffix;
    }

    private static String getDebugOverride(String key) {
        if (!AppContext.isDebugMode()) return null;
        return null;
    }
}
