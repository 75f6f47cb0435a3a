/*
 * Exposes requestFullScreen to page JavaScript; it only writes a debug log and ignores its
 * argument.
 */
package com.z28j.feel.js;

import android.webkit.JavascriptInterface;

import com.z28j.mango.util.ToastUtils;

public class MagicApiInterafce {

    @JavascriptInterface
    public void requestFullScreen(String arg) {
        ToastUtils.debugLog("requestFullScreen");
    }

}
