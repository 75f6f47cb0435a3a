/*
 * Runs the built-in downloader. A lazily created singleton keeps an in-memory task list, newest
 * first, loaded from DownloadFile rows, and writes task changes back to those rows. Web view
 * downloads enter through startDownload, which either passes the URL to a selected external
 * downloader or shows DownloadDialog. addTask stores a new row and calls restartTask, which runs a
 * DownloadTask on a three-thread executor with this object as its listener, while the running set
 * allows only one transfer per task at a time. Each transfer callback saves the row and updates
 * the progress notification where that applies, then goes on to the listener set by setListener.
 */
package com.meltera.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.z28j.common.DatabaseManager;
import com.z28j.common.DownloaderManager;
import com.z28j.db.dao.DownloadFile;
import com.z28j.db.dao.DownloadFileDao;
import com.z28j.filebrowser.FileListFragment;
import com.z28j.gson.model.GreenDownload;
import com.z28j.mango.frame.FragmentStateListener;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.frame.PageNavigator;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.IntentUtils;
import com.z28j.mango.util.NotificationHelper;
import com.z28j.mango.util.StorageUtils;
import com.z28j.setting.BrowserSettings;

import org.apache.commons.httpclient.Header;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * The built-in downloader: keeps every task as a DownloadFile row, runs the transfers
 * (DownloadTask) and the header probes (DownloadTask2) on its executor, and hands the transfer
 * callbacks on to the one listener set by the downloads page.
 */
public class DownloadManager2 implements DownloadListener2 {

    /**
     * Created by getInstance under the class lock, so concurrent first calls share one instance.
     */
    private static DownloadManager2 instance;

    /**
     * Shared by transfers and header probes: at most three run at once and the rest wait in the
     * pool's queue.
     */
    public Executor executor = Executors.newFixedThreadPool(3);

    /**
     * Null until the first getTasks call. Because it is a CopyOnWriteArrayList, the list can be
     * iterated while tasks are added or removed.
     */
    private List<DownloadInfo> tasks;
    /**
     * Holds the tasks that are queued or transferring: restartTask adds a task and the worker's
     * finally block removes it.
     */
    private Set<DownloadInfo> running = ConcurrentHashMap.newKeySet();
    /**
     * Only one listener is kept, and a later setListener replaces it; while it is null, callbacks
     * only update rows and notifications.
     */
    private DownloadListener2 listener;
    /**
     * Cached after the first successful read; a null read is tried again on the next call.
     */
    private GreenDownload greenConfig;

    public interface DownloadCallback {
        void onAdded(DownloadInfo task);

        void onExisting(List<DownloadFile> list);

        void onFailed();
    }

    public interface PathChooseCallback {
        void onAccept();

        void onCancel();
    }

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /**
     * Entry of the WebView's download listener. The name comes from Content-Disposition, else
     * from the URL and MIME type; the dialog gets the MIME type as its second argument.
     */
    public static void startDownload(String url, String userAgent, String contentDisposition, String mimetype,
                                     long contentLength, String cookie, String pageUrl) {
        // Any selected key other than DEFAULT or SYSTEM that has a config gets only the URL; the
        // name, cookie, user agent and other arguments are not passed on.
        String key = DownloaderManager.getSelectedDownloader();
        if (!"DEFAULT".equals(key) && !"SYSTEM".equals(key) && DownloaderManager.findDownloaderConfig(key) != null) {
            DownloaderManager.startDownload(url);
            return;
        }
        // An empty disposition becomes a null header, so the name is taken from the URL and MIME
        // type.
        Header disposition = TextUtils.isEmpty(contentDisposition) ? null : new Header("Content-Disposition", contentDisposition);
        String fileName = DownloadTask2.fileNameFromDisposition(disposition, url, mimetype);
        Activity activity = AppContext.getCurrentActivity();
        // With no foreground activity the request is dropped without notice.
        if (activity == null) {
            return;
        }
        new DownloadDialog(activity, url, mimetype, contentLength, fileName, cookie, pageUrl, userAgent, false).show();
    }

