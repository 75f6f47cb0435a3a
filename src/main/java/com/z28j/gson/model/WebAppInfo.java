/*
 * Describes one entry with a category id, name, icon styling, background colour and URL;
 * iconpadding starts at 0 and both flags start false.
 */
package com.z28j.gson.model;

public class WebAppInfo {
    public String id;
    public String category;
    public String name;
    public String iconurl;
    public String iconcolor;
    public int iconpadding = 0;
    public String bgcolor;
    public String url;
    public boolean isSub = false;
    public boolean tg = false;
}
