/*
 * Opens the magsite page for "magsite" scheme links. The host, the full URL and every query
 * parameter are copied into the page arguments as strings, then MagSiteFragment is started inside
 * HomeActivity.
 */
package com.z28j.deeplink;

import android.content.Context;
import android.os.Bundle;

import com.garralia.feel.HomeActivity;
import com.z28j.feel.magsite.MagSiteFragment;
import com.z28j.mango.frame.PageNavigator;

import java.util.Map;

public class MagsiteLinkHandler extends LinkHandler {
    @Override
    protected String getScheme() {
        return "magsite";
    }

    @Override
    protected void handle(Context context, String url, String host, Map<String, String> parameters) {
        Bundle args = new Bundle();
        if (host != null) {
            args.putString("KEY_HOST", host);
        }
        if (url != null) {
            args.putString("KEY_URL", url);
        }
        if (parameters != null) {
            for (String name : parameters.keySet()) {
                args.putString(name, parameters.get(name));
            }
        }

        // This runs after the parameter copy, so it overrides a query parameter that is also named
        // "magsite".
        args.putString("magsite", url);

        PageNavigator.startPage(context, HomeActivity.class, MagSiteFragment.class, args);
    }
}
