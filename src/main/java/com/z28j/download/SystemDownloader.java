package com.z28j.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.garralia.feel.R;
import com.z28j.mango.util.ApkInstaller;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.setting.BrowserSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SystemDownloader {

    /**
     * Holder idiom: the JVM loads this class, and so builds the single instance, on the first
     * getInstance call only, and class initialization makes that construction happen once even
     * across threads.
     */
    private static class InstanceHolder {
        public static final SystemDownloader INSTANCE = new SystemDownloader();
    }

    /**
     * uri is set at enqueue time, fileName only when the caller supplied one, and localUri only
     * later by queryTask from the system cursor.
     */
    private static class DownloadTask {
        public String uri;
        public String localUri;
        public long downloadId;
        public String fileName;

        public DownloadTask() {
        }

        public DownloadTask(long downloadId) {
            this.downloadId = downloadId;
        }
    }

    private DownloadManager downloadManager;
    private IntentFilter completionFilter;
    /**
     * Written by enqueue and read by the completion receiver; entries are never removed in this
     * class.
     */
    private Map<Long, DownloadTask> tasks = new HashMap<>();

    public static SystemDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * If there is no application context or no download service, it returns early and leaves
     * downloadManager null, which enqueue checks and reports as a failure toast.
     */
    public SystemDownloader() {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        completionFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the id extra yields -1, which fails the containsKey check
                // below unless -1 was stored as a key.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (!tasks.containsKey(downloadId)) {
                    return;
                }
                DownloadTask task = queryTask(downloadId);
                ToastUtils.showShortResToast(R.string.b4);
                String fileName = task.fileName;
                String uri = task.uri;
                // Only downloads enqueued with an explicit file name can reach the install step;
                // for the others fileName stays null.
                if (fileName == null || !fileName.endsWith(".apk")) {
                    return;
                }
                // 已下载的 apk：按设置自动安装
                String path = task.localUri;
                if (BrowserSettings.isInstallApkAutomatically()
                        && path != null && path.startsWith("file://")) {
                    LogUtils.info("SystemDownloader", path);
                    String p2 = path.substring("file://".length());
                    if (!TextUtils.isEmpty(p2)) {
                        ApkInstaller.installApk(new File(p2));
                        ToastUtils.showShortToast("自动安装");
                    }
                }
            }
        }, completionFilter);
    }

    /**
     * Reuses the tracked task or makes a bare one for an unknown id, then fills only empty fields
     * from the first cursor row, so a uri stored at enqueue wins over the cursor's. If no row
     * matches, the task is returned unchanged.
     */
    public DownloadTask queryTask(long downloadId) {
        DownloadTask task = tasks.get(downloadId);
        if (task == null) {
            task = new DownloadTask(downloadId);
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            if (TextUtils.isEmpty(task.localUri)) {
                task.localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            if (TextUtils.isEmpty(task.uri)) {
                task.uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            }
        }
        cursor.close();
        return task;
    }

    public boolean enqueue(String url, String mimeType, String fileName,
                           String cookie, String referer) {
        if (downloadManager == null) {
            ToastUtils.showShortResToast(R.string.g5);
            return false;
        }
        try {
            DownloadTask task = new DownloadTask();
            task.uri = url;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            boolean left = AppContext.getContext() != null;
            // Without a file name no destination is set, so DownloadManager uses its default
            // location; if setting the public Downloads destination throws, the error is only
            // logged and the download still goes ahead.
            if (left & !TextUtils.isEmpty(fileName)) { // 设置文件名
                task.fileName = fileName;
                try {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                } catch (Throwable t) {
                    LogUtils.logException(t);
                }
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // 表示下载进行中和下载完成的通知栏是否显示。默认情况下只显示下载中通知。如果要显示下载完成的通知，则要先设置下载完成状态的显示
            if (!TextUtils.isEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            if (!TextUtils.isEmpty(cookie)) {
                request.addRequestHeader("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(referer)) {
                request.addRequestHeader("Referer", referer);
            }

            // The id is stored before the success toast, so the receiver can match it; any
            // Throwable in this block instead gives the failure toast and false.
            task.downloadId = downloadManager.enqueue(request);
            tasks.put(task.downloadId, task);
            ToastUtils.showShortResToast(R.string.g7);
            return true;
        } catch (Throwable t) {
            LogUtils.logException(t);
            ToastUtils.showShortResToast(R.string.g5);
            return false;
        }
    }

}
