/*
 * A bridge object exposed to page JavaScript. Its two @JavascriptInterface methods pass a touched
 * element's URL and geometry, and a block request with a selector and type, to the AdMarkListener
 * given at construction.
 */
package com.z28j.feel.adblock;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

/**
 * 为了给javascript注入接口所写的对象
 */
public class AdMarkJsObject {

    public AdMarkListener listener;

    public AdMarkJsObject(AdMarkListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onTouchStart(final String url, final float x, final float y, final float width, final float height) {
        // Calls with a null or empty URL stop here and never reach the listener.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        listener.onTouchStart2(url, x, y, width, height);
    }

    @JavascriptInterface
    public void onBlock(String selector, int type) {
        listener.onBlock2(selector, type);
    }

    public interface AdMarkListener {
        void onTouchStart2(final String url, final float x, final float y, final float width, final float height);
        void onBlock2(String selector, int type);
    }
}
