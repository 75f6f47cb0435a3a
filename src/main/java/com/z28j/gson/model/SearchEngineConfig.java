/*
 * Describes a search engine with encode and decode charsets, target and tips URLs, a tips script,
 * look strings and SearchEngineNav links. Every string starts null.
 */
package com.z28j.gson.model;

public class SearchEngineConfig {
    public String id = null;
    public String website = null;
    public String name = null;
    public String schem = null;
    public String encodeCharset = null;
    public String decodeCharset = null;
    public String targetUrl = null;
    public String tipsUrl = null;
    public String tipsJs = null;

    public String logoimg = null;
    public String bgcolor = null;
    public String bgimg = null;

    public SearchEngineNav[] navs;
}
