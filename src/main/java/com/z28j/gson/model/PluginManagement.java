/*
 * Holds three flags for visibility, choice and default state, and all three start false.
 */
package com.z28j.gson.model;

public class PluginManagement {
    public boolean visible;
    public boolean optional; // 是否可以选择
    public boolean defaultOpen = false; // 默认是否打开
}
