/*
 * Computes MD5 hex digests of files and strings. md5File streams the file in 1 KB chunks and
 * formats the digest through BigInteger. md5Hex formats the 16 digest bytes through a lookup table
 * into 32 lowercase hex characters, and md5UpperCase uppercases that result. On failure, the file
 * variant returns null and the string variant returns "".
 */
package com.z28j.mango.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class Md5Utils {
    /**
     * MD5校验码
     */
    public static String md5File(File file) {
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Throwable e) {
            LogUtils.logException(e);
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // BigInteger drops leading zeros, so this string can be shorter than 32 characters; a
        // digest starting with byte 0x0a gives 31 characters.
        return bigInt.toString(16);
    }

    public static String md5UpperCase(String str) {
        String data = md5Hex(str);
        if (data == null) return data;
        return data.toUpperCase(Locale.ENGLISH);
    }

    public static String md5Hex(String data) {
        // Null is hashed as the empty string.
        if (data == null) {
            data = "";
        }
        char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f', };
        MessageDigest digest;
        byte[] md5 = null;
        String result = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            digest.update(data.getBytes());
            md5 = digest.digest();
            int k = 0;
            // 长度为32，和MD5十六进制串等长
            char str[] = new char[32];
            for (int i = 0; i < 16; i++) {
                byte byte0 = md5[i];
                // The byte sign-extends to int before the shift, and & 0xf keeps only the high
                // nibble: 0xff becomes 0xffffffff, >>> 4 gives 0x0fffffff, and & 0xf gives index
                // 15, which is 'f'.
                str[k++] = hex[byte0 >>> 4 & 0xf];
                str[k++] = hex[byte0 & 0xf];
            }
            result = new String(str);
        } catch (Throwable e1) {
        }
        return result;
    }
}
