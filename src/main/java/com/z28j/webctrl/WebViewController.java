/*
 * Wraps a BaseWebView, with JavaScript on and automatic image loading off, together with a
 * JsBridge that sees every navigation URL first. Callers load pages and register or remove bridge
 * handlers. They call back into page JavaScript with evaluateJs, which builds a call expression
 * from the function text and an escaped string argument.
 */
package com.z28j.webctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.feel.webview.BaseWebView;
import com.z28j.mango.jsbridge.JsBridge;
import com.z28j.mango.jsbridge.JsHandler;

public class WebViewController {

    private BaseWebView webView;
    private JsBridge jsManager;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewController(Activity activity) {
        // Built from the application context; the activity itself goes only to the JsBridge.
        webView = new BaseWebView(activity.getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(false);
        // Both client fields are already set at this point, because field initializers run before
        // the constructor body even though they appear below it.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        jsManager = new JsBridge(activity, webView);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation URL goes to the bridge first. A URL the bridge handled is not
            // loaded; the default client decides for the others.
            return jsManager.handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
    };

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJs(String callbackFunc, String payload) {
        // An empty or null callback means nothing is run.
        if (TextUtils.isEmpty(callbackFunc)) {
            return;
        }
        String createCb;
        // Backslashes are doubled first, so the backslashes added later for quotes and newlines
        // are not doubled again; for example, the payload a"b with callback cb gives
        // (cb)("a\"b");.
        if (payload != null) {
            // escape the payload so it stays inside the JS string literal
            createCb = String.format("(%s)(\"%s\");", callbackFunc, payload.trim()
                    .replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r"));
        } else {
            // A null payload is passed as the JavaScript null, not as the string "null".
            createCb = String.format("(%s)(null);", callbackFunc);
        }
        webView.runJavascript(createCb);
    }

    public boolean register(JsHandler jsHandler) {
        return jsManager.register(jsHandler);
    }

    public void unregister(JsHandler jsHandler) {
        jsManager.unregister(jsHandler);
    }
}
