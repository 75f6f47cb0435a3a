/*
 * Tests run downloads against files served under stubs/www/files.example through Browser.start(),
 * the DownloadManager2 instance, the download service and the downloads page. Transfers finish in
 * the background, so most tests poll with Browser.waitUntil until no task is active or a UI
 * condition holds. Only then do they compare saved bytes with served(), check DownloadFileDao
 * rows, notifications or the list adapter. A few tests call the static helpers of DownloadTask2
 * and DownloadTask directly, and tests that move the download location put it back through
 * setDownloadLocation(null) and resolveStorageDir.
 */
package com.meltera.downloader;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.garralia.feel.R;
import com.meltera.downloader.listview.DownloaderListView;
import com.garralia.feel.StoragePaths;
import com.z28j.common.DatabaseManager;
import com.z28j.db.dao.DownloadFile;
import com.z28j.db.dao.DownloadFileDao;
import com.z28j.common.DownloaderManager;
import com.z28j.mango.listview.ListItem;
import com.z28j.photobrowser.ImageBrowserFragment;
import com.z28j.feel.webapp.Browser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.apache.commons.httpclient.Header;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Served as /dl/report.txt; several tests reuse it, some with a query added to make a separate
     * task.
     */
    private static final String FILE_URL = "http://files.example/dl/report.txt";

    private static byte[] served(String path) throws Exception {
        // The path is resolved against the working directory: "/album/1.png" reads
        // stubs/www/files.example/album/1.png, the same bytes the server sends.
        return Files.readAllBytes(new File("stubs/www/files.example" + path).toPath());
    }

    /** Waits until no task runs, then opens the downloads page and returns its list. */
    private static DownloaderListView downloadsPageWhenDone(Browser b) throws Exception {
        // Waiting first means the page is built after every task has ended, so finished rows are
        // what it lists.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !DownloadManager2.getInstance().hasActiveTask();
            }
        });
        DownloaderFragment page = new DownloaderFragment();
        b.activity.pushPage(page);
        // Idling lets the pushed page create its views before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return page.findViewById(R.id.b8);
    }

    @Test
    public void pageDownloadIsConfirmedAndSavedInTheDownloadFolder() throws Exception {
        Browser b = Browser.start();
        final com.app.feel.webview.WebViewController tab = b.home.getWebBrowser().getWebViewContext();
        b.home.getWebBrowser().loadUrl("http://files.example/book/index.html");
        // The WebView is created later than loadUrl returns, so its download listener is read only
        // once it exists.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.getCurrentWebView2() != null;
            }
        });
        // the page's link answers with a download: the WebView hands it to its download listener
        shadowOf(tab.getCurrentWebView2()).getDownloadListener().onDownloadStart(FILE_URL, null,
                "attachment; filename=\"report.txt\"", "text/plain", 7500);
        // No idle happens between the call and this read, so onDownloadStart itself must show the
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        android.widget.EditText name = dialog.findViewById(R.id.ag);
        // The name is taken from the quoted filename of the Content-Disposition value.
        assertEquals("report.txt", name.getText().toString());
        // an empty, an invalid and an existing name keep the dialog open
        StoragePaths.getStorageDir().mkdirs();
        // Creating the file makes "taken.txt", the third refused name, collide with an existing
        // file.
        new File(StoragePaths.getStorageDir(), "taken.txt").createNewFile();
        for (String refused : new String[]{"", "a/b:c?.txt", "taken.txt"}) {
            name.setText(refused);
            dialog.findViewById(R.id.ad).performClick();
            assertTrue(dialog.isShowing());
        }
        name.setText("report.txt");
        dialog.findViewById(R.id.ad).performClick();

        final File target = new File(StoragePaths.getStorageDir(), "report.txt");
        final android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // A one-element array lets the anonymous Callable set a flag; once set it stays true even
        // if later notifications change.
        final boolean[] finishedShown = {false};
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
                    // A notification counts as done only at progress 100 and with the file name as
                    // its title.
                    if (n.extras.getInt(android.app.Notification.EXTRA_PROGRESS) == 100
                            && "report.txt".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
                        finishedShown[0] = true;
                    }
                }
                return finishedShown[0] && target.isFile() && !DownloadManager2.getInstance().hasActiveTask();
            }
        });
        // The saved file must match the served bytes exactly.
        assertArrayEquals(served("/dl/report.txt"), Files.readAllBytes(target.toPath()));
        List<DownloadFile> rows = DatabaseManager.getMainSession().getDownloadFileDao().queryBuilder()
                .where(DownloadFileDao.Properties.Url.eq(FILE_URL)).list();
        // One database row per URL, holding the absolute target path.
        assertEquals(1, rows.size());
        assertEquals(target.getAbsolutePath(), rows.get(0).getFile());
        // The stored total is the 7500 passed to onDownloadStart, not the length of the served
        // file.
        assertEquals(7500L, (long) rows.get(0).getTotal_size());
        // Reads the first task in the manager's list, which must be finished.
        assertFalse(DownloadManager2.getInstance().getTasks().get(0).isUnfinished());
    }

    @Test
    public void albumDownloadSavesEveryImageInTheAlbumFolder() throws Exception {
        Browser.start();
        // The album folder is ALBUM_NAME created under ALBUM_PATH.
        File albumDir = new File(StoragePaths.getImagesDir(), "Trip");
        Intent intent = new Intent("START_DOWNLOAD_ALBUM");
        intent.putExtra("ALBUM_DATA", new String[]{"http://files.example/album/1.png",
                "http://files.example/album/2.png"});
        intent.putExtra("ALBUM_NAME", "Trip");
        intent.putExtra("ALBUM_PATH", StoragePaths.getImagesDir().getAbsolutePath());
        // The service is created and given the start command directly, with flags 0 and start id
        // 1.
        Robolectric.buildService(SQDownloadService.class, intent).create().startCommand(0, 1);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The album task keeps a static count of running tasks; zero means both images are
                // written.
                return AlbumDownloadTask.runningTasks == 0;
            }
        });
        assertArrayEquals(served("/album/1.png"), Files.readAllBytes(new File(albumDir, "1.png").toPath()));
        assertArrayEquals(served("/album/2.png"), Files.readAllBytes(new File(albumDir, "2.png").toPath()));
        // Runs main-looper work the finished tasks posted, so none of it is left over.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsPageListsTasksAndOpensAFinishedImage() throws Exception {
        final Browser b = Browser.start();
        final String url = "http://files.example/album/3.png";
        DownloadManager2.getInstance().addUrlTask(url, false, null);
        DownloaderListView list = downloadsPageWhenDone(b);
        // Stays -1 if no row has the URL; a finished row has null data and the file name as title.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = list.getAdapter().getModelAt(i);
            if (url.equals(((DownloadInfo) item.extra).getUrl())) {
                row = i;
                assertEquals("3.png", item.title.text.toString());
                assertEquals(null, item.data);
            }
        }
        // Tapping the finished image opens the image browser page.
        list.performItemClick(null, row, 0);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return b.activity.getTopPage() instanceof ImageBrowserFragment;
            }
        });
    }

    @Test
    public void systemDownloaderChoiceHandsThePageDownloadToAndroid() throws Exception {
        Browser.start();
        // The finally block restores "DEFAULT", so other tests keep the built-in downloader even
        // when this one fails.
        DownloaderManager.setSelectedDownloader("SYSTEM");
        try {
            // The last argument is the page URL, which comes back below as the Referer header.
            DownloadManager2.startDownload(FILE_URL, null, null, "text/plain", 7500, "k=v", "http://files.example/page");
            // The same view the first test clicks to accept a name hands the request over here.
            ShadowDialog.getLatestDialog().findViewById(R.id.ad).performClick();
        } finally {
            DownloaderManager.setSelectedDownloader("DEFAULT");
        }
        android.app.DownloadManager dm = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        android.app.DownloadManager.Request last = null;
        // Request ids 0 to 19 are probed, and the highest id found, the newest request, is kept.
        for (long id = 0; id < 20; id++) {
            if (shadowOf(dm).getRequest(id) != null) {
                last = shadowOf(dm).getRequest(id);
            }
        }
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(last);
        assertEquals(FILE_URL, request.getUri().toString());
        assertEquals("text/plain", request.getMimeType().toString());
        // The header is stored as a name and value pair on the system request.
        assertTrue(request.getRequestHeaders().contains(android.util.Pair.create("Referer", "http://files.example/page")));
    }

    @Test
    public void fileNamesComeFromContentDispositionElseTheUrl() {
        String url = "http://files.example/dl/report.txt?x=1";
        // A percent escape inside a quoted filename is decoded, %20 giving the space.
        assertEquals("a b.txt", DownloadTask2.fileNameFromDisposition(
                new Header("Content-Disposition", "attachment; filename=\"a%20b.txt\""), url, null));
        assertEquals("\u6587.txt", DownloadTask2.fileNameFromDisposition(
                new Header("Content-Disposition", "attachment; filename*=UTF-8''%E6%96%87.txt"), url, null));
        // Without a header the last path segment is used and the query string ("?x=1") is dropped.
        assertEquals("report.txt", DownloadTask2.fileNameFromDisposition(null, url, null));
        // A URL ending in "/" has no file segment, so a generated name is used; the test fixes
        // only its length of 32.
        assertEquals(32, DownloadTask2.guessFileName("http://files.example/", null).length());
    }

    @Test
    public void existingNamesGetANumberPrefix() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        new File(dir, "x.txt").createNewFile();
        new File(dir, "(1)x.txt").createNewFile();
        // x.txt and (1)x.txt both exist, so the next free number, 2, is placed before the name.
        assertEquals(new File(dir, "(2)x.txt").getAbsolutePath(), DownloadTask2.resolveUniquePath(dir, "x.txt"));
        // A free name is returned unchanged as an absolute path.
        assertEquals(new File(dir, "y.txt").getAbsolutePath(), DownloadTask2.resolveUniquePath(dir, "y.txt"));
    }

    @Test
    public void transferResumesFromThePartialFileWithARange() throws Exception {
        Browser.start();
        byte[] all = served("/dl/report.txt");
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resume.txt");
        // The partial file sits next to the target with ".download" added and holds the first 1000
        // bytes.
        File part = new File(target.getPath() + ".download");
        Files.write(part.toPath(), java.util.Arrays.copyOf(all, 1000));
        DownloadInfo info = new DownloadInfo(new DownloadFile(null, target.getPath(), FILE_URL, (long) all.length, 0L, null));
        // The current size is taken from the length of the partial file, 1000 here.
        assertEquals(1000, info.getCurrentSize());
        DownloadTask task = new DownloadTask(info);
        // run() executes on the test thread; the remaining bytes from offset 1000 must join the
        // partial ones so the result equals the served file.
        task.run();
        assertTrue(task.finished);
        assertFalse(part.exists());
        assertArrayEquals(all, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aMissingFileIsNotSavedAsTheDownload() throws Exception {
        Browser.start();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.txt");
        DownloadTask task = new DownloadTask(new DownloadInfo(
                new DownloadFile(null, target.getPath(), "http://files.example/dl/missing.txt", 0L, 0L, null)));
        // Fetching a URL the server does not have leaves the task unfinished and creates no target
        // file.
        task.run();
        assertFalse(task.finished);
        assertFalse(target.exists());
    }

    @Test
    public void aUrlAlreadyKeptIsNotAddedTwice() throws Exception {
        Browser.start();
        final String url = "http://files.example/album/1.png?twice";
        // Collects every onExisting list, so the count shows how many adds were reported as
        // duplicates.
        final List<List<DownloadFile>> existing = new java.util.ArrayList<>();
        DownloadManager2.DownloadCallback callback = new DownloadManager2.DownloadCallback() {
            public void onAdded(DownloadInfo task) {
            }

            public void onExisting(List<DownloadFile> list) {
                existing.add(list);
            }

            public void onFailed() {
            }
        };
        DownloadManager2.getInstance().addUrlTask(url, false, callback);
        // The second add of the same URL is reported through onExisting, exactly once, with the
        // stored row.
        DownloadManager2.getInstance().addUrlTask(url, false, callback);
        assertEquals(1, existing.size());
        assertEquals(url, existing.get(0).get(0).getUrl());
        // Waits for the first add's transfer to end before the test returns.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !DownloadManager2.getInstance().hasActiveTask();
            }
        });
    }

    /**
     * Index of the row whose DownloadInfo has the URL, or -1.
     */
    private static int row(DownloaderListView list, String url) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (url.equals(((DownloadInfo) list.getAdapter().getModelAt(i).extra).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void downloadsPageAddsByUrlAndDeletesATaskWithItsFile() throws Exception {
        final Browser b = Browser.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloaderFragment page = new DownloaderFragment();
        b.activity.pushPage(page);
        shadowOf(Looper.getMainLooper()).idle();
        final DownloaderListView list = page.findViewById(R.id.b8);
        final String url = "http://files.example/album/2.png?new";

        // Each entry goes through the same steps: right button, menu item, first EditText of the
        // new dialog, confirm, then idle.
        for (String entry : new String[]{"ftp://files.example/album/2.png", url}) {
            page.getRightButton().listener.onClick(null);
            com.z28j.feel.mark.MarksTest.click(ShadowDialog.getLatestDialog(), R.string.pv);
            Dialog group = ShadowDialog.getLatestDialog();
            com.z28j.feel.mark.MarksTest.collect(group.getWindow().getDecorView(), android.widget.EditText.class,
                    new java.util.ArrayList<android.widget.EditText>()).get(0).setText(entry);
            com.z28j.feel.mark.MarksTest.click(group, R.string.q6);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The http row must exist, be finished (null data) and no task may still run.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int i = row(list, url);
                return i >= 0 && list.getAdapter().getModelAt(i).data == null && !DownloadManager2.getInstance().hasActiveTask();
            }
        });
        // The ftp entry never becomes a row.
        assertEquals(-1, row(list, "ftp://files.example/album/2.png"));
        File file = ((DownloadInfo) list.getAdapter().getModelAt(row(list, url)).extra).getLocalFile();
        assertTrue(file.isFile());

        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, url), 0);
        com.z28j.feel.mark.MarksTest.click(ShadowDialog.getLatestDialog(), R.string.au);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The first SmoothCheckBox of the confirm dialog is checked, and the test expects the file
        // to be deleted as well.
        com.z28j.feel.mark.MarksTest.collect(confirm.getWindow().getDecorView(),
                com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox.class,
                new java.util.ArrayList<com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox>()).get(0).setChecked(true);
        com.z28j.feel.mark.MarksTest.click(confirm, R.string.q6);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        // The row and its database row are gone along with the file.
        assertEquals(-1, row(list, url));
        assertTrue(DatabaseManager.getMainSession().getDownloadFileDao().queryBuilder()
                .where(DownloadFileDao.Properties.Url.eq(url)).list().isEmpty());
    }

    @Test
    public void aFinishedFileTheBrowserCannotShowIsKeptWhenTapped() throws Exception {
        final Browser b = Browser.start();
        final String url = FILE_URL + "?tap";
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Tapped");
        folder.mkdirs();
        // The download folder is moved into the cache dir and resolveStorageDir recomputes the
        // storage dir from the setting.
        com.z28j.setting.BrowserSettings.setDownloadLocation(folder.getAbsolutePath());
        StoragePaths.resolveStorageDir();
        DownloadManager2.getInstance().addUrlTask(url, false, null);
        DownloaderListView list = downloadsPageWhenDone(b);
        File file = ((DownloadInfo) list.getAdapter().getModelAt(row(list, url)).extra).getLocalFile();
        assertTrue(file.isFile());
        list.performItemClick(null, row(list, url), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a finished text file must leave it on disk.
        assertTrue(file.isFile());
        com.z28j.setting.BrowserSettings.setDownloadLocation(null);
        // Puts the default download location back for later tests.
        StoragePaths.resolveStorageDir();
    }

    @Test
    public void storagePathButtonPicksTheDownloadFolder() throws Exception {
        final Browser b = Browser.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The chosen folder is created inside the current storage dir, so the picker can open it.
        File chosen = new File(StoragePaths.getStorageDir(), "Chosen");
        chosen.mkdirs();
        DownloadManager2.startDownload(FILE_URL, null, null, "text/plain", 7500, null, null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ae).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view with id R.id.ae closes the dialog and pushes the folder picker page.
        assertFalse(dialog.isShowing());
        com.z28j.filebrowser.FileListFragment picker = (com.z28j.filebrowser.FileListFragment) b.activity.getTopPage();
        picker.loadDirectory(chosen);
        String label = b.activity.getString(R.string.fc);
        for (com.z28j.mango.menu.ActionItemView item : com.z28j.feel.mark.MarksTest.collect(b.activity.getWindow().getDecorView(),
                com.z28j.mango.menu.ActionItemView.class, new java.util.ArrayList<com.z28j.mango.menu.ActionItemView>())) {
            for (android.widget.TextView text : com.z28j.feel.mark.MarksTest.collect(item, android.widget.TextView.class,
                    new java.util.ArrayList<android.widget.TextView>())) {
                // contentEquals compares the String with whatever CharSequence type the TextView
                // holds.
                if (label.contentEquals(text.getText())) {
                    item.performClick();
                }
            }
        }
        // The dialog shows again once a folder is picked, and by then the storage dir has changed.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isShowing();
            }
        });
        assertEquals(chosen.getAbsolutePath(), StoragePaths.getStorageDir().getAbsolutePath());
        com.z28j.setting.BrowserSettings.setDownloadLocation(null);
        // Restores the default location for later tests.
        StoragePaths.resolveStorageDir();
    }
}
