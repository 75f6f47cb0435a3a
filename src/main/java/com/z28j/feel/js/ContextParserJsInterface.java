/*
 * Bridges page JavaScript to a native listener: scripts read and write one cached context string,
 * report a load result and forward commands. Every bridge method first checks the enbale switch.
 * getContextData lets the listener replace the cached string before returning it, while
 * setContextData stores the new string first and then notifies the listener.
 */
package com.z28j.feel.js;

import android.webkit.JavascriptInterface;

public class ContextParserJsInterface {
    /**
     * Cached context string shared by getContextData and setContextData; it stays null until
     * either method stores a value.
     */
    public String contextData;

    public interface ContextParserJsListener {
        String onGetContextData(String oldData, String url);
        void onContextDataUpdate(String newData, String url);
        void onLoadResult(boolean ok);

        String callNativeFunction(String cmd, String param);
    }

    /**
     * When false, every bridge method returns at once, and the two that return a value give null.
     */
    public boolean enbale = true;

    private ContextParserJsListener listener;

    public ContextParserJsInterface(ContextParserJsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onLoadResult(boolean ok) {
        if (!enbale) {
            return;
        }
        if (this.listener != null) {
            this.listener.onLoadResult(ok);
        }
    }

    @JavascriptInterface
    public String getContextData(String tag) {
        if (!enbale) {
            return null;
        }
        if (this.listener != null) {
            // The tag reaches the listener as its url argument. A null answer keeps the cache: for
            // example, with "a" cached and the listener returning null, "a" is returned unchanged.
            String newContextData = this.listener.onGetContextData(this.contextData, tag);
            if (newContextData != null) {
                this.contextData = newContextData;
                return this.contextData;
            }
        }
        return this.contextData;
    }

    @JavascriptInterface
    public void setContextData(String data, String tag) {
        if (!enbale) {
            return;
        }
        this.contextData = data;
        if (this.listener != null) {
            this.listener.onContextDataUpdate(this.contextData, tag);
        }
    }

    @JavascriptInterface
    public String callNativeFunction(String cmd, String param) {
        if (!enbale) {
            return null;
        }
        if (this.listener != null) {
            return this.listener.callNativeFunction(cmd, param);
        }
        return null;
    }
}
