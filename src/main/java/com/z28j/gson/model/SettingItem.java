/*
 * Describes one setting entry by id, type, texts and URL; open, useWebTitle and defaultHidden all
 * start false.
 */
package com.z28j.gson.model;

public class SettingItem {
    public int id = 0;
    public String type = null;
    public boolean open = false;
    public String title = null;
    public String info = null;

	public String contentTitle = null;
	public boolean useWebTitle = false;
    public String url = null;
    public boolean defaultHidden = false;
}
