/*
 * Names a search engine by id, name, hint and icon URL.
 */
package com.z28j.gson.model;

public class SearchEngineItem {
    public String id = null;
    public String name = null;
    public String hint = null;
    public String iconUrl = null;
}
