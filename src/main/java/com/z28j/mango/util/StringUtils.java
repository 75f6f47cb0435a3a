package com.z28j.mango.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return isEqualIgnoreCase(a, b);
    }

    /** A computed MD5 matches the expected one in either letter case; a missing one never matches. */
    public static boolean verifyMd5(String md5, String expected) {
        return md5 != null && expected != null && md5.equalsIgnoreCase(expected);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean containsKeyword(String s, String keyword) {
        return s != null && keyword != null && s.toLowerCase().contains(keyword.toLowerCase());
    }

    /** Same page: equal once a trailing "/" is dropped, e.g. "http://a.com/" and "http://a.com". */
    public static boolean isSameUrl(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return trimSlash(a).equals(trimSlash(b));
    }

    /** A WebView without a page title reports the URL (or the URL without scheme) as title. */
    public static boolean isSameTitle(String url, String title) {
        if (url == null || title == null) {
            return url == title;
        }
        return url.equals(title) || url.replaceFirst("^[a-zA-Z]+://", "").equals(title);
    }

    /** No page to keep: empty or an about: URL. */
    public static boolean isSpecialUrl(String url) {
        return isEmpty(url) || url.startsWith("about:");
    }

    private static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
