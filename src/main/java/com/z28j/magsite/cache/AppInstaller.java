/*
 * Installs app packages, either downloaded from a package center or given as a local file.
 * Downloads go to a cache file named by the MD5 of the URL, and on completion they join the same
 * queue as local installs. A single worker thread runs the queued installs one after another. Each
 * install unpacks the zip into a temp dir, reads and validates manifest.json, and copies the files
 * to apps/xid/version. It then merges the app into the installed list kept as JSON in preferences
 * and registers it with AppLinkRouter. The installing and busy flags make an overlapping install
 * or save fail rather than wait.
 */
package com.z28j.magsite.cache;

import android.text.TextUtils;

import com.z28j.magsite.util.PageModelValidator;
import com.z28j.magsite.reactmodel.CenterIndexVersion;
import com.z28j.magsite.reactmodel.InstalledModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AppInstaller {

    /**
     * Root for installed apps: each app lives under appsDir/xid/version, and unpacked packages sit
     * under appsDir/tmp/md5 while they are checked.
     */
    public static final String appsDir = StorageUtils.getCacheDir() + File.separator
            + "apps";

    /**
     * Downloaded package files land here, named by the upper-case MD5 of their URL, so downloading
     * the same URL again reuses the same path.
     */
    private static final String cacheDir = appsDir + File.separator
            + "cache";

    /**
     * Set for the whole of install(); a second install() that finds it set fails at once with code
     * 1.
     */
    private boolean installing = false;

    private boolean downloading = false;

    /**
     * Guards saveInstalled(); install() also refuses to start while it is set.
     */
    private boolean busy = false;

    /**
     * Pending install tasks, drained one at a time by runNext(); it is only touched inside
     * synchronized methods.
     */
    private Queue<Runnable> taskQueue = new LinkedList<Runnable>();

    /**
     * True while a worker thread runs a queued task; it is cleared under the instance lock before
     * the next task is polled.
     */
    private boolean running = false;

    public static AppInstaller getInstance() {
        return InstallerHolder.instance;
    }

    /**
     * Example: xid "demo" at version 3 gives appsDir/demo/3, so each version gets its own
     * directory.
     */
    public String getInstallDir(MagSiteAppModel app) {
        return appsDir + File.separator + app.xid + File.separator + app.version;
    }

    /**
     * Stores the model as JSON under the preference key, then returns it as read back through
     * loadInstalled(), so the caller sees what was stored. It returns null if busy, if given null,
     * or if serialization yields null.
     */
    private InstalledModel saveInstalled(InstalledModel installedModel) {
        if (busy) {
            return null;
        }
        busy = true;
        if (installedModel == null) {
            busy = false;
            return null;
        }
        String json = JsonUtils.toJson(installedModel);

        if (json == null) {
            busy = false;
            return null;
        }

        PreferenceStore.putString("magsite_installed.json", json);
        InstalledModel model = loadInstalled();
        busy = false;
        return model;
    }

    /**
     * Adds the task and kicks the worker; if a task is already running, runNext() returns early
     * and this one waits its turn.
     */
    private synchronized void enqueue(Runnable runnable) {
        taskQueue.add(runnable);
        runNext();
    }

    /**
     * Runs on the worker thread. Each failure reports one code and returns false: 1 for busy
     * flags, a missing file or an empty MD5; 2 for extraction; 3 for the manifest; 4 for the copy
     * or the save; 6 for a downgrade. Success calls onInstalled() only after the list is saved.
     */
    private boolean install(File targetFile, final InstallCallback callback) {
        if (installing) {
            callback.onError(1);
            return false;
        }
        if (downloading) {
            callback.onError(1);
            return false;
        }
        if (busy) {
            callback.onError(1);
            return false;
        }
        installing = true;

        // A null file, a missing path and a directory all report code 1.
        if (targetFile == null || !targetFile.exists() || targetFile.isDirectory()) {
            callback.onError(1);
            installing = false;
            return false;
        }

        String md5 = Md5Utils.md5File(targetFile);
        if (TextUtils.isEmpty(md5)) {
            callback.onError(1);
            installing = false;
            return false;
        }

        // The package is unpacked into a temporary dir named by its MD5.
        File tmpDir = new File(
                appsDir + File.separator + "tmp" + File.separator + md5);
        // A dir left from an earlier unpack of the same bytes is removed, so extraction starts
        // empty.
        if (tmpDir.exists()) {
            FileUtils.delete(tmpDir);
        }
        if (!ZipUtils.extractZip(targetFile, tmpDir)) {
            callback.onError(2);
            installing = false;
            return false;
        }

        // The manifest at the package root supplies the xid and version that decide the install
        // dir.
        MagSiteAppModel appModel = JsonUtils
                .fromJsonFile(new File(tmpDir, "manifest.json"),
                        MagSiteAppModel.class);
        if (appModel == null
                || !PageModelValidator.isValidAppInDir(appModel, tmpDir.getAbsolutePath())) {
            callback.onError(3);
            installing = false;
            return false;
        }

        if (!FileUtils.copy(tmpDir, new File(getInstallDir(appModel)))) {
            callback.onError(4);
            installing = false;
            return false;
        }

        // Rebuild the installed list: the entry with the same xid is swapped for the new model,
        // all others are kept in order, and the new app is appended if nothing matched.
        InstalledModel model = loadInstalled();
        if (model == null) {
            model = new InstalledModel();
        }

        boolean replaced = false;
        ArrayList<MagSiteAppModel> list = new ArrayList<MagSiteAppModel>();
        if (model.installed != null) {
            for (MagSiteAppModel installedApp : model.installed) {
                if (StringUtils.isEqual(installedApp.xid, appModel.xid)) {
                    // An older version never replaces a newer installed one.
                    if (installedApp.version > appModel.version) {
                        callback.onError(6);
                        installing = false;
                        return false;
                    }
                    // Equal versions pass the check, so reinstalling the same version replaces its
                    // entry.
                    list.add(appModel);
                    replaced = true;
                } else {
                    list.add(installedApp);
                }
            }
        }

        if (!replaced) {
            list.add(appModel);
        }

        // The list is copied into a fresh array of the same size, e.g. two kept entries plus one
        // appended give length 3.
        model.installed = new MagSiteAppModel[list.size()];
        for (int i = 0; i < list.size(); i++) {
            model.installed[i] = list.get(i);
        }

        InstalledModel result = saveInstalled(model);
        if (result == null) {
            callback.onError(4);
            installing = false;
            return false;
        }

        // Cleanup and router registration happen only after the save succeeds, so the router only
        // learns of apps that are in the stored list.
        FileUtils.delete(targetFile);
        FileUtils.delete(tmpDir);
        AppLinkRouter.getInstance().register(appModel);
        installing = false;
        callback.onInstalled();
        return true;
    }

    /**
     * Starts at most one worker thread. When its task finishes, the thread clears running under
     * the lock and calls runNext() itself, so the queue drains serially.
     */
    private synchronized void runNext() {
        if (running) {
            return;
        }
        if (taskQueue.isEmpty()) {
            return;
        }
        final Runnable task = taskQueue.poll();
        if (task != null) {
            running = true;
            new Thread() {
                @Override
                public void run() {
                    task.run();
                    synchronized (AppInstaller.this) {
                        running = false;
                    }
                    runNext();
                }
            }.start();
        }
    }

    /**
     * Deletes any old file at the target path, then downloads asynchronously. Every listener
     * callback is dropped once the token is no longer alive. A failed download reports code 1; a
     * finished one goes through installLocal(), so the install still runs on the queue's worker
     * thread.
     */
    public void download(
            final CancelToken token,
            final String xid,
            final String center,
            final CenterIndexVersion ver,
            final InstallCallback callback) {
        final String url = CenterIndexLoader.getInstance().appPackageUrl(center, xid, ver.version);
        final File productFile = new File(cacheDir + File.separator + Md5Utils.md5UpperCase(url));
        FileUtils.delete(productFile);

        HttpUtil.downloadAsync(url, productFile, new HttpUtil.DownloadListener2() {
            @Override
            public void onError() {
                if (token != null && !CancelToken.isAlive(token)) {
                    return;
                }
                if (callback != null) {
                    callback.onError(1);
                }
            }

            @Override
            public void onProgress(long p, long total) {
                if (token != null && !CancelToken.isAlive(token)) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(p, total);
                }
            }

            @Override
            public void onComplete() {
                if (token != null && !CancelToken.isAlive(token)) {
                    return;
                }
                if (callback != null) {
                    callback.onStart();
                }
                installLocal(productFile, callback);
            }
        });
    }

    /**
     * Asks for a version newer than 0 across the given and default centers. The caller's listener
     * sees every event first, and the download starts for the found center unless the token died
     * in the meantime.
     */
    public void resolveAndDownload(
            final CancelToken token,
            final String xid,
            final List<String> icenters,
            final CenterIndexLoader.VersionListener listener,
            final InstallCallback callback) {
        CenterIndexLoader.getInstance()
                .resolveVersion(token, xid, 0L, icenters, new CenterIndexLoader.VersionListener() {
                    @Override
                    public void onError(int errcode) {
                        if (listener != null) {
                            listener.onError(errcode);
                        }
                    }

                    @Override
                    public void onVersionFound(String center, CenterIndexVersion ver) {
                        if (listener != null) {
                            listener.onVersionFound(center, ver);
                        }
                        if (token != null && !CancelToken.isAlive(token)) {
                            return;
                        }
                        download(token, xid, center, ver, callback);
                    }

                    @Override
                    public void onCenters(List<String> _centers, int index) {
                        if (listener != null) {
                            listener.onCenters(_centers, index);
                        }
                    }
                });
    }

    /**
     * A null callback is replaced by a no-op one, so install() can call it without checks.
     */
    public void installLocal(final File file, final InstallCallback callback) {
        final InstallCallback cb = callback != null ? callback : new InstallCallback() {
            @Override
            public void onError(int errcode) {
            }

            @Override
            public void onDownloaded() {
            }

            @Override
            public void onInstallStart() {
            }

            @Override
            public void onInstalled() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long p, long in) {
            }
        };
        // onInstallStart fires when the worker dequeues the task, not when it is queued.
        enqueue(new Runnable() {
            @Override
            public void run() {
                cb.onInstallStart();
                install(file, cb);
            }
        });
    }

    /**
     * Returns whatever JsonUtils.fromJson gives for the stored string; callers here treat the
     * result as possibly null.
     */
    public InstalledModel loadInstalled() {
        String content = PreferenceStore.getString("magsite_installed.json", null);
        return JsonUtils.fromJson(content, InstalledModel.class);
    }

    /**
     * Shared by the download and install paths; onProgress only comes from the download.
     */
    public interface InstallCallback {

        void onError(int errcode);

        void onDownloaded();

        void onInstallStart();

        void onInstalled();

        void onStart();

        void onProgress(long p, long in);
    }

    /**
     * The instance is created when getInstance() first touches this holder class.
     */
    private static class InstallerHolder {

        public static final AppInstaller instance = new AppInstaller();
    }
}
