package com.z28j.mango.jsbridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.z28j.mango.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

	// url: jsbridge://host/path?args=...&callback=...
	private WeakReference<Context> contextRef = null;

	/**
	 * The Context and WebView are held weakly so the bridge does not keep them alive; calls do
	 * nothing once the WebView is gone.
	 */
	private WeakReference<WebView> webViewRef = null;

	private HandlerRegistry handlers = new HandlerRegistry();

	public JsBridge(Context context, WebView webView) {
		contextRef = new WeakReference<Context>(context);
		webViewRef = new WeakReference<WebView>(webView);
	}

	public static String buildKey(String host, String path) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
			return null;
		}
		// '$' joins host and path, so parts that contain it are refused to keep keys unambiguous;
		// e.g. "app" and "share" give "app$share".
		if (host.contains("$") || path.contains("$")) {
			return null;
		}
		return host + "$" + path;
	}

	public void invokeCallback(String callback, JSONObject params) {
		if (TextUtils.isEmpty(callback)) {
			return;
		}
		WebView webView = webViewRef.get();
		if (webView == null) {
			return;
		}
		String js = null;
		if (params != null) {
			// Backslashes are escaped before quotes so that the quote escapes are not doubled;
			// e.g. {"a":1} becomes JSON.parse("{\"a\":1}").
			js = String.format("(%s)(JSON.parse(\"%s\"));", callback, params.toString().replace("\\", "\\\\").replace("\"", "\\\""));
		} else {
			js = String.format("(%s)(null);", callback);
		}
		// evaluateJavascript is available from KitKat on; older versions run the script as a
		// javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(js, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					handleResult(value);
				}

				private void handleResult(String value) {
				}

			});
		} else {
			webView.loadUrl("javascript:" + js);
		}
	}

	public boolean register(JsHandler handler) {
		return handlers.register(handler);
	}

	public boolean handleUrl(String url) {
		WebView webView = webViewRef.get();
		if (webView == null) {
			return false;
		}
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		if (!url.startsWith("jsbridge://")) {
			return false;
		}
		try {
			URI address = URI.create(url);

			String host = address.getHost();
			String path = address.getPath();
			if (TextUtils.isEmpty(path)) {	// 必须有路径
				return false;
			}
			if (!path.startsWith("/")) {	// "/path"
				return false;
			}
			path = path.substring(1);		// "path"

			// The raw query is split before decoding so that an encoded '&' or '=' inside a value
			// does not break the pairs.
			String query = address.getRawQuery();
			JSONObject args = null;
			String callback = null;

			if (!TextUtils.isEmpty(query)) {
				String[] querys = query.split("&");		// "args={xx:1}&callback=xxx"
				if (querys != null && querys.length > 0) {
					for (String nvp : querys) {
						int pos = nvp.indexOf("=");
						if (pos < 0) {
							continue;
						}
						String name = nvp.substring(0, pos);
						String value = null;
						if (name.equals("args")) {
							value = nvp.substring(pos + 1);
							if (value != null) {
								try {
									value = URLDecoder.decode(value, "utf-8");
									// The literal string "null" means no args, as it does for
									// callback below; malformed JSON is logged, and args stays
									// null.
									if (!value.equals("null")) {
										try {
											args = new JSONObject(value);
										} catch (JSONException e) {
											LogUtils.logException(e);
										}
									}
								} catch (UnsupportedEncodingException e) {

								}
							}
						} else if (name.equals("callback")) {
							value = nvp.substring(pos + 1);
							if (value != null) {
								try {
									value = URLDecoder.decode(value, "utf-8");
									if (!value.equals("null")) {
										callback = value;
									}
								} catch (UnsupportedEncodingException e) {

								}
							}
						}
					}
				}
			}

			String key = buildKey(host, path);
			if (TextUtils.isEmpty(key)) {
				return false;
			}
			Set<JsHandler> findHandlers = handlers.findHandlers(key);
			if (findHandlers == null) {
				return false;
			}
			// 与 handler 进行匹配
			String pageUrl = webView.getUrl();
			if (TextUtils.isEmpty(pageUrl)) {
				return false;
			}
			URI pageLocation = URI.create(pageUrl);
			if (pageLocation == null) {
				return false;
			}
			String pageHost = pageLocation.getHost();
			for (JsHandler what : findHandlers) {
				if (!what.matchesHost(pageHost)) {
					continue;
				}
				invokeCallback(callback, what.invoke(contextRef.get(), webView, args));
			}
			// True means a handler set was found, even if no handler accepted the page host.
			return true;
		} catch (Throwable t) {
			LogUtils.logException(t);
			return false;
		}
	}

	public void unregister(JsHandler handler) {
		handlers.unregister(handler);
	}
}
