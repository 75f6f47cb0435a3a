/*
 * Keeps an in-memory map from app xid to app model and hands out apps and pages from it. Apps
 * enter through register(), either one at a time after an install or in bulk from loadInstalled().
 * URLs with the magsite: scheme are claimed and passed to a single listener.
 */
package com.z28j.magsite.cache;

import android.text.TextUtils;

import com.z28j.magsite.util.PageModelValidator;
import com.z28j.magsite.reactmodel.BaseReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.mango.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AppLinkRouter {

    private Map<String, MagSiteAppModel> apps = new HashMap<String, MagSiteAppModel>();

    private UrlListener listener;

    public static AppLinkRouter getInstance() {
        return RouterHolder.instance;
    }

    // Returns the page with the given pid, or else the first page that has a launcher.
    public BaseReactPageModel findReactPage(MagSiteAppModel app, String pid) {
        if (app == null) {
            return null;
        }
        BaseReactPageModel model = null;
        for (BaseReactPageModel m : app.ReactPage) {
            if (StringUtils.isEqual(m.pid, pid)) {
                return m;
            }

            // Only the first launcher page is kept as the fallback, so a later pid match still
            // wins over it.
            if (model == null && m.launcher != null) {
                model = m;
            }
        }
        return model;
    }

    public MagSiteAppModel getApp(String xid) {
        if (TextUtils.isEmpty(xid)) {
            return null;
        }
        // Pages are linked to the app on every lookup. The result of linkPages is not checked, and
        // an unknown xid passes null, which linkPages accepts.
        MagSiteAppModel app = apps.get(xid);
        InstalledApps.getInstance().linkPages(app);
        return app;
    }

    public void setListener(UrlListener listener) {
        this.listener = listener;
    }

    public void register(MagSiteAppModel app) {
        if (!PageModelValidator.isValidApp(app)) {
            return;
        }
        // Invalid apps are dropped without notice; a valid app replaces any earlier entry with the
        // same xid.
        app.setReactPage();
        apps.put(app.xid, app);
    }

    public void loadInstalled() {
        MagSiteAppModel[] apps = InstalledApps.getInstance().getInstalledApps();
        for (MagSiteAppModel app : apps) {
            register(app);
        }
    }

    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The URL counts as handled even when no listener is set.
        if (url.startsWith("magsite:")) {
            if (listener != null) {
                listener.onUrl(url);
            }
            return true;
        }
        return false;
    }

    public interface UrlListener {

        void onUrl(String url);
    }

    private static class RouterHolder {

        public static final AppLinkRouter instance = new AppLinkRouter();
    }
}
