/*
 * Detects a Flyme build by reading the ro.build.display.id system property through reflection and
 * caching the verdict in a static state field.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlymeUtils {
    /**
     * 0 means not yet checked, 1 not Flyme, 2 Flyme.
     */
    private static int flymeState;

    /**
     * Any reflection failure is swallowed and yields null, which isFlyme treats as not Flyme.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            value = (String) get.invoke(clz, key, defaultValue);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return value;
    }

    public static boolean isFlyme() {
        if (flymeState == 1 || flymeState == 2) {
            // already resolved
        } else {
            String version = getSystemProperty("ro.build.display.id", "");
            // Matching is case-insensitive, so a display id like "Flyme 8" counts; an empty
            // property resolves to 1 and is never read again.
            if (!TextUtils.isEmpty(version)
                    && (version.contains("flyme") || version.toLowerCase().contains("flyme"))) {
                flymeState = 2;
            } else {
                flymeState = 1;
            }
        }
        if (flymeState == 2) {
            return true;
        }
        return false;
    }
}
