/*
 * JavaScript-facing video callbacks for the page source, play, pause and info updates.
 */
package com.z28j.feel.js;

import android.webkit.JavascriptInterface;

public interface VideoJsInterface {
    @JavascriptInterface
    void returnSource(String source);

    @JavascriptInterface
    void onPlay(String url);

    @JavascriptInterface
    void onPause();

    @JavascriptInterface
    void updateVideoInfo(String info);

}
