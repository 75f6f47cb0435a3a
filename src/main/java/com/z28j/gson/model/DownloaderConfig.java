/*
 * Names an external app by package, launcher class and target page.
 */
package com.z28j.gson.model;

public class DownloaderConfig {
    public String downloaderName;
    public String pkgName;
    public String launcherClassName;
    public String targetPage;
}
