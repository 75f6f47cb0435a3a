/*
 * JavaScript bridge with two callbacks whose bodies are empty, so both calls are ignored.
 */
package com.z28j.feel.js;

import android.webkit.JavascriptInterface;

public class ReaderJsInterface {
    @JavascriptInterface
    public void onNextPageLoaded(boolean ok) {
    }

    @JavascriptInterface
    public void onBottomButtonClick() {
    }

}
