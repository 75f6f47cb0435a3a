/*
 * Decides from a WebView's user agent whether its Chrome engine is at least major version 43,
 * after first removing three named JavaScript interfaces from that WebView.
 */
package com.z28j.mango.util;

import android.webkit.WebView;

public class WebViewChecker {

	/**
	 * Only the first whitespace-separated token that starts with Chrome/ decides: Chrome/42.0.2311
	 * parses to 42 and returns false, while 43 or higher returns true. A null WebView, a missing
	 * or unparsable version and a user agent without such a token all return true.
	 */
	public static boolean isWebViewSupported(WebView webView) {
		if (webView == null) {
			return true;
		}
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		String ua = webView.getSettings().getUserAgentString();
		if (ua != null) {
			String[] splits = ua.split("\\s");
			if (splits != null) {
				for (String split : splits) {
					final String prefix = "Chrome/";
					if (split.startsWith(prefix)) {
						String value = split.substring(prefix.length());
						String[] nums = value.split("\\.");
						if (nums != null && nums.length > 0) {
							String head = nums[0];
							try {
								int major = Integer.parseInt(head);
								return major >= 43;
							} catch (Exception e) {
								return true;
							}
						}
						return true;
					}
				}
				return true;
			}
		}
		return true;
	}

}
