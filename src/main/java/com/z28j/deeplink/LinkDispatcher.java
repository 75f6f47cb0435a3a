/*
 * Routes an incoming URL string to one registered LinkHandler. Handlers are created by reflection
 * in register and stored in a scheme table, and also in a host table when the scheme is https and
 * the host is non-empty. dispatch first offers the raw URL to the app link router, then cleans and
 * parses it and picks a handler: http and https links by host, every other scheme by scheme. It
 * returns true when the router took the URL or a handler was called without throwing.
 */
package com.z28j.deeplink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class LinkDispatcher {
    /**
     * Keyed by getScheme(); a later handler with the same scheme replaces the earlier one.
     */
    private Map<String, LinkHandler> handlersByScheme = new HashMap<>();
    /**
     * dispatch looks up both http and https links here, by host only.
     */
    private Map<String, LinkHandler> handlersByHost = new HashMap<>();

    private Context context;

    public LinkDispatcher(Context context) {
        this.context = context;
    }

    /**
     * clazz needs an accessible no-argument constructor; if newInstance fails, the exception is
     * logged and nothing is registered.
     */
    public void register(Class<? extends LinkHandler> clazz) {
        try {
            LinkHandler handler = clazz.newInstance();
            handlersByScheme.put(handler.getScheme(), handler);

            if (StringUtils.isEqual(handler.getScheme(), "https")
                    || StringUtils.isEqual(handler.getScheme(), "https")) {
                if (!StringUtils.isEmpty(handler.getHost())) {
                    handlersByHost.put(handler.getHost(), handler);
                }
            }
        } catch (InstantiationException | IllegalAccessException e) {
            LogUtils.logException(e);
        }
    }

    public boolean dispatch(String originalUrl) {
        if (TextUtils.isEmpty(originalUrl)) {
            return false;
        }

        // The router sees the URL before cleaning; if it claims it, no handler runs.
        if (AppLinkRouter.getInstance().handleUrl(originalUrl)) {
            return true;
        }

        originalUrl = UrlUtils.cleanUrl(originalUrl);

        try {
            Uri uri = UrlUtils.parseUri(originalUrl);
            if (uri == null) {
                return false;
            }

            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return false;
            }

            String host = uri.getHost();

            LinkHandler handler;

            // web links are matched by host, everything else by scheme
            if (StringUtils.isEqual(scheme, "https") || StringUtils.isEqual(scheme, "http")) {
                if (StringUtils.isEmpty(host)) {
                    return false;
                }

                // An http or https link whose host has no handler is not dispatched, even if a
                // handler is registered for its scheme.
                if (!handlersByHost.containsKey(host)) {
                    return false;
                }

                handler = handlersByHost.get(host);
            } else {
                if (!handlersByScheme.containsKey(scheme)) {
                    return false;
                }

                handler = handlersByScheme.get(scheme);
            }

            if (handler == null) {
                return false;
            } else {
                Map<String, String> parameters = UrlUtils.getQueryParams(uri);
                // Handlers get the cleaned URL string, plus the host and query parameters
                // parsed from it.
                handler.handle(context, originalUrl, host, parameters);
            }

            return true;
        } catch (Throwable e) {
            // Any throwable from parsing or from the handler itself is logged and reported as not
            // handled.
            LogUtils.logException(e);
        }

        return false;
    }
}
