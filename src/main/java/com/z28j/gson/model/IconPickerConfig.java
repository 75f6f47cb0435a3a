/*
 * Wraps the AppInfo array that supplies selectable app entries.
 */
package com.z28j.gson.model;

public class IconPickerConfig {
    public AppInfo[] appInfos;
}
