/*
 * Launcher model holding a name and an array of ReactSiteInfo entries.
 */
package com.z28j.magsite.reactmodel;

public class LauncherModel {
    public String name;
    public ReactSiteInfo[] sites;
}
