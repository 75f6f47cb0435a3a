/*
 * Holds a logo, its target and package, an id, a show-once flag and default fallbacks.
 */
package com.z28j.gson.model;

public class MenuLogo {
    public String logoUrl;
    public String targetUrl;
    public String androidPkg;
    public long id;
    public boolean showOnce;

    public String defaultLogoUrl_v1;
    public String defaultTargetUrl;
}
