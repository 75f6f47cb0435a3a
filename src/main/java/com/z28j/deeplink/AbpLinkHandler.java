/*
 * Handles "abp" scheme links: only a URL starting with "abp:subscribe?" that has parsed query
 * parameters is acted on, and its location and title values go to the ad-block manager's filter
 * info display.
 */
package com.z28j.deeplink;

import android.content.Context;

import com.z28j.adblock.AdBlockManager;

import java.util.Map;

public class AbpLinkHandler extends LinkHandler {
    @Override
    protected String getScheme() {
        return "abp";
    }

    @Override
    protected void handle(Context context, String url, String host, Map<String, String> parameters) {
        if (url.startsWith("abp:subscribe?") && parameters != null) {
            String location = parameters.get("location");
            String title = parameters.get("title");

            AdBlockManager.getInstance().showFilterInfo(location, title);
        }
    }
}
