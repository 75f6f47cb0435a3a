/*
 * Blocking HTTP helpers built on URLConnection. fetchTextWithTimeout reads a whole response as
 * text, and fetchTextWithParams first builds a query string with appendQuery. downloadFile streams
 * a URL into a temporary file that replaces the target only on success, reporting progress and the
 * outcome to a listener. downloadAsync runs that download on a new thread. The text fetches return
 * null on any failure.
 */
package com.z28j.mango.net;

import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {

    private static ExecutorService threadPool = Executors.newFixedThreadPool(3);

    /**
     * Uses a 20-second connect timeout.
     */
    public static String fetchText(String urlPath, String charset) {
        return fetchTextWithTimeout(urlPath, charset, 20000);
    }

    /**
     * Returns null for a null URL or for any error, including an unsupported charset. Lines are
     * rejoined with "\r\n" after each one, so "a\nb" becomes "a\r\nb\r\n".
     */
    public static String fetchTextWithTimeout(String urlPath, String charset, int timeout) {
        if (urlPath == null) return null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(urlPath);
            URLConnection con = url.openConnection();
            con.setConnectTimeout(timeout);
            con.setRequestProperty("accept", "*/*");
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36");
            con.connect();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\r\n");
            }
            return sb.toString();
        } catch (Throwable tr) {
            LogUtils.logException(tr);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable tr) {
                    LogUtils.logException(tr);
                }
            }
        }
        return null;
    }

    /**
     * Values are URL-encoded with encode and null values are skipped, while keys go in as given,
     * in the map's iteration order. For example, {q: "a b"} with UTF-8 gives url?q=a+b. A value
     * whose encoding fails is logged and left out, and the next value still opens with "?".
     */
    private static String appendQuery(String text, Map<String, String> query, String encode) {
        if (text == null) return null;
        if (query == null || query.size() == 0) return text;
        StringBuilder sb = new StringBuilder(text);
        boolean first = true;
        for (String key : query.keySet()) {
            String param = query.get(key);
            if (param == null) continue;
            try {
                String encodeString = URLEncoder.encode(param, encode);
                if (first) {
                    sb.append("?" + key + "=" + encodeString);
                    first = false;
                } else {
                    sb.append("&" + key + "=" + encodeString);
                }
            } catch (UnsupportedEncodingException uee) {
                LogUtils.logException(uee);
            }

        }
        return sb.toString();
    }

    /**
     * params are encoded with encode and the response is decoded with charset. A null url yields
     * null.
     */
    public static String fetchTextWithParams(String url, Map<String, String> params, String encode, String charset) {
        return fetchText(appendQuery(url, params, encode), charset);
    }

    /**
     * Starts a new thread for each call, so listener callbacks arrive off the caller's thread.
     */
    public static void downloadAsync(final String url, final File file, final DownloadListener2 downloadListener2) {
        new Thread() {
            public void run() {
                downloadFile(url, file, downloadListener2);
            }
        }.start();
    }

    /**
     * Every return path reports exactly one of onError or onComplete and returns the matching
     * outcome.
     */
    public static boolean downloadFile(String url, File file, DownloadListener2 downloadListener2) {
        if (url == null) {
            if (downloadListener2 != null) {
                downloadListener2.onError();
            }
            return false;
        }
        // Downloads into a sibling .tmp file, so an existing target stays in place until the
        // download fully succeeds.
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        FileUtils.delete(tmpFile);
        FileUtils.ensureExists(tmpFile);
        FileOutputStream fos = null;
        long transferedBytes = 0;
        InputStream stream = null;
        boolean success = false;
        try {
            URL urlObj = new URL(url);
            URLConnection urlConnection = urlObj.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.connect();
            // This is -1 when the server sends no length, and that value is passed on as the
            // total.
            long totalBytes = urlConnection.getContentLength();
            stream = urlConnection.getInputStream();
            if (stream != null) {
                fos = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[2048];
                int len;
                // Progress is reported after each chunk of up to 2048 bytes, together with the
                // running byte count.
                while ((len = stream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    transferedBytes += len;
                    if (downloadListener2 != null) {
                        downloadListener2.onProgress(totalBytes, transferedBytes);
                    }
                }
                success = true;
            } else {
                if (downloadListener2 != null) {
                    downloadListener2.onError();
                }
                return false;
            }
        } catch (Throwable throwable) {
            // Any failure counts, including one thrown by the listener's onProgress.
            success = false;
        } finally {
            FileUtils.closeQuietly(stream);
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable throwable) {
                    // A failed close means the written data may be incomplete, so it also counts
                    // as failure.
                    success = false;
                }
            }
        }
        if (success) {
            // The old target is deleted first, and the rename's result decides success.
            if (tmpFile.exists() && tmpFile.isFile()) {
                FileUtils.delete(file);
                success = tmpFile.renameTo(file);
            } else {
                success = false;
            }
        }
        if (success) {
            if (downloadListener2 != null) {
                downloadListener2.onComplete();
            }
        } else {
            if (downloadListener2 != null) {
                downloadListener2.onError();
            }
        }
        return success;
    }

    public interface DownloadListener2 {
        void onError();

        void onProgress(long total, long loaded);

        void onComplete();
    }
}
