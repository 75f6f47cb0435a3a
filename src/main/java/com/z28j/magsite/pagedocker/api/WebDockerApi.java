/*
 * Receives the url, default title and auto-title flag that WebDockerSlot.loadUrl parses.
 */
package com.z28j.magsite.pagedocker.api;

public abstract class WebDockerApi {
    public abstract void openUrl(String url, String defaultTitle, boolean autoTitle);
}
