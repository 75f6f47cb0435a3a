/*
 * Holds display settings in mutable fields, where useWebTitle starts true and iconPadding starts
 * at zero until overwritten.
 */
package com.z28j.gson.model;

public class AboutConfig {
    public String rightTargetUrl = null;
    public String rightTargetIconUrl = null;
    public String contentTitle = null;
    public boolean useWebTitle = true;
    public int iconPadding = 0;
}
