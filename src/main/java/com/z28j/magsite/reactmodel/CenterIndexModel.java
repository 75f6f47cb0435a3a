/*
 * Index entry with a center string, its newest version number and an array of versions.
 */
package com.z28j.magsite.reactmodel;

public class CenterIndexModel {
    public String center;
    public long newest_version;
    public CenterIndexVersion[] versions;
}
