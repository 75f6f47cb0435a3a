/*
 * Exposes onEnvLoaded to page JavaScript via a WebView interface and passes the received string
 * straight to the listener.
 */
package com.z28j.jsbridge;

import android.webkit.JavascriptInterface;

public class JsEnvBridge {
	public EnvLoadListener listener;

	public JsEnvBridge(EnvLoadListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void onEnvLoaded(String js) {
		this.listener.onLoaded(js);
	}

	public interface EnvLoadListener {
		void onLoaded(String js);
	}
}
