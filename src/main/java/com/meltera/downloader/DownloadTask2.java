/*
 * Runs one HTTP GET for a DownloadInfo to fill in its metadata: total size, MIME type and a local
 * file path. run() sends the request with a user agent and an optional referer, and rejects any
 * non-2xx status. It then records the size and Content-Type only where the info lacks them, and
 * picks a path only when no local file is set. Path selection goes from resolveTargetPath to
 * fileNameFromDisposition, which falls back to guessFileName, and then to resolveUniquePath to
 * avoid existing files. The listener gets onTaskChanged on success or onRefresh on any failure,
 * and the request is aborted without its body being read.
 */
package com.meltera.downloader;

import android.text.TextUtils;

import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Random;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;

public class DownloadTask2 implements Runnable {

    /**
     * Shared with the caller and changed in place by run(): size, mime and file path are written
     * back into it.
     */
    private DownloadInfo downloadInfo = null;
    /**
     * Optional; when null, run() does its work with no callbacks, so set it before the task runs.
     */
    private DownloadObserver listener;

    public DownloadTask2(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    // Prefixes "(n)" to the name until no file with that name exists in dir.
    public static String resolveUniquePath(File dir, String fn) {
        // A null name is replaced by the decimal digits of a random long, so a path is always
        // returned.
        if (fn == null) {
            fn = "" + (new Random().nextLong());
        }
        File f = new File(dir, fn);
        int n = 0;
        String candidate;
        // Example: if "a.pdf" and "(1)a.pdf" both exist in dir, the loop stops at n=2 and returns
        // the absolute path of "(2)a.pdf"; nothing is created on disk here.
        while (f.exists()) {
            ++n;
            candidate = "(" + n + ")" + fn;
            f = new File(dir, candidate);
        }
        return f.getAbsolutePath();
    }

    public static String resolveTargetPath(File dir, GetMethod response, String srcUrl) {
        Header disposition = response.getResponseHeader("Content-Disposition");
        Header contentType = response.getResponseHeader("Content-Type");
        String fn = fileNameFromDisposition(disposition, srcUrl, contentType != null ? contentType.getValue() : null);
        // getName() keeps only the last path segment, so a header name such as "x/y.txt" lands as
        // "y.txt" directly inside dir.
        return resolveUniquePath(dir, fn != null ? new File(fn).getName() : null);
    }

    /**
     * Takes the last segment of the URL path as the name, uses the upper-case MD5 of the whole URL
     * when that is empty, and adds an extension from the MIME type only when the name has no dot.
     */
    public static String guessFileName(String url, String mime) {
        String fileName = null;
        try {
            String path = URIUtil.getPath(url);
            if (path != null) {
                File file = new File(path);
                fileName = file.getName();
            }
        } catch (Throwable t) {
            // A URL that cannot be parsed is logged and handled like one with no path, which leads
            // to the MD5 name.
            LogUtils.logException(t);
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = Md5Utils.md5UpperCase(url);
        }

        if (!TextUtils.isEmpty(mime)) {
            String extension = com.z28j.mango.util.FileUtils.getExtensionByMime(mime);
            if (!TextUtils.isEmpty(extension)) {
                // Any dot counts, so "a.bin" keeps its name even when the MIME type maps to
                // another extension.
                if (!fileName.contains(".")) {
                    fileName = fileName + extension;
                }
            }
        }

        return fileName;
    }

    public static String fileNameFromDisposition(Header contentDisposition, String url, String mime) {
        String fileName = null;

        if (contentDisposition != null) {
            // Only elements named exactly "attachment" are read, so an "inline" disposition always
            // falls through to guessFileName.
            HeaderElement[] elements = contentDisposition.getElements();
            walker_elements:
            for (HeaderElement element : elements) {
                if (element.getName().equals("attachment")) {
                    NameValuePair[] parameters = element.getParameters();
                    if (parameters == null) {
                        // An attachment element with no parameters ends the scan of all elements,
                        // not just this one.
                        break walker_elements;
                    }

                    walker_parameter:
                    for (NameValuePair parameter : parameters) {
                        String name = parameter.getName();
                        if (name != null) {
                            if (name.equals("filename")) {
                                String value = parameter.getValue();
                                if (value == null) {
                                    continue walker_parameter;
                                }
                                try {
                                    // URLDecoder turns "%20" and "+" into spaces; if decoding
                                    // fails, the raw value is kept.
                                    fileName = URLDecoder.decode(value, "UTF-8");
                                } catch (Throwable t) {
                                    fileName = value;
                                }
                                // The first usable filename or filename* ends the parameter scan;
                                // the outer loop still goes on, so a later attachment element can
                                // replace the name.
                                break walker_parameter;
                            } else if (parameter.getName().equals("filename*")) {
                                String value = parameter.getValue();
                                if (value == null) {
                                    continue walker_parameter;
                                }
                                // filename* has the form charset'language'value
                                String[] components = value.split("'");
                                if (components == null) {
                                    fileName = value;
                                    break walker_parameter;
                                }
                                // With fewer than three parts no name is taken from this parameter
                                // and the scan stops.
                                if (components.length >= 3) {
                                    // An empty charset part defaults to UTF-8.
                                    if (components[0] == null || components[0].length() <= 0) {
                                        try {
                                            fileName = URLDecoder.decode(components[2], "UTF-8");
                                        } catch (Throwable t) {
                                            fileName = components[2];
                                        }
                                    } else {
                                        try {
                                            // An unsupported charset name makes decode throw, and
                                            // the still-encoded third part is used as is.
                                            fileName = URLDecoder.decode(components[2], components[0]);
                                        } catch (Throwable t) {
                                            fileName = components[2];
                                        }
                                    }
                                }
                                break walker_parameter;
                            } else {
                                continue walker_parameter;
                            }
                        }
                    }
                }
            }
        }

        // With no usable header name, the name comes from the URL and MIME type instead.
        return fileName != null ? fileName : guessFileName(url, mime);
    }

    public void setListener(DownloadObserver listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        GetMethod downloadFile = null;
        try {
            // A new client is built on each run, so no connection state is kept between tasks.
            HttpClient httpClient = new HttpClient();
            downloadFile = new GetMethod(downloadInfo.getUrl());

            // optional.
            String userAgent = downloadInfo.getUserAgent();
            if (TextUtils.isEmpty(userAgent)) {
                // Used only when the info has no user agent; a non-empty one is sent unchanged.
                userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E230 Safari/601.1";
            }

            downloadFile.setRequestHeader("User-Agent", userAgent);

            // optional.
            String referer = downloadInfo.getReferer();
            if (!TextUtils.isEmpty(referer)) {
                downloadFile.setRequestHeader("Referer", referer);
            }

            int status = httpClient.executeMethod(downloadFile);
            if (status < 200 || status >= 300) {
                // Thrown inside the try, so a non-2xx reply goes to the IOException handler and
                // ends in onRefresh.
                throw new IOException("Unexpected HTTP status " + status);
            }

            // A size that is already known is never replaced. Otherwise the remaining length is
            // added to the bytes held: 400 bytes on disk plus a reported 600 gives 1000.
            if (downloadInfo.getTotalSize() <= 0) {
                long contentLength = downloadFile.getResponseContentLength();
                // getResponseContentLength gives -1 when the server sends no length, and the total
                // is then left unset.
                if (contentLength >= 0) {
                    downloadInfo.setTotalSize(contentLength + downloadInfo.getCurrentSize());
                }
            }

            if (downloadInfo.getMime() == null) {
                Header contentType = downloadFile.getResponseHeader("Content-Type");
                if (contentType != null) {
                    // The full header value is stored, parameters included, e.g. "text/html;
                    // charset=UTF-8".
                    downloadInfo.setMime(contentType.getValue());
                }
            }


            if (downloadInfo.getLocalFile() == null) {
                // The name comes from this response's headers and URL, made unique within the save
                // directory.
                String targetPath = resolveTargetPath(downloadInfo.getSaveDir(), downloadFile, downloadInfo.getUrl());
                downloadInfo.setFilePath(targetPath);
            }
            if (listener != null) {
                // Called only after every metadata field above is set, so the observer sees the
                // final values.
                listener.onTaskChanged(downloadInfo);
            }

        } catch (FileNotFoundException ioe) {
            LogUtils.logException(ioe);
            if (listener != null) {
                listener.onRefresh();
            }
        } catch (IOException ioe) {
            LogUtils.logException(ioe);
            if (listener != null) {
                listener.onRefresh();
            }
        } catch (Throwable t) {
            LogUtils.logException(t);
            if (listener != null) {
                listener.onRefresh();
            }
        } finally {
            if (downloadFile != null) {
                // abort() drops the unread response body, and releaseConnection() then frees the
                // connection.
                downloadFile.abort();
                downloadFile.releaseConnection();
            }
        }

    }
}
