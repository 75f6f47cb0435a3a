/*
 * Holds a static map from page fragment class names to their entries; register fills it, and
 * findPageEntry looks up the class name from an intent's KEY_SUB_PAGE extra.
 */
package com.z28j.mango.frame;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class PageRegistry {
	private static Map<String, PageEntry> registry = new HashMap<String, PageEntry>();

	/**
	 * Returns null when the extra is missing or the class was never registered.
	 */
	public static PageEntry findPageEntry(Intent intent) {
		String subPage = intent.getStringExtra("KEY_SUB_PAGE");
		if (registry.containsKey(subPage)) {
			PageEntry pageEntry = registry.get(subPage);
			if (pageEntry == null)
				return null;
			switch (pageEntry.getMode()) {
			default:
				break;
			}
			return pageEntry;
		}
		return null;
	}

	public static void register(Class<? extends PageFragment> clz) {
		// Registering the same class again replaces its earlier entry.
		registry.put(clz.getName(), new PageEntry(clz));
	}
}
