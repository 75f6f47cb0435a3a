/*
 * Relays WebView load progress, from 0 to 100, to DockerWebView.onLoadProgress along with the
 * view's current URL.
 */
package com.z28j.magsite.pagedocker.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {
    private DockerWebView webView;

    public ProgressChromeClient(DockerWebView webView) {
        this.webView = webView;
    }

    public void detach() {
        this.webView = null;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // After detach, progress updates are dropped instead of reaching the released view.
        if (this.webView == null) {
            return;
        }
        this.webView.onLoadProgress(view.getUrl(), progress);
    }
}
