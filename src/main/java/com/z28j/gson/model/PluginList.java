/*
 * Pairs an optional seed script string with the list of online plugins.
 */
package com.z28j.gson.model;

import java.util.List;

public class PluginList {
    public String SEED_JS = null;
    public List<PluginInfo> onlinePlugins;
}
