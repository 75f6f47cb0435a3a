/*
 * Decodes Base64 text with Android's DEFAULT flags and builds a string in the platform default
 * charset.
 */
package com.z28j.mango.util;

import android.util.Base64;

public class Base64Utils {

    public static String decodeBase64(String input) {
        byte[] decoded = Base64.decode(input.getBytes(), Base64.DEFAULT);
        return new String(decoded);
    }
}
