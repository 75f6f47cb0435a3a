/*
 * Receives start intents and runs each album download on the executor of DownloadManager2. A timer
 * checks every 10 s, starting 10 s after creation, whether the manager has no active task and
 * AlbumDownloadTask.runningTasks is zero or less. When both hold, it cancels itself and stops the
 * service. onDestroy() also cancels the timer.
 */
package com.meltera.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.z28j.mango.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs album downloads and stops itself once no download is left.
 */
public class SQDownloadService extends Service {

    public static final String TAG = "SQDownloadService";
    private Timer timer = new Timer();
    /**
     * Each album takes the next id, which is also its notification id. Numbering restarts with
     * each new service instance.
     */
    private int nextTaskId = 14223;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ToastUtils.debugLog("DownloadService\u542f\u52a8", new Object[0]);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DownloadManager2 downloadManager2 = DownloadManager2.getInstance();
                if (!downloadManager2.hasActiveTask() && AlbumDownloadTask.runningTasks <= 0) {
                    timer.cancel();
                    ToastUtils.debugLog("\u6240\u6709\u4e0b\u8f7d\u4efb\u52a1\u5df2\u7ed3\u675f\uff0c\u5173\u95edService",
                            new Object[0]);
                    Intent intent = new Intent(SQDownloadService.this, SQDownloadService.class);
                    stopService(intent);
                }
            }
        }, 10000L, 10000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        timer.cancel();
        ToastUtils.debugLog("DownloadService\u7ed3\u675f", new Object[0]);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an empty or unknown action, is ignored. The result is always that of
        // Service.onStartCommand.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("START_DOWNLOAD_ALBUM")) {
                    startAlbumDownload(intent);
                } else if (action.equals("START_DOWNLOAD")) {
                    startSingleDownload(intent);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startSingleDownload(Intent intent) {

    }

    private void startAlbumDownload(Intent intent) {
        final String[] urlArray = intent.getStringArrayExtra("ALBUM_DATA");
        String albumName = intent.getStringExtra("ALBUM_NAME");
        String savePath = intent.getStringExtra("ALBUM_PATH");
        // An album without URLs is dropped before a task is built, so runningTasks is not raised
        // for it.
        if (urlArray != null && urlArray.length > 0) {
            AlbumDownloadTask downloadTask = new AlbumDownloadTask(albumName, urlArray, savePath, nextTaskId++);
            DownloadManager2.getInstance().executor.execute(downloadTask);
        }
    }
}
