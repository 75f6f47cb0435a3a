/*
 * Registered for the https scheme with a fixed host, so the dispatcher's host table sends web
 * links for that host here. Any query parameters are read as location and title and handed to the
 * ad-block manager's filter info display, with no prefix check on the URL.
 */
package com.z28j.deeplink;

import android.content.Context;

import com.z28j.adblock.AdBlockManager;

import java.util.Map;

public class HttpsLinkHandler extends LinkHandler {
    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected void handle(Context context, String url, String host, Map<String, String> parameters) {
        if (parameters != null) {
            String location = parameters.get("location");
            String title = parameters.get("title");

            AdBlockManager.getInstance().showFilterInfo(location, title);
        }
    }

    @Override
    protected String getHost() {
        return "subscribe.adblockplus.org";
    }
}
