/*
 * Downloads a list of image URLs one at a time into one folder and shows the progress in a single
 * notification keyed by the task id. The constructor fixes the save folder, builds an intent that
 * opens a file list of that folder, and raises the shared static runningTasks. run() lowers that
 * count on both of its exits, and SQDownloadService polls it to decide when to stop. Each download
 * runs synchronously inside run(), while every notification update is submitted through
 * TaskScheduler.
 */
package com.meltera.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.z28j.db.dao.DownloadFile;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.z28j.filebrowser.FileListFragment;
import com.z28j.mango.frame.PageNavigator;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.IntentUtils;
import com.z28j.mango.util.NotificationHelper;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.IOToast;

import java.io.File;

/**
 * Downloads all images of an album one after another and reports the progress in a notification.
 */
public class AlbumDownloadTask implements Runnable {

    /**
     * Shared by all instances. It is raised in each constructor and lowered on each exit of run().
     * SQDownloadService treats zero or below as no album work left.
     */
    public static int runningTasks = 0;
    private CancelToken downloadHelper = new CancelToken();

    private String savePath;
    private String albumName;
    private String[] urls;
    private int taskId;
    /**
     * Stays null when no activity is current at construction time. It is then passed as null to
     * every notification and to the toast's click.
     */
    private Intent resultIntent;

    public AlbumDownloadTask(String albumName, String[] urls, String savePath, int taskId) {
        this.albumName = albumName;
        this.urls = urls;
        this.savePath = savePath;
        this.taskId = taskId;

        // A null path falls back to the images folder, so savePath is non-null from here on.
        if (this.savePath == null) {
            this.savePath = StoragePaths.imagesPath;
        }

        Activity activity = AppContext.getCurrentActivity();
        if (activity != null) {
            Bundle params = new Bundle();
            params.putString("path", this.savePath);
            params.putInt("sortType", 1);
            params.putString("title", ResourceUtils.getString2(R.string.t7));
            params.putBoolean("doNotShowNewFolderButton", true);
            resultIntent = PageNavigator.buildPageIntent(activity, HomeActivity.class, FileListFragment.class, params);
        }
        runningTasks++;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * An album name that is null or empty is shown as Image in the notifications.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(albumName)) {
            return "Image";
        }

        return albumName;
    }

    @Override
    public void run() {
        // With nothing to download, the count is released at once and no notification is shown.
        if (urls == null || urls.length == 0) {
            runningTasks--;
            return;
        }

        final int total = urls.length;
        // The first notification shows 0 of total before any URL is fetched.
        TaskScheduler.submitValue(null, new ValueTask(null) {
            @Override
            public void onResult(Object value) {
                super.onResult(value);

                NotificationHelper.showNotification(getTaskId(), R.drawable.bq,
                        ResourceUtils.getString2(R.string.cj) + " " + getDisplayName(),
                        ResourceUtils.getString2(R.string.b7) + " : 0 / " + total,
                        ResourceUtils.getString2(R.string.cj), resultIntent);
            }
        });

        int doneOk = 0;
        int doneFail = 0;
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            File saveDir;
            // Recomputed on each pass. When the album has a name, images go into a subfolder of
            // that name under the save path.
            String dirPath = savePath;
            if (dirPath == null) {
                dirPath = StoragePaths.imagesPath;
            }
            if (!TextUtils.isEmpty(albumName)) {
                dirPath = dirPath + File.separator + albumName;
            }

            DownloadFile entity = new DownloadFile();
            entity.setUrl(url);
            DownloadInfo downloadInfo = new DownloadInfo(entity);
            downloadInfo.setSaveDir(new File(dirPath));

            // Runs the download synchronously, so URLs are handled strictly one after another. The
            // finished flag decides which counter grows.
            DownloadTask task = new DownloadTask(downloadInfo);
            task.run();
            if (task.finished) {
                doneOk++;
            } else {
                doneFail++;
            }

            // The local file of this download is handed to the media scan in the update below.
            saveDir = downloadInfo.getLocalFile();

            // Final copies are captured by the anonymous ValueTask and freeze this pass's counts.
            // For example, after the third of five URLs the text reads 3 / 5, whether each
            // download succeeded or failed.
            final int doneOkFinal = doneOk;
            final int doneFailFinal = doneFail;
            final File saveDirFinal = saveDir;
            TaskScheduler.submitValue(null, new ValueTask(null) {
                @Override
                public void onResult(Object value) {
                    super.onResult(value);

                    IntentUtils.scanMediaFile(saveDirFinal);
                    NotificationHelper.showNotification(getTaskId(), R.drawable.bq,
                            ResourceUtils.getString2(R.string.cj) + " \u300a" + getDisplayName() + "\u300b",
                            ResourceUtils.getString2(R.string.b7) + " : " + (doneOkFinal + doneFailFinal) + " / " + total,
                            null, resultIntent);
                }
            });
        }

        // Released as soon as the loop ends, before the closing notification is submitted.
        runningTasks--;

        TaskScheduler.submitValue(null, new ValueTask(null) {
            @Override
            public void onResult(Object value) {
                super.onResult(value);

                // The closing notification reports total rather than doneOk, and it is cancelled
                // 3000 ms later.
                NotificationHelper.showNotification(getTaskId(), R.drawable.bq,
                        ResourceUtils.getString2(R.string.b4) + " " + getDisplayName(),
                        ResourceUtils.getString2(R.string.gg) + " : " + total + " " + ResourceUtils.getString2(R.string.qk),
                        ResourceUtils.getString2(R.string.b4), resultIntent);
                NotificationHelper.cancelNotificationDelayed(getTaskId(), 3000L);
            }
        });

        // Clicking the toast opens the file list intent built in the constructor.
        ToastUtils.showIOToast(new IOToast.Message(ResourceUtils.getString2(R.string.jp), ResourceUtils
                .getString2(R.string.ir), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.startActivitySafely(resultIntent);
            }
        }));
    }
}
