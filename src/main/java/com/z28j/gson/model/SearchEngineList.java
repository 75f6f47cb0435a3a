/*
 * Holds engine items, a default icon and URL patterns made of hosts, paths and keys with an
 * encoding name.
 */
package com.z28j.gson.model;

public class SearchEngineList {
    public SearchEngineItem[] searchEngineItems;
    public String default_search_icon_url;
    public SearchURLPattern [] url_patterns;

    public class SearchURLPattern {
        public String encode;
        public String [] hosts;
        public String [] paths;
        public String [] keys;
    }
}
