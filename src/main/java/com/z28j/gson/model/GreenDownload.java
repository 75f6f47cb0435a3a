/*
 * Holds five string arrays: packages, URLs, page URLs, match strings and hosts.
 */
package com.z28j.gson.model;

public class GreenDownload {
	public String[] install_pkgs;
	public String[] green_url;
	public String[] green_page_url;
	public String[] green_match;
	public String[] green_host;
}
