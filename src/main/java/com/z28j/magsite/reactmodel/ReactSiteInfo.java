/*
 * Plain holder with two public string fields, n and u.
 */
package com.z28j.magsite.reactmodel;

public class ReactSiteInfo {
    public String n;
    public String u;
}
