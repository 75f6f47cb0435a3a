/*
 * Parses a decimal long, falling back to a default on empty or malformed input.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

public class LongParser {

    public static long parseLongOr(String s, long defaultValue) {
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            // Input such as "12a", or a number beyond the long range, throws here and yields the
            // default.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
