/*
 * Data for one category tab: its title, whether it is selected, and an arbitrary payload.
 */
package com.z28j.mango.view.tab;

public class TabItem {
	
	public String title;
	public boolean selected = false;
	public Object payload;

	public TabItem(String label, boolean selected) {
		this.title = label;
		this.selected = selected;
	}
}
