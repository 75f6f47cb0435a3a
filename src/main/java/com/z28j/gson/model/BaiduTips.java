package com.z28j.gson.model;

// Field names are the JSON keys of the suggestion response
public class BaiduTips {
    public boolean p;
    public String[] s; // suggestions
    public String q; // query
}
