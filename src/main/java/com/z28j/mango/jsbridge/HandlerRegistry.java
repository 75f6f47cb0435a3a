/*
 * Registry of bridge handlers, grouped by the host$path key each one reports, with several
 * handlers allowed per key.
 */
package com.z28j.mango.jsbridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HandlerRegistry {

	/**
	 * A set per key ignores duplicate registration. unregister leaves an emptied set in the map,
	 * so findHandlers can return an empty set rather than null.
	 */
	private Map<String, Set<JsHandler>> handlers = new HashMap<String, Set<JsHandler>>();

	protected Set<JsHandler> findHandlers(String key) {
		if (key == null) {
			return null;
		}
		return handlers.get(key);
	}

	public boolean register(JsHandler jsApi) {
		if (jsApi == null) {
			return false;
		}
		String key = jsApi.getKey();
		if (key == null) {
			return false;
		}
		Set<JsHandler> set = handlers.get(key);
		if (set == null) {
			set = new HashSet<JsHandler>();
			handlers.put(key, set);
		}
		set.add(jsApi);
		return true;
	}

	public void unregister(JsHandler jsApi) {
		if (jsApi == null) {
			return;
		}
		String key = jsApi.getKey();
		if (key == null) {
			return;
		}
		Set<JsHandler> set = handlers.get(key);
		if (set == null) {
			return;
		}
		set.remove(jsApi);
	}

}
