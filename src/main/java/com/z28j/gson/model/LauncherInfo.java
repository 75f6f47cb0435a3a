/*
 * Carries a splash entry with an image, its time window as strings, and numeric timings that
 * default to 3000, 30000 and 3000.
 */
package com.z28j.gson.model;

public class LauncherInfo {
    public String img_url;
    public String client_ver;
    public String start_time;
    public String end_time;
    public String click_url;
    public long stay_time = 3000;
    public String ignore_str = null;
    public long min_space_time = 30000;
    public long adTimeOut = 3000;
}
