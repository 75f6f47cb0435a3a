/*
 * Bare holder for a string list; items stays null until something assigns it.
 */
package com.z28j.jsbridge;

import java.util.ArrayList;

public class StringListHolder {
	public ArrayList<String> items;
}
