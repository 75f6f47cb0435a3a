/*
 * Checks that an app model and each of its pages carry the fields the rest of the app needs, and
 * that any page source file exists on disk. isValidApp passes no directory to isValidAppInDir,
 * which then asks the app installer for the app's install directory. Each page is checked by
 * isValidPage before its src path is resolved against that directory.
 */
package com.z28j.magsite.util;

import android.text.TextUtils;

import com.z28j.magsite.cache.AppInstaller;
import com.z28j.magsite.reactmodel.BaseReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;

import java.io.File;

public class PageModelValidator {

    /**
     * A page passes only when it is non-null and its pid and type are both non-empty; src is not
     * checked here.
     */
    public static boolean isValidPage(BaseReactPageModel page) {
        if (page == null) {
            return false;
        }

        if (TextUtils.isEmpty(page.pid)) {
            return false;
        }

        if (TextUtils.isEmpty(page.type)) {
            return false;
        }

        return true;
    }

    public static boolean isValidApp(MagSiteAppModel app) {
        return isValidAppInDir(app, null);
    }

    /**
     * A null installDir means the directory is looked up from the installer. The first failing
     * check returns false, so later checks never run.
     */
    public static boolean isValidAppInDir(MagSiteAppModel app, String installDir) {
        if (installDir == null) {
            installDir = AppInstaller.getInstance().getInstallDir(app);
        }

        if (app == null) {
            return false;
        }

        if (TextUtils.isEmpty(app.xid)) {
            return false;
        }

        if (app.version < 0) {
            return false;
        }

        if (TextUtils.isEmpty(app.version_name)) {
            return false;
        }

        if (app.min_sdk_version < 0) {
            return false;
        }

        if (app.ReactPage == null) {
            return false;
        }

        if (app.ReactPage.length == 0) {
            return false;
        }

        for(BaseReactPageModel page:app.ReactPage) {
            if (!isValidPage(page)) {
                return false;
            }

            // A page with an empty src needs no file. Otherwise installDir plus separator plus src
            // must name an existing regular file, so a directory at that path fails too.
            if (!TextUtils.isEmpty(page.src)) {
                File file = new File(installDir + File.separator + page.src);
                if(!file.exists() || !file.isFile()) {
                    return false;
                }
            }
        }

        return true;
    }
}
