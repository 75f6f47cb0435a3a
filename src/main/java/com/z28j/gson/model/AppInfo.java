/*
 * Identifies an app by name, package and launcher class, plus store and icon URLs.
 */
package com.z28j.gson.model;

public class AppInfo {
    public String name;
    public String pkgName;
    public String launcherClassName;
    public String appStoreUrl;
    public String iconUrl;
}
