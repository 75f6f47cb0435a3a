/*
 * Holds numeric limits with defaults of 500, 100, 1000 and 100, plus two strings.
 */
package com.z28j.gson.model;

public class VipConfig {
    public int cloudBookmarkSpaces = 500;
    public int limitTransLength = 100;
    public int maxTransLength = 1000;
    public int maxQuickTSCount = 100;
    public String bdtsid;
    public String bdtssk;
}
