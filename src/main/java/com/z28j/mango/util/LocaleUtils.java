/*
 * Reads and overrides the app's locale. wrapWithLocale returns a context carrying the requested
 * locale, applyLocale updates the given context's resources in place, and getLocale and
 * getCurrentLanguage read the primary locale. On Android N and later, the first entry of the
 * locale list is used; on older versions, the single locale field.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {
    public static Resources appResources = null;

    public static Locale currentLocale = null;

    /**
     * A null newLocale returns the context unchanged. Otherwise, the resources' own Configuration
     * object is modified directly. On JELLY_BEAN_MR1 and later, a new configuration context is
     * created even when the locale already matched.
     */
    public static Context wrapWithLocale(Context context, Locale newLocale) {
        if (newLocale != null) {
            Configuration configuration = context.getResources().getConfiguration();

            Locale configurationLocale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configurationLocale = configuration.getLocales().get(0);
            } else {
                configurationLocale = configuration.locale;
            }

            boolean isSameLocale = isSameLocale(configurationLocale, newLocale);

            if (!isSameLocale) {
                // Changes the JVM default locale for the whole process, which affects
                // String.format and case conversions that take no explicit locale.
                Locale.setDefault(newLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration.setLocale(newLocale);
                } else {
                    configuration.locale = newLocale;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(configuration);
            } else {
                context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            }
        }
        return context;
    }

    /**
     * Returns "" when there is no context or locale. Otherwise it returns the lowercased language
     * only, so a locale of en-US gives "en", the form getI18nPath appends.
     */
    public static String getCurrentLanguage() {
        Locale current = getLocale(AppContext.getContext());
        String language = null;
        if (current != null) {
            try {
                language = current.getLanguage().toLowerCase();
            } catch (Throwable e) {
            }
        }
        if (language == null) {
            return "";
        }
        return language;
    }

    public static Locale getLocale(Context context) {
        if (context == null) return null;
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale;
    }

    /**
     * On Lollipop and later, full language tags are compared, so en-US and en-GB differ, and so do
     * zh-Hans-CN and zh-CN. The fallback compares only language and country, ignoring script and
     * variant.
     */
    public static boolean isSameLocale(Locale locale1, Locale locale2) {
        if (locale1 == null || locale2 == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String tag1 = locale1.toLanguageTag();
            String tag2 = locale2.toLanguageTag();
            // 可能为null
            if (tag1 != null && tag2 != null) {
                if (!tag1.equals(tag2)) {
                    return false;
                }
                return true;
            }
        }
        if (!locale1.getLanguage().equals(locale2.getLanguage())) {
            return false;
        }
        if (!locale1.getCountry().equals(locale2.getCountry())) {
            return false;
        }
        return true;
    }


    public static void applyLocale(Context context, Locale newLocale) {
        if (newLocale != null) {
            Configuration configuration = context.getResources().getConfiguration();

            Locale configurationLocale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configurationLocale = configuration.getLocales().get(0);
            } else {
                configurationLocale = configuration.locale;
            }

            // Only the language is compared here: switching en-US to en-GB counts as the same, so
            // the configuration keeps en-US, but updateConfiguration still runs.
            boolean isSameLocale = configurationLocale.getLanguage().equals(newLocale.getLanguage());
            if (!isSameLocale) {
                Locale.setDefault(newLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration.setLocale(newLocale);
                } else {
                    configuration.locale = newLocale;
                }
            }

            try {
                // Failures from updateConfiguration are swallowed, leaving the resources as they
                // were.
                context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            } catch (Throwable e) {
            }
        }
    }

}
