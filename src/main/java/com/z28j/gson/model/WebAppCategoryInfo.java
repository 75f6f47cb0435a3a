/*
 * Describes one category with an id, name, info text and icon URL.
 */
package com.z28j.gson.model;

public class WebAppCategoryInfo {
	public String id;
	public String name;
	public String info;
	public String iconurl;
}
