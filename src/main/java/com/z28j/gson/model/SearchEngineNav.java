/*
 * Describes one navigation link with icon, title, URL, tint and text colour strings.
 */
package com.z28j.gson.model;

public class SearchEngineNav {
    public String iconUrl = null;
    public String title = null;
    public String url = null;
    public String tint = null;
    public String textColor = null;
}