    /**
     * Green URLs (online config root/month_update/green_download) skip the dialog: listed URLs,
     * URLs matching a pattern, and URLs on a listed host.
     */
    public boolean isGreenUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A missing config makes every URL non-green.
        if (greenConfig == null) {
            greenConfig = I18nUtils.getObject("root/month_update/green_download", GreenDownload.class);
            if (greenConfig == null) {
                return false;
            }
        }
        if (greenConfig.green_url != null) {
            for (String green : greenConfig.green_url) {
                if (url.equals(green)) {
                    return true;
                }
            }
        }
        if (greenConfig.green_match != null) {
            for (String pattern : greenConfig.green_match) {
                try {
                    if (Pattern.compile(pattern).matcher(url).find()) {
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        if (greenConfig.green_host != null) {
            // Hosts are compared without regard to case; a URL without a host matches no entry.
            String host = Uri.parse(url).getHost();
            for (String green : greenConfig.green_host) {
                if (host != null && host.equalsIgnoreCase(green)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addUrlTask(String url, boolean stopped, DownloadCallback callback) {
        // The new row has no id and no name, size 0 and the current time; the name is worked out
        // later by the transfer.
        DownloadFile entity = new DownloadFile(null, null, url, 0L, System.currentTimeMillis(), null);
        DownloadInfo info = new DownloadInfo(entity);
        // Green URLs are saved into the cache directory instead of the download location.
        if (isGreenUrl(url)) {
            info.setSaveDir(new File(StorageUtils.getCacheDir()));
        }
        // stopped is only carried on the info; addTask still calls restartTask without checking
        // it.
        info.stopped = stopped;
        addTask(info, callback);
    }

    /**
     * A URL that already has a row is not added again. Otherwise the row is stored and the
     * transfer starts.
     */
    public void addTask(DownloadInfo info, DownloadCallback callback) {
        // The list is loaded before the insert. If it were loaded after, the new row would come
        // back from the query and list.add would then put the task in twice.
        List<DownloadInfo> list = getTasks();
        try {
            DownloadFileDao dao = DatabaseManager.getMainSession().getDownloadFileDao();
            // Duplicates are found by exact URL string; existing rows go to onExisting, and
            // nothing is stored or started.
            List<DownloadFile> existing = dao.queryBuilder()
                    .where(DownloadFileDao.Properties.Url.eq(info.getUrl())).list();
            if (existing != null && !existing.isEmpty()) {
                if (callback != null) {
                    callback.onExisting(existing);
                }
                return;
            }
            // The insert time is stamped here so the newest-first order matches a later reload
            // ordered by time.
            info.getDownload().setTime(System.currentTimeMillis());
            dao.insert(info.getDownload());
        } catch (Throwable t) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        // Index 0 keeps the list newest first, the same order getTasks loads.
        list.add(0, info);
        if (callback != null) {
            callback.onAdded(info);
        }
        // The callback hears onAdded before the transfer is scheduled.
        restartTask(info);
    }

    /**
     * Probes the URL's headers (size, type, name) without storing a task.
     */
    public void startRawDownload(String url, String mime, String referer, String userAgent, DownloadObserver observer) {
        // This task is never stored, added to the list or tracked in running; only the observer
        // hears its results.
        DownloadFile entity = new DownloadFile(null, null, url, 0L, System.currentTimeMillis(), mime);
        entity.setReferer(referer);
        entity.setUserAgent(userAgent);
        DownloadInfo info = new DownloadInfo(entity);
        if (isGreenUrl(url)) {
            info.setSaveDir(new File(StorageUtils.getCacheDir()));
        }
        DownloadTask2 task = new DownloadTask2(info);
        task.setListener(observer);
        executor.execute(task);
    }

    /**
     * Opens the folder picker; the folder confirmed there becomes the download location.
     */
    public void chooseStoragePath(final PathChooseCallback callback) {
        // With no current page the callback is cancelled at once.
        PageFragment current = AppContext.getCurrentFrame();
        if (current == null) {
            callback.onCancel();
            return;
        }
        FileListFragment page = new FileListFragment();
        page.setTitleResId(R.string.b6);
        page.setViewMode(2);
        page.loadDirectory(StoragePaths.getStorageDir());
        page.setStateListener(new FragmentStateListener() {
            @Override
            public void saveState(int key, Object value) {
            }

            @Override
            public void restoreState(int key, Object value) {
                // Only key 1 with a non-null File counts as a choice, and anything else cancels.
                // The storage dir is resolved again before onAccept, so the callback sees the new
                // location.
                if (key == 1 && value != null) {
                    BrowserSettings.setDownloadLocation(((File) value).getAbsolutePath());
                    StoragePaths.resolveStorageDir();
                    callback.onAccept();
                } else {
                    callback.onCancel();
                }
            }
        });
        current.pushPage(page);
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Newest first; read from the database on first use.
     */
    public synchronized List<DownloadInfo> getTasks() {
        // Synchronized so that concurrent first calls cannot build two lists. A database failure
        // leaves an empty list, and the load is not tried again.
        if (tasks == null) {
            tasks = new CopyOnWriteArrayList<DownloadInfo>();
            try {
                List<DownloadFile> rows = DatabaseManager.getMainSession().getDownloadFileDao().queryBuilder()
                        .orderDesc(DownloadFileDao.Properties.Time).list();
                for (DownloadFile row : rows) {
                    tasks.add(new DownloadInfo(row));
                }
            } catch (Throwable ignored) {
            }
        }
        return tasks;
    }

    /**
     * Drops the row; a running transfer ends after its current read.
     */
    public void removeTask(DownloadInfo task) {
        // Database errors are ignored, so the row can outlive the entry removed from the list.
        getTasks().remove(task);
        task.reset();
        try {
            DatabaseManager.getMainSession().getDownloadFileDao().delete(task.getDownload());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Starts (or resumes from the bytes on disk) the transfer unless it is already running.
     */
    public void restartTask(final DownloadInfo task) {
        // add returns false when the task is already queued or running, so a repeat call does
        // nothing.
        if (!running.add(task)) {
            return;
        }
        // The service is started each time a transfer is scheduled.
        IntentUtils.startServiceSafely(new Intent(AppContext.getContext(), SQDownloadService.class));
        final DownloadTask downloadTask = new DownloadTask(task);
        downloadTask.setListener(this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finally block removes the task even if run throws, so the task can be
                    // started again.
                    downloadTask.run();
                } finally {
                    running.remove(task);
                }
            }
        });
    }

    /**
     * Also true while a task is still waiting in the queue for a thread.
     */
    public boolean hasActiveTask() {
        return !running.isEmpty();
    }

    private void saveTask(DownloadInfo task) {
        try {
            // Only tasks still in the list are written, so callbacks from a task removed during
            // its transfer do not update its deleted row.
            if (getTasks().contains(task)) {
                DatabaseManager.getMainSession().getDownloadFileDao().update(task.getDownload());
            }
        } catch (Throwable ignored) {
        }
    }

    private void showProgress(DownloadInfo task, int progress) {
        // Tapping the notification opens DownloaderFragment inside HomeActivity.
        Intent intent = PageNavigator.buildPageIntent(AppContext.getContext(), HomeActivity.class, DownloaderFragment.class, null);
        // The task id is cast to int for the notification id, so each task updates its own
        // notification; task 5, for example, always uses notification 5.
        NotificationHelper.showProgressNotification((int) task.getId(), task.getFileName(), task.getProgressText(),
                task.getFileName(), progress, task.getProgressText(), intent);
    }

    @Override
    public void onStart(DownloadInfo task) {
        saveTask(task);
        if (listener != null) {
            listener.onStart(task);
        }
    }

    @Override
    public void onStatusChanged(DownloadInfo task, int status) {
        saveTask(task);
        if (listener != null) {
            listener.onStatusChanged(task, status);
        }
    }

    @Override
    public void onProgress(DownloadInfo task, long downloadSize) {
        // Clamped to 1..99, so 0 shows as 1 and 100 as 99; only onResume2 shows 100. Progress
        // updates do not save the row.
        showProgress(task, Math.min(99, Math.max(1, task.getProgress())));
        if (listener != null) {
            listener.onProgress(task, downloadSize);
        }
    }

    @Override
    public void onPause2(DownloadInfo task) {
        saveTask(task);
        // onPause2 saves the row and shows the notification at 0.
        showProgress(task, 0);
        if (listener != null) {
            listener.onPause2(task);
        }
    }

    @Override
    public void onResume2(DownloadInfo task) {
        saveTask(task);
        showProgress(task, 100);
        // onResume2 shows the notification at 100 and also hands the local file to the media
        // scanner.
        IntentUtils.scanMediaFile(task.getLocalFile());
        if (listener != null) {
            listener.onResume2(task);
        }
    }

    @Override
    public void onComplete(DownloadInfo task) {
        // onComplete only saves the row and forwards the call; it does not touch the notification.
        saveTask(task);
        if (listener != null) {
            listener.onComplete(task);
        }
    }
}
