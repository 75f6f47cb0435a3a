/*
 * Records per-host details: page title, a mine flag, two timestamps and a forbidden flag.
 */
package com.z28j.gson.model;

public class AdblockAttachInfo {
    public String host;
    public String pageTitle;
    public boolean myRule;
    public long updateTime;
    public long addtime;
    public boolean forbidden;
}
