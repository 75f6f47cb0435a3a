/*
 * Wraps the array of SettingItem entries.
 */
package com.z28j.gson.model;

public class SettingItems {
    public SettingItem[] settingItems;
}
