/*
 * Reads the installed-app list that AppInstaller stores and links an app's pages back to their
 * app. The last non-empty list read is kept in a field.
 */
package com.z28j.magsite.cache;

import com.z28j.magsite.reactmodel.BaseReactPageModel;
import com.z28j.magsite.reactmodel.InstalledModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.mango.util.AppContext;

import java.util.HashSet;
import java.util.Set;

public class InstalledApps {

    private static final String TAG = "d";

    private InstalledModel installed;

    private Set<MagSiteAppModel> seen = new HashSet<MagSiteAppModel>();

    public static InstalledApps getInstance() {
        return InstalledAppsHolder.instance;
    }

    private void init() {
    }

    /**
     * Links each page to its app and returns false at the first page whose link fails, leaving
     * later pages unlinked. A null app, or one without pages, counts as success.
     */
    public boolean linkPages(MagSiteAppModel app) {
        if (app == null) {
            return true;
        }
        if (app.ReactPage == null || app.ReactPage.length == 0) {
            return true;
        }

        for (BaseReactPageModel react : app.ReactPage) {
            if (!react.link(app)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the stored list fresh on each call. A missing list or missing array gives an empty
     * array, so callers can loop without null checks.
     */
    public MagSiteAppModel[] getInstalledApps() {
        if (AppContext.isDebugMode()) {
            init();
        }
        InstalledModel installed = AppInstaller.getInstance().loadInstalled();
        if (installed == null) {
            return new MagSiteAppModel[0];
        }
        if (installed.installed == null) {
            return new MagSiteAppModel[0];
        }
        this.installed = installed;

        return installed.installed;
    }

    private static class InstalledAppsHolder {

        public static final InstalledApps instance = new InstalledApps();
    }
}
