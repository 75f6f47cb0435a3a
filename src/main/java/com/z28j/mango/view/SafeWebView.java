/*
 * WebView that asks WebViewChecker during construction whether the WebView is supported. If it is
 * not, the view sets kernelUnsafe, shows an error dialog when an activity is current, and turns
 * all four load methods into silent no-ops. kernelUnsafe is public, so callers can read or change
 * it after construction.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.z28j.mango.R2;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.WebViewChecker;
import com.z28j.mango.view.dialog.MessageDialog;

import java.util.Map;

/**
 * 安全的WebView，内核不安全时不加载任何内容。
 */
public class SafeWebView extends WebView {
    // 不安全的内核。
    public boolean kernelUnsafe = false;

    public SafeWebView(Context context) {
        // The AttributeSet cast selects the two-argument superclass constructor.
        super(context, (AttributeSet) null);
        checkKernel(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkKernel(context);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkKernel(context);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Returns before the superclass call, so nothing loads and no error is raised.
        if (kernelUnsafe) {
            return;
        }
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (kernelUnsafe) {
            return;
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        if (kernelUnsafe) {
            return;
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (kernelUnsafe) {
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void checkKernel(Context context) {
        boolean webViewSupported = WebViewChecker.isWebViewSupported(this);
        if (!webViewSupported) {
            kernelUnsafe = true;
            // The dialog is skipped when no activity is current, but kernelUnsafe stays set either
            // way.
            if (AppContext.getCurrentActivity() != null) {
                MessageDialog.showError(ResourceUtils.getString(R2.String.webview_kernel_unsafe_tips));
            }
        }
    }
}
