/*
 * Pairs a page fragment class with a mode that is always 2.
 */
package com.z28j.mango.frame;

public class PageEntry {
	private int mode = 2;
	private Class<? extends PageFragment> pageClass;
	
	public PageEntry(Class<? extends PageFragment> clz) {
		pageClass = clz;
		mode = 2;
	}
	
	public Class<? extends PageFragment> getPageClass() {
		return pageClass;
	}
	
	public int getMode() {
		return mode;
	}
	
}
