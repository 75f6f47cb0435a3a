/*
 * Decides whether an app update is offered and drives the upgrade dialog. An UpdateConfig is read
 * through I18nUtils under the key root/day_update/upgrade_config and cached in a static field that
 * this class never clears. loadValidConfig and checkUpgrade filter it by the open flag, the apk
 * URL, the version code and the channel lists. checkUpgrade then decides from the popup mode and
 * stored preferences whether to show the dialog, and showUpgradeDialog builds a MessageDialog and
 * picks an MD5 for the download URL. If a cached APK for that MD5 exists, it is verified on a
 * TaskScheduler task so it can be installed directly; otherwise downloads go to UpgradeService
 * through an Intent.
 */
package com.z28j.mango.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.z28j.mango.R2;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.model.UpdateConfigMd5;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.ApkInstaller;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox;
import com.z28j.mango.view.dialog.MessageDialog;

import java.io.File;

/**
 * 升级管理。
 */
public class UpgradeManager {
    /**
     * Loaded lazily by loadValidConfig or checkUpgrade and shared by every method here; once
     * non-null it is reused, because nothing in this class resets it.
     */
    private static UpdateConfig config;
    /**
     * Written by the background MD5 check in showUpgradeDialog and reset to false each time a
     * dialog is built.
     */
    private static boolean downloadVerified;

    private static void init() {
        // Do nothing.
    }

    /**
     * 获取合适的升级信息，同时适配白名单和黑名单。
     */
    public static UpdateConfig getValidConfig() {
        // All of loadValidConfig's gates run first; this method only adds the reddotVsersion
        // cutoff on top.
        UpdateConfig updateConfig = loadValidConfig();
        if (updateConfig == null) {
            return null;
        }
        long versionCode = PackageUtils.getVersionCode();
        // A positive reddotVsersion caps which installed versions still get the config: with
        // reddotVsersion 128, version 130 gets null while 128 and below keep it. Zero or a
        // negative value disables the cap.
        if (updateConfig.reddotVsersion > 0 && versionCode > updateConfig.reddotVsersion) {
            return null;
        }

        // 这是合适的config。
        return updateConfig;
    }

