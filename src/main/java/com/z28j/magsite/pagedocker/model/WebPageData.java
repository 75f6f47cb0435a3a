/*
 * Web page payload: a URL, a default title, and an autoTitle flag that defaults to true.
 */
package com.z28j.magsite.pagedocker.model;

public class WebPageData {
    public String url;
    public boolean autoTitle = true;
    public String defaultTitle;
}
