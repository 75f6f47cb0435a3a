/*
 * Holds five strings, title, target, platform, icon and qr, all null until set.
 */
package com.z28j.gson.model;

public class PInfo {
    public String title;
    public String target;
    public String platform;
    public String p_icon;
    public String qr;
}