    // 判断渠道是否允许更新。
    private static boolean isAllowedByBlacklist() {
        // A missing config or missing blacklist blocks nothing.
        if (config == null || config.blacklist == null) {
            return true;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return true;
        }

        // Without a context or a non-blank channel the check cannot be made, so the update is
        // allowed.
        String channel = PackageUtils.getRealChannel(context);
        if (TextUtils.isEmpty(channel)) {
            return true;
        }
        // Matching is exact and case-sensitive, and blank entries are skipped; one matching entry
        // is enough to refuse.
        for (String str : config.blacklist) {
            if (!TextUtils.isEmpty(str) && str.equals(channel)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAllowedByWhitelist() {
        // Unlike the blacklist, a present whitelist restricts: a null list allows everyone, but an
        // empty list rejects every non-blank channel because the loop finds no match.
        if (config == null || config.whitelist == null) {
            return true;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return true;
        }

        String channel = PackageUtils.getRealChannel(context);
        // A blank channel bypasses the whitelist as well.
        if (TextUtils.isEmpty(channel)) {
            return true;
        }
        for (String str : config.whitelist) {
            if (!TextUtils.isEmpty(str) && str.equals(channel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cached config only if it passes every gate in this order: the open switch, a
     * non-empty apkurl, an installed version below new_version, the whitelist, then the blacklist.
     * Any failure yields null without clearing the cache. Example: installed version 120 with
     * new_version 120 returns null, while 119 passes this step.
     */
    public static UpdateConfig loadValidConfig() {
        init();
        if (config == null) {
            // The load is attempted only while the cache is null, so a failed load is retried on
            // the next call.
            config = I18nUtils.getObject("root/day_update/upgrade_config", UpdateConfig.class);
        }
        if (config == null) {
            return null;
        } else if (!config.open) {
            return null;
        }
        if (TextUtils.isEmpty(config.apkurl)) {
            return null;
        }
        long versionCode = PackageUtils.getVersionCode();
        if (versionCode >= config.new_version) {
            return null;
        }
        if (!isAllowedByWhitelist()) {
            return null;
        }
        if (!isAllowedByBlacklist()) {
            return null;
        }
        return config;
    }

    /**
     * 检查是否可以做升级。
     */
    public static void checkUpgrade(boolean byUser) {
        // Runs the same gates as loadValidConfig, but when byUser is true each rejection gives
        // feedback: a missing config opens the app's market page, and every other rejection shows
        // the already-newest toast. Automatic checks stay silent.
        init();
        if (config == null) {
            config = I18nUtils.getObject("root/day_update/upgrade_config", UpdateConfig.class);
        }
        if (config == null) {
            if (byUser) {
                PackageUtils.openSelfMarket();
            }
            return;
        }
        if (!config.open) {
            if (byUser) {
                ToastUtils.showShortResToast(R2.String.CheckUpgradeTipsNewest);
            }
            return;
        }
        if (TextUtils.isEmpty(config.apkurl)) {
            if (byUser) {
                ToastUtils.showShortResToast(R2.String.CheckUpgradeTipsNewest);
            }
            return;
        }
        long versionCode = PackageUtils.getVersionCode();
        if (versionCode >= config.new_version) {
            if (byUser) {
                ToastUtils.showShortResToast(R2.String.CheckUpgradeTipsNewest);
            }
            return;
        }
        if (!isAllowedByWhitelist()) {
            if (byUser) {
                ToastUtils.showShortResToast(R2.String.CheckUpgradeTipsNewest);
            }
            return;
        }
        if (!isAllowedByBlacklist()) {
            if (byUser) {
                ToastUtils.showShortResToast(R2.String.CheckUpgradeTipsNewest);
            }
            return;
        }
        // Popup mode "n-x" forces the update. Otherwise, installed versions at or below
        // closure_version are forced: closure_version 121 forces 120 and 121 but not 122.
        boolean force = config.popup.equals("n-x");
        if (!force) {
            force |= versionCode <= config.closure_version;
        }
        // 取决于popup和popupvs的配置。
        boolean show;
        // The order matters: forcing wins over the popupVsersion cutoff, which wins over the mode
        // strings. For example, popupVsersion 110 hides the automatic popup from version 120
        // unless the update is forced. Modes "1" and "n-1" read flags keyed by checkid, so a new
        // checkid starts them fresh.
        if (force) {
            // 强制更新强制弹窗。
            show = true;
        } else if (config.popupVsersion > 0 && versionCode > config.popupVsersion) {
            // 超过了限定的版本。
            show = false;
        } else if (config.popup.equals("0")) {
            // 默认不弹窗。
            show = false;
        } else if (config.popup.equals("1")) {
            // 只弹一次。
            show = !PreferenceStore.getBoolean("KEY_HAS_POPUP_" + config.checkid, false);
        } else if (config.popup.equals("n-1")) {
            // 每次都弹，用户勾选不再提示后不再弹。
            show = !PreferenceStore.getBoolean("KEY_HAS_REFUSE_" + config.checkid, false);
        } else {
            // 默认每次都弹。
            show = true;
        }
        // A user-triggered check always opens the dialog, even when the popup rules say no.
        if (!byUser && !show) {
            return;
        }

        showUpgradeDialog(force, byUser);
    }

    /**
     * Needs the cached config and a current activity; without either it returns silently.
     */
    private static void showUpgradeDialog(boolean force, boolean byUser) {
        if (config == null) {
            return;
        }
        Activity activity = AppContext.getCurrentActivity();
        if (activity == null) {
            return;
        }
        final String downloadUrl;
        // Token replacement may return null, in which case the raw apkurl is used.
        String replacedUrl = PackageUtils.replaceTokens(config.apkurl);
        if (replacedUrl != null) {
            downloadUrl = replacedUrl;
        } else {
            downloadUrl = config.apkurl;
        }
        String md5 = null;
        if (config.md5 != null) {
            // The first entry with a non-empty md5 whose matchUrl is empty, or matches the whole
            // download URL as a regex, wins, and later entries are ignored. With no match, md5
            // stays null.
            for (UpdateConfigMd5 updateConfigMd5 : config.md5) {
                if (updateConfigMd5 == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(updateConfigMd5.md5)
                        && (TextUtils.isEmpty(updateConfigMd5.matchUrl)
                        || downloadUrl.matches(updateConfigMd5.matchUrl))) {
                    md5 = updateConfigMd5.md5;
                    break;
                }
            }
        }
        final String finalMd5 = md5;
        // The cache file name carries the md5, so each expected hash has its own file.
        final File file = getApkFile(md5);
        downloadVerified = false;
        final String sizeText = FileUtils.formatFileSize(config.apksize);
        String fileSizeTitle = ResourceUtils.getString(R2.String.ApkFileSize);
        final String sizeLine = fileSizeTitle + sizeText;
        // Held by the closures so the verification callback can append to the same text and reset
        // the dialog content.
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(config.new_version_name)) {
            builder.append(ResourceUtils.getString(R2.String.NewVersionName) + config.new_version_name);
            builder.append("\r\n");
        }
        builder.append(sizeLine);
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append(config.content);
        if (force) {
            builder.append("\r\n");
            builder.append("\r\n");
            builder.append(ResourceUtils.getString(R2.String.ForeUpgradeTips));
        }
        final MessageDialog dialog = new MessageDialog(activity);
        // The "no longer prompt" checkbox appears only on automatic popups in mode n-1, and its
        // state is stored under the refuse key that checkUpgrade reads. A forced dialog gets no
        // checkbox and cannot be dismissed by touching outside it or pressing back.
        if (config.popup.equals("n-1") && !byUser) {
            dialog.setCheckBox(ResourceUtils.getString(R2.String.NoLongerPrompt),
                    false, new SmoothCheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean checked) {
                            PreferenceStore.putBoolean("KEY_HAS_REFUSE_"
                                    + config.checkid, checked);
                        }
                    });
        } else if (force) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setBackCancelable(false);
        }
        // In forced mode the left button is Quit, which dismisses the dialog and finishes the
        // activity that showed it; otherwise it is a plain cancel.
        dialog.setLeftButton(force ? ResourceUtils.getString(R2.String.Quit)
                : ResourceUtils.getString(R2.String.cancel), force ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
                AnalyticsUtils.reportClick("UpgradeForceCancel");
            }
        } : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalyticsUtils.reportClick("UpgradeCancel");
            }
        });
        dialog.setRightButton(ResourceUtils.getString(R2.String.ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.reportClick("UpgradeClick");
                        // The download is started before the dialog is dismissed; forced mode also
                        // finishes the activity.
                        startDownload(downloadUrl, finalMd5);
                        dialog.dismiss();
                        if (force) {
                            activity.finish();
                        }
                    }
                });
        dialog.setTitleText(config.title);
        dialog.setContent(builder.toString());
        dialog.setLeftAligned(true);
        dialog.show();
        // Marks this checkid as shown, which suppresses later automatic popups in mode "1".
        PreferenceStore.putBoolean("KEY_HAS_POPUP_" + config.checkid, true);
        AnalyticsUtils.reportClick(byUser ? "UpgradeDialogShowByUser" : "UpgradeDialogShow");
        // An existing APK is hashed on a background task while the dialog is already visible; the
        // dialog changes only if the hash matches finalMd5.
        if (file.exists()) {
            TaskScheduler.submit(new Task() {

                @Override
                public Object compute() {
                    boolean verified = StringUtils.verifyMd5(Md5Utils.md5File(file),
                            finalMd5);
                    if (verified) {
                        downloadVerified = true;
                        return Boolean.TRUE;
                    }
                    downloadVerified = false;
                    return Boolean.FALSE;
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    // On success, a downloaded note is appended to the text and the right button
                    // is replaced so it installs the cached file instead of downloading.
                    if (result != null && (Boolean) result) {
                        builder.append("\r\n");
                        builder.append("\r\n");
                        builder.append(ResourceUtils.getString(R2.String.UpgradeApkDownloaded));
                        dialog.setContent(builder.toString());
                        dialog.setRightButton(ResourceUtils.getString(R2.String.InstallNow),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Activity current = AppContext.getCurrentActivity();
                                        // With no current activity there is no Application to pass
                                        // to the installer, so it falls back to starting a
                                        // download.
                                        if (current == null) {
                                            startDownload(downloadUrl, finalMd5);
                                        } else {
                                            AnalyticsUtils.reportClick("UpgradeByDownloaded");
                                            ApkInstaller.installApk(current.getApplication(),
                                                    file);
                                        }
                                        if (force && current != null) {
                                            current.finish();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
    }

    private static void startDownload(String downloadUrl, String md5) {
        startDownloadService(downloadUrl, md5);
    }

    private static void startDownloadService(String downloadUrl, String md5) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        // UpgradeService receives the URL and the expected MD5 as the extras KEY_DOWNLOAD_URL and
        // KEY_DOWNLOAD_MD5; the MD5 may be null.
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("KEY_DOWNLOAD_URL", downloadUrl);
        intent.putExtra("KEY_DOWNLOAD_MD5", md5);
        context.startService(intent);
    }

    public static File getApkFile(String md5) {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        // Prefers the app's external cache directory and falls back to the shared external storage
        // root, returning null if neither exists. Example: md5 "abc" gives updabc.apk, and an
        // empty md5 gives upd.apk.
        File file = context.getExternalCacheDir();
        if (file == null) {
            file = Environment.getExternalStorageDirectory();
        }
        if (file == null) {
            return null;
        } else {
            String fileName;
            if (TextUtils.isEmpty(md5)) {
                fileName = "upd.apk";
            } else {
                fileName = "upd" + md5 + ".apk";
            }
            File apkFile = new File(file.getAbsolutePath(), fileName);
            return apkFile;
        }
    }
}
