/*
 * Routes a download URL to the in-app download dialog, the system downloader, or an external
 * downloader app the user has chosen. The choice is kept as a key in PreferenceStore and cached in
 * a static field; the key is a package name or one of DEFAULT and SYSTEM. The allowed external
 * apps come from a JSON list loaded through I18nUtils. Every read of the selection rechecks that
 * the app is still listed and installed, and resets it to DEFAULT otherwise. An external app is
 * started by sending it the URL as shared plain text.
 */
package com.z28j.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.z28j.download.SystemDownloader;
import com.garralia.feel.R;
import com.meltera.downloader.DownloadDialog;
import com.meltera.downloader.DownloadManager2;
import com.z28j.gson.model.DownloaderConfig;
import com.z28j.gson.model.DownloaderListConfig;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.IntentUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;

public class DownloaderManager {

    private static String selectedDownloaderKey;
    /**
     * Loaded once; a null result is not cached, so it is fetched again on the next call.
     */
    private static DownloaderListConfig downloaderListCache;

    public static DownloaderListConfig getDownloaderList() {
        if (downloaderListCache == null) {
            downloaderListCache =
                    I18nUtils.getObject("root/half_year_update/downloader_list_v2", DownloaderListConfig.class);
        }
        return downloaderListCache;
    }
    public static void startDownload(String url) {
        startDownloadTask(url, false);
    }

    public static void startDownloadTask(String url, boolean immediateDownload) {
        Activity mActivity = AppContext.getCurrentActivity();
        // URLs the download manager treats as green get the in-app dialog whenever an activity is
        // showing, whatever downloader is selected.
        if (DownloadManager2.getInstance().isGreenUrl(url) && mActivity != null) {
            DownloadDialog downloadDialog = new DownloadDialog(mActivity, url, null, 0L, null, null, null, null, immediateDownload);
            downloadDialog.show();
            return;
        }

        String defaultDownloaderKey = getSelectedDownloader();
        DownloaderConfig config = DownloaderManager.findDownloaderConfig(defaultDownloaderKey);
        // DEFAULT, SYSTEM, or a key with no listed config all take the built-in path. That path
        // shows the dialog when an activity exists, and otherwise enqueues the URL directly with
        // SystemDownloader.
        if (config == null || StringUtils.isSame(defaultDownloaderKey, "DEFAULT")
                || StringUtils.isSame(defaultDownloaderKey, "SYSTEM")) {
            if (mActivity != null) {
                DownloadDialog downloadDialog = new DownloadDialog(mActivity, url, null, 0L, null, null, null, null, immediateDownload);
                downloadDialog.show();
                return;
            } else {
                SystemDownloader.getInstance().enqueue(url, null, null, null, null);
            }
        } else {
            // The empty-URL check applies only on the external-app path.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            try {
                Intent intent = createShareIntent(url);
                if (intent == null) {
                    return;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The share intent is pinned to the configured package and launcher class, so only
                // that app receives it; a launch error is reported and a toast is shown instead.
                intent.setComponent(new ComponentName(config.pkgName, config.launcherClassName));
                IntentUtils.startActivitySafely(intent);
            } catch (Throwable e) {
                AnalyticsUtils.reportErrorEvent("downloadByAdmError");
                ToastUtils.showShortResToast(R.string.b5);
            }
        }
    }

    public static String getSelectedDownloader() {
        if (selectedDownloaderKey == null) {
            selectedDownloaderKey = PreferenceStore.getString("KEY_DOWNLOADER", "DEFAULT");
        }
        // The selection is revalidated on each call, so uninstalling the chosen app switches it
        // back to DEFAULT on the next read.
        if (!isInstalledDownloader(selectedDownloaderKey)) {
            // setSelectedDownloader writes DEFAULT, clears the cache and calls back into this
            // method. DEFAULT always counts as installed, so the recursion stops after one level.
            setSelectedDownloader("DEFAULT");
        }
        return selectedDownloaderKey;
    }

    public static boolean isInstalledDownloader(String downloaderKey) {
        // The built-in keys need no package check.
        if (StringUtils.isEqual(downloaderKey, "DEFAULT")
                || StringUtils.isEqual(downloaderKey, "SYSTEM")) return true;
        DownloaderListConfig downloaderListConfig = getDownloaderList();
        if (downloaderListConfig == null || downloaderListConfig.donwloaders == null) {
            return false;
        }
        for (DownloaderConfig downloaderConfig: downloaderListConfig.donwloaders) {
            // A key counts as installed only if it appears in the configured list and that package
            // is installed on the device.
            if (StringUtils.isSame(downloaderConfig.pkgName, downloaderKey)) {
                return PackageUtils.checkInstalled(downloaderKey);
            }
        }
        return false;
    }

    public static String getSelectedDownloaderName() {
        String downloaderKey = getSelectedDownloader();
        if (StringUtils.isEqual(downloaderKey, "DEFAULT")) {
            return ResourceUtils.getString2(R.string.as);
        }
        if (StringUtils.isEqual(downloaderKey, "SYSTEM")) {
            return ResourceUtils.getString2(R.string.g2);
        }
        DownloaderConfig config = findDownloaderConfig(downloaderKey);
        if (config != null) {
            return config.downloaderName;
        }
        // Null for a key that is neither built in nor listed.
        return null;
    }

    public static void setSelectedDownloader(String key) {
        if (!isInstalledDownloader(key)) {
            key = "DEFAULT";
        }
        PreferenceStore.putString("KEY_DOWNLOADER", key);
        // Clearing the cache makes the following read come from the preference just written.
        selectedDownloaderKey = null;
        getSelectedDownloader();
    }

    public static DownloaderConfig findDownloaderConfig(String pkgName) {
        DownloaderListConfig downloaderListConfig = DownloaderManager.getDownloaderList();
        if (downloaderListConfig == null || downloaderListConfig.donwloaders == null) {
            return null;
        }
        for (DownloaderConfig downloaderConfig : downloaderListConfig.donwloaders) {
            if (StringUtils.isSame(downloaderConfig.pkgName, pkgName)) {
                return downloaderConfig;
            }
        }
        return null;
    }

    private static Intent createShareIntent(String shareContent) {
        String textToShare = "";
        if (TextUtils.isEmpty(shareContent)) {
            return null;
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        textToShare = shareContent;

        if (!TextUtils.isEmpty(shareContent)) {
            // The same text goes under three extra names, so a receiver reading any one of them
            // gets the URL.
            intent.putExtra("sms_body", textToShare);
            intent.putExtra("android.intent.extra.TEXT", textToShare);// 指定分享内容
            intent.putExtra("Kdescription", textToShare);// 指定分享内容
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
