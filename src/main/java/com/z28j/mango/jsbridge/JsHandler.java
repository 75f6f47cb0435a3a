/*
 * Base for a bridge action bound to one host and path, which decides for each page host whether it
 * may run.
 */
package com.z28j.mango.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public abstract class JsHandler {

	private String host = null;
	private String path = null;

	private Set<String> patterns = new HashSet<String>();
	/**
	 * Hosts already accepted by a wildcard or an exact pattern are remembered, so later checks
	 * skip the pattern scan.
	 */
	private Set<String> cachedMatches = new HashSet<String>();
	private Set<String> exactMatches = new HashSet<String>();

	public JsHandler(String host, String path) {
		this.host = host;
		this.path = path;
	}

	public String getKey() {
		return JsBridge.buildKey(host, path);
	}

	public abstract JSONObject invoke(Context context, WebView webView, JSONObject args);

	/**
	 * An empty host is accepted, while hosts with no dot or with "*." are refused. A pattern
	 * containing '*' matches by the suffix after its first character, e.g. "*.example.com" accepts
	 * "a.example.com"; any other pattern needs an exact match.
	 */
	public boolean matchesHost(String host) {
		if (TextUtils.isEmpty(host)) {
			return true;
		}
		if (!host.contains(".") || host.contains("*.")) {
			return false;
		}
		if (cachedMatches.contains(host)) {
			return true;
		}
		if (exactMatches.contains(host)) {
			return true;
		}
		Iterator<String> iterator = patterns.iterator();
		while (iterator.hasNext()) {
			String ptn = iterator.next();
			if (ptn.contains("*")) {
				String realPtn = ptn.substring(1);
				if (TextUtils.isEmpty(realPtn) || host.endsWith(realPtn)) {
					cachedMatches.add(host);
					return true;
				}
			} else {
				if (host.equals(ptn)) {
					exactMatches.add(host);
					return true;
				}
			}
		}
		return false;
	}
}
