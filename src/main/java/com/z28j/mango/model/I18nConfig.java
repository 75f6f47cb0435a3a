/*
 * Maps each path key to the language codes supported under it.
 */
package com.z28j.mango.model;

import java.util.List;
import java.util.Map;

public class I18nConfig {
    public Map<String, I18nConfigItem> i18n_path_config_list;

    public class I18nConfigItem {
        public List<String> supported_langs;
    }
}
