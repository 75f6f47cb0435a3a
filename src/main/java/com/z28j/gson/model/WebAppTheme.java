/*
 * Holds three colour strings for background, name and info, each null until set.
 */
package com.z28j.gson.model;

public class WebAppTheme {
	public String bgcolor = null;
	public String namecolor = null;
	public String infocolor = null;
}
