/*
 * Describes a plugin with its host list, script and style sources and their config paths. The
 * platform version range defaults to the full long range, so leaving the bounds out excludes no
 * long value.
 */
package com.z28j.gson.model;

import java.util.Map;

public class PluginInfo {
    public String id;
    public String name; // 插件名字
    public String desc;// 描述
    public String[] hosts; // 需要启用的Host列表
    public String js;
    public String js_config_path;
    public String css;
    public String css_config_path;
    public boolean open = true; // 默认是否打开
    public PluginManagement management; // 对插件的控制
    public long min_platform_version = Long.MIN_VALUE;
    public long max_platform_version = Long.MAX_VALUE;

    public Map<String,Map<String,String>> cached_resources;
}
