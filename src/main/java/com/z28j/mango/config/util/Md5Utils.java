/*
 * Computes MD5 checksums as hex strings, one over file contents in lowercase and one over text in
 * uppercase; downloadFile uses the file form to check downloads.
 */
package com.z28j.mango.config.util;

import com.z28j.mango.config.ConfigConstants;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class Md5Utils {

    public static String fileMd5(File file) {
        // Returns null when the path is not a regular file or when reading fails.
        if (file.exists() && file.isFile()) {
            String value;
            MessageDigest digest;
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
            } catch (Exception e) {
                if (ConfigConstants.debugMode) {
                    e.printStackTrace();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                return null;
            }
            // Signum 1 treats the digest as a positive number; toString(16) gives lowercase hex
            // without leading zeros, so a digest beginning with byte 0x0a yields text beginning
            // with a.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            value = bigInt.toString(16);
            return value;
        }
        return null;
    }

    public static String stringMd5(String string) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that setting.
            algorithm.update(string.getBytes());
            byte[] md5 = algorithm.digest();
            int j = md5.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md5[i];
                // Each byte gives two hex digits, high nibble first; masking with 0xf drops the
                // sign extension, so byte -85 (0xAB) maps to a then b, uppercased to AB.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            return null;
        }
    }
}
