/*
 * Clears data the app's WebViews keep: the private webcache and database directories, cookies,
 * saved form data and stored HTTP auth credentials. Each clear is a separate static call that uses
 * the application context from AppContext and does nothing when that context is absent.
 */
package com.z28j.common;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebViewDatabase;

import com.z28j.feel.history.HistoryManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FileUtils;

/**
 * WebView数据清理
 */
public class WebDataCleaner {

    public static String getWebCacheDir() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        // Context.getDir creates the directory if it is missing, so a path is returned whenever a
        // context exists.
        return context.getDir("webcache", Context.MODE_PRIVATE).getPath();
    }

    public static String getWebDatabaseDir() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return context.getDir("database", Context.MODE_PRIVATE).getPath();
    }

    /**
     * @return true：清除成功。false：清除失败
     */
    public static boolean clearWebDirs() {
        try {
            // The result is false only if a deletion throws. The cache directory goes first, and a
            // throw there skips the database directory.
            FileUtils.deleteDir(getWebCacheDir());
            FileUtils.deleteDir(getWebDatabaseDir());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void clearCookies(){
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cm = CookieManager.getInstance();
            // flush writes pending cookies to storage first. removeAllCookies then runs
            // asynchronously with its result ignored, so cookies may still exist right after this
            // returns.
            cm.flush();
            cm.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean var) {
                }
            });
        } else {
            // On older releases CookieSyncManager must be created before CookieManager is used;
            // the instance is not needed afterwards.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        }
    }


    public static void clearFormData2(){
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public static void clearHttpAuth(){
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
        // Below API 18, saved site passwords are cleared as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebViewDatabase.getInstance(context).clearUsernamePassword();
        }
    }

    public static void disableDownloadPrompt() {
        // Only calls HistoryManager.deletePrivateHistory with false; nothing else changes here.
        HistoryManager.getInstance().deletePrivateHistory(false);
    }
}
