package com.z28j.mango.util;

import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Patterns;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    private static final Pattern FULL_URL = Pattern.compile("^((https?|file|ftp)://|(about|javascript|data):).*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern IP = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    /** Host of a URL; a string without a scheme is read as "http://" + it, e.g. "a.com/x" gives "a.com". */
    public static String getHost(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        return Uri.parse(url.trim()).getHost();
    }

    public static String getHostFromUrl(String url) {
        return getHost(url);
    }

    public static String getDomain(String url) {
        return getHost(url);
    }

    public static String extractDomain(String url) {
        return getHost(url);
    }

    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static Uri parse(String url) {
        return url == null ? null : Uri.parse(url);
    }

    public static Uri parseUri(String url) {
        return parse(url);
    }

    /** Null when the text is no well-formed URL. */
    public static URL parseUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The raw text after "?" up to any "#", or null. */
    public static String getQuery(String url) {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        String query = url.substring(url.indexOf('?') + 1);
        int hash = query.indexOf('#');
        return hash < 0 ? query : query.substring(0, hash);
    }

    /** "a=1&b=x%20y" gives {a=1, b=x y}; a null query gives an empty map. */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (StringUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(decode(pair), "");
            } else {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    public static Map<String, String> getQueryMap(Uri uri) {
        return uri == null ? null : parseQuery(uri.getEncodedQuery());
    }

    public static Map<String, String> getQueryParams(Uri uri) {
        return getQueryMap(uri);
    }

    /** Text that is a web address as a whole, e.g. "a.com/x" or "https://a.com". */
    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /** A URL with a scheme the WebView loads itself (http, https, file, ftp, about, javascript, data). */
    public static boolean isFullUrl(String url) {
        return url != null && FULL_URL.matcher(url).matches();
    }

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
                && !StringUtils.isEmpty(getHost(url));
    }

    public static boolean isIpUrl(String url) {
        String host = getHost(url);
        return host != null && IP.matcher(host).matches();
    }

    public static boolean isFileUrl(String url) {
        return url != null && url.startsWith("file://");
    }

    /** Text typed into the address bar as a URL with a scheme, or null when it is no address. */
    public static String toValidUrl(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        if (isFullUrl(text)) {
            return text;
        }
        return isUrl(text) ? "http://" + text : null;
    }

    public static String normalizeUrl(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        return isFullUrl(text) ? text : "http://" + text;
    }

    public static String cleanUrl(String url) {
        return url == null ? null : url.trim();
    }

    /** The first web address inside the text, or null. */
    public static String extractUrl(String text) {
        List<String> urls = extractUrls(text);
        return urls.isEmpty() ? null : urls.get(0);
    }

    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (text == null) {
            return urls;
        }
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            urls.add(m.group());
        }
        return urls;
    }

    /** The text after "scheme://" up to "?" or "#", e.g. "search://root/a/b?x=y" gives "root/a/b". */
    public static String getPath(String url) {
        if (url == null) {
            return null;
        }
        String path = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        for (char c : new char[]{'?', '#'}) {
            if (path.indexOf(c) >= 0) {
                path = path.substring(0, path.indexOf(c));
            }
        }
        return path;
    }

    public static File getFile(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        return path == null ? null : new File(path);
    }

    public static File toFile(String url) {
        return getFile(url);
    }

    public static String getFileName(String url) {
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }

    /** A content:// URI for the file from the app's FileProvider (other apps may not read file:// URIs). */
    public static Uri getFileUri(File file) {
        return FileProvider.getUriForFile(AppContext.getContext(),
                AppContext.getContext().getPackageName() + ".fileprovider", file);
    }

    public static Uri fileToUri(File file) {
        return getFileUri(file);
    }

    public static void recordUrl(String url) {
        LogUtils.debug("UrlUtils", "url: %s", url);
    }
}
