/*
 * Downloads an upgrade apk into the file UpgradeManager picks for the given MD5, shows progress in
 * one notification and hands the finished file to the installer. onStart reads the URL and MD5
 * extras and calls startDownload. The static downloading flag turns later requests into no-ops
 * until the current one completes or fails. An existing file whose MD5 matches skips the download,
 * while a downloaded file whose MD5 differs is deleted and treated as an error. Install requests
 * go through messageHandler as message 634 carrying the file path.
 */
package com.z28j.mango.upgrade;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.z28j.mango.R;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.util.ApkInstaller;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.NotificationHelper;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;

import java.io.File;

public class UpgradeService extends IntentService {
    /**
     * One id for every notify call, so each update replaces the same notification instead of
     * adding another.
     */
    private static int notificationId = 18765;

    /**
     * Static, so it is shared across service instances in the process; set before a download
     * starts and cleared in onError and onComplete.
     */
    public static boolean downloading;
    /**
     * Byte count at the last progress update, used to throttle notification updates.
     */
    private long lastReportedBytes = 0l;

    /**
     * Created without a looper argument, so it runs on the thread that creates the service;
     * message 634 installs the file at the path in obj only if that file exists.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 634) {
                File downloadFile = new File(msg.obj.toString());
                if (downloadFile.exists()) {
                    ApkInstaller.installApk(getApplication(), downloadFile);
                }
            }

        }
    };

    public UpgradeService() {
        super("UpgradeService");
    }

    /**
     * Creates an IntentService. Invoked by your subclass' constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UpgradeService(String name) {
        super(name);
    }

    public void startDownload(String downloadURL, final String md5) {
        if (downloading) {
            return;
        }

        final File file = UpgradeManager.getApkFile(md5);
        if (file == null) {
            return;
        }

        // With an expected MD5, an existing file is reused when its hash matches ignoring case,
        // otherwise deleted before downloading.
        if (!TextUtils.isEmpty(md5) && file.exists()) {
            String existingMD5 = Md5Utils.md5File(file);
            if (!TextUtils.isEmpty(existingMD5) && existingMD5.toUpperCase().equals(md5.toUpperCase())) {
                messageHandler.sendMessage(messageHandler.obtainMessage(634,
                        file.getAbsolutePath()));
                return;
            }
            file.delete();
        }

        ToastUtils.showShortToast(getString(R.string.UpgradeDownloading));
        // Set only after the early exits, so a rejected start or an install of an existing file
        // never leaves the flag set.
        downloading = true;

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder =
                NotificationHelper.createNotification(
                        R.drawable.icon_upgrade,
                        String.format(getString(R.string.UpgradeNotifyTitle), AppContext.getAppChannel()),
                        getString(R.string.UpgradeDownloading),
                        getString(R.string.UpgradeStarted), new Intent());
        // The helper may return null, in which case the download runs without a notification.
        if (builder != null) {
            builder.setProgress(100, 0, false);
            builder.setContentInfo("0%");
            builder.setContentText(getString(R.string.UpgradeDownloading));
            notificationManager.notify(notificationId, builder.build());
        }
        lastReportedBytes = 0l;

        HttpUtil.downloadAsync(downloadURL, file, new HttpUtil.DownloadListener2() {

            @Override
            public void onError() {
                if (builder != null) {
                    builder.setContentText(getString(R.string.UpgradeFailed));
                }
                // On failure, tapping the notification opens the app's store page through a market
                // URI.
                String url = "market://details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                PendingIntent pendingIntent = PendingIntent.getActivity(UpgradeService.this, 1, i,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (builder != null) {
                    builder.setContentIntent(pendingIntent);
                }
                if (builder != null) {
                    notificationManager.notify(notificationId, builder.build());
                }
                downloading = false;
            }

            @Override
            public void onProgress(long totalSize, long currentSize) {
                // Updates only after at least 100 KiB more have arrived since the last report;
                // e.g. the first update comes at 102400 bytes or later, and 512000 of 2048000
                // bytes shows 25%.
                if (currentSize - lastReportedBytes >= 100 * 1024) {
                    int progress = (int) (((float) currentSize / (float) totalSize) * 100);
                    if (builder != null) {
                        builder.setProgress(100, progress, false);
                        builder.setContentInfo(progress + "%");
                        builder.setContentText(getString(R.string.UpgradeDownloading));
                        notificationManager.notify(notificationId, builder.build());
                    }
                    lastReportedBytes = currentSize;
                }
            }

            @Override
            public void onComplete() {
                // When an MD5 was given, a missing file or a differing hash deletes the file and
                // takes the error path, which also clears downloading.
                if (!TextUtils.isEmpty(md5)) {
                    String downloadedMD5 = file.exists() ? Md5Utils.md5File(file) : null;
                    if (TextUtils.isEmpty(downloadedMD5)
                            || !downloadedMD5.toUpperCase().equals(md5.toUpperCase())) {
                        file.delete();
                        onError();
                        return;
                    }
                }
                if (builder != null) {
                    builder.setProgress(100, 100, true);
                    builder.setContentInfo("100%");
                    builder.setContentText(getString(R.string.UpgradeDownloaded));

                    if (file.exists()) {
                        // tapping the notification opens the installer for the downloaded apk
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Read permission on the file Uri lets the installer open the apk.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri data = UrlUtils.getFileUri(file);
                        String type = "application/vnd.android.package-archive";
                        intent.setDataAndType(data, type);

                        PendingIntent pdIntent =
                                PendingIntent.getActivity(UpgradeService.this, 1, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentIntent(pdIntent);
                    }

                    notificationManager.notify(notificationId, builder.build());
                }

                // The install also starts at once, not only from a notification tap.
                messageHandler.sendMessage(messageHandler.obtainMessage(634,
                        file.getAbsolutePath()));
                downloading = false;
            }
        });
    }

    /**
     * Left empty because downloads are started from onStart, which runs on the main thread before
     * IntentService queues the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        String url = intent.getStringExtra("KEY_DOWNLOAD_URL");
        String md5 = intent.getStringExtra("KEY_DOWNLOAD_MD5");
        // A missing or empty URL starts nothing; a null MD5 skips both hash checks.
        if (!TextUtils.isEmpty(url)) {
            startDownload(url, md5);
        }
    }
}
