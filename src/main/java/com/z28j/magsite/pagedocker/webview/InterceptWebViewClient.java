/*
 * Forwards page start and finish to DockerWebView and answers blocked requests with an empty
 * response. A request is blocked when any non-null pattern, compiled as a regular expression,
 * finds a match anywhere in its URL; for example, the pattern ads/ blocks /img/ads/b.png. Two
 * shouldInterceptRequest overloads feed the same check: the request-object form for API 21 and
 * later, and the string form for older levels.
 */
package com.z28j.magsite.pagedocker.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.z28j.mango.util.LogUtils;

import java.util.regex.Pattern;

public class InterceptWebViewClient extends WebViewClient {
    private static final String TAG = "c";
    private String[] patterns;
    /**
     * Set to null by detach.
     */
    private DockerWebView webView;

    public InterceptWebViewClient(DockerWebView webView, String[] patterns) {
        this.webView = webView;
        this.patterns = patterns;
    }

    private boolean shouldIntercept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (this.patterns != null && this.patterns.length > 0) {
            for (String pattern : this.patterns) {
                // Each pattern is compiled again on every check, and the first match ends the
                // loop.
                if (pattern != null && Pattern.compile(pattern).matcher(url).find()) {
                    Log.i("InterceptRequest", url);
                    return true;
                }
            }
        }
        return false;
    }

    public void detach() {
        this.webView = null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.webView.onPageLoaded(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtils.info(TAG, "onPageStarted:" + url);
        this.webView.onPageStart();
    }

    @Override
    @TargetApi(21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (url != null && shouldIntercept(url.toString())) {
            // A response with null mime type, encoding and data gives the page no content for this
            // request instead of fetching it.
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Below API 11, or when the URL is empty, the default handling applies.
        if (Build.VERSION.SDK_INT < 11 || TextUtils.isEmpty(url) || !shouldIntercept(url)) {
            return super.shouldInterceptRequest(view, url);
        }
        return new WebResourceResponse(null, null, null);
    }
}
