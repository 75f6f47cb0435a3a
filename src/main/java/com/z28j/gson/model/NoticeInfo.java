/*
 * Describes a notice with display switches, button texts, content, an id, a version and a time
 * window. Every display switch starts true except doNotShowWhenFirstOpen, so leaving a switch out
 * turns its behaviour on.
 */
package com.z28j.gson.model;

public class NoticeInfo {
    public boolean topbar = true;
    public boolean popup = true;
    public boolean popup_once = true;
    public boolean canBarClose = true;
    public boolean doNotShowWhenFirstOpen = false;
    public String cancel_text;
    public String confirm_text;
    public String confirm_url;
    public String content;
    public String title;
    public int notice_id;
    public String client_ver;
    public String start_time;
    public String end_time;
    public String androidPkg;
    public String logoImgUrl;
}
