package com.z28j.mango.config.url;

public class UrlMatcher {

    /**
     * True for a page that gives no Referer: no URL, or one that is not http(s) (the home page
     * "page://home", about:, file: ...).
     */
    public static boolean matches(String url) {
        return url == null || !(url.startsWith("http://") || url.startsWith("https://"));
    }
}
