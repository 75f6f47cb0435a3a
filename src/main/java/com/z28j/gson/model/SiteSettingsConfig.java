/*
 * Maps each key to five boolean switches held in SiteSettingsItem, and each switch is false unless
 * set.
 */
package com.z28j.gson.model;

import java.util.Map;

public class SiteSettingsConfig {
    public static class SiteSettingsItem {
        public boolean openIntent;
        public boolean blockPopup;
        public boolean ua;
        public boolean noPicture;
        public boolean skynet;
    }

    public Map<String, SiteSettingsItem> configList;
}
