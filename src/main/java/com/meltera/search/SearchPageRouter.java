/*
 * Handles "search" scheme deep links by putting the action URL, its path and every option into a
 * Bundle, then opening SearchFragment inside HomeActivity.
 */
package com.meltera.search;

import android.content.Context;
import android.os.Bundle;

import com.z28j.deeplink.LinkHandler;
import com.garralia.feel.HomeActivity;
import com.z28j.mango.frame.PageNavigator;
import com.z28j.mango.util.UrlUtils;

import java.util.Map;

public class SearchPageRouter extends LinkHandler {

    @Override
    protected String getScheme() {
        return "search";
    }

    @Override
    protected void handle(Context context, String action, String topic, Map<String, String> options) {
        Bundle args = new Bundle();
        if (action != null) {
            args.putString("KEY_URL", action);
            args.putString("KEY_PATH", UrlUtils.getPath(action));
        }
        if (options != null) {
            // Options are copied after KEY_URL and KEY_PATH, so an option with either name
            // replaces the value set from the action.
            for (String key : options.keySet()) {
                args.putString(key, options.get(key));
            }
        }
        PageNavigator.startPage(context, HomeActivity.class, SearchFragment.class, args);
    }
}
