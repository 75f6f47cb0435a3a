/*
 * Base for deep link handlers: the dispatcher keys each one by getScheme(), also by getHost() for
 * https when non-empty, and calls handle with the parsed parts.
 */
package com.z28j.deeplink;

import android.content.Context;

import java.util.Map;

public abstract class LinkHandler {
    protected abstract String getScheme();

    protected String getHost() {
        return null;
    }

    protected abstract void handle(Context context, String originalUrl, String host, Map<String, String> parameters);
}
