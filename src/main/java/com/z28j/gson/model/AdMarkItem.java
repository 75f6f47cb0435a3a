/*
 * Pairs a host with the selectors listed for it; both fields may be null.
 */
package com.z28j.gson.model;

public class AdMarkItem {
    public String host;
    public String[] selectors;
}
