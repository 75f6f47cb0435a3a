/*
 * Holds an open switch, a new version number, a URL and texts; the version starts at 0.
 */
package com.z28j.gson.model;

public class Upgrade {
	public boolean open = false;
	public int new_version = 0;
	public String url = null;
	public String info = null;
	public String content_title = null;
}
