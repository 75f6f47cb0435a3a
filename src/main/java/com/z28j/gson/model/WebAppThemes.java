/*
 * Wraps the array of WebAppTheme entries.
 */
package com.z28j.gson.model;

public class WebAppThemes {
	public WebAppTheme[] webAppThemes;
}
