/*
 * WebView with JavaScript enabled that URL-encodes a parameter as UTF-8 and loads the format
 * string in ShareHelper.shareSubject with that parameter filled in. An encoding failure or a null
 * template returns without loading.
 */
package com.z28j.mango.view;

import android.content.Context;

import com.z28j.mango.share.ShareHelper;

import java.net.URLEncoder;

/**
 * 模板WebView。
 */
public class TemplateWebView extends SafeWebView {
    public TemplateWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadUrlWithParam(String param) {
        String str;
        try {
            str = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            str = null;
        }
        if (str == null) {
            return;
        }
        if (ShareHelper.shareSubject == null) {
            return;
        }
        loadUrl(String.format(ShareHelper.shareSubject, str));
    }
}
