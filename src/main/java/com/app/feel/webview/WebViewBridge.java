package com.app.feel.webview;

/**
 * Hooks between a web view and the parts that hand it script.
 */
public interface WebViewBridge {

    /**
     * Receives a plugin's script (PluginManager.getPluginJs) to run in the page.
     */
    interface PluginJsCallback {
        void onPluginJs(String js);
    }
}
