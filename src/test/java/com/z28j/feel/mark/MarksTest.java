/*
 * Robolectric tests for bookmarks and history: the new-bookmark editor, folder rename and delete,
 * the history page grouped by date, pruning of old history on start, clearing history while
 * keeping private rows, cloud sync through pull-to-refresh with sign-in, and HTML import and
 * export. State lives in the BookmarkManager and HistoryManager singletons and the main database
 * session, so tests read results back through them. Asynchronous work is awaited with
 * Browser.waitUntil or by idling the main looper. collect and click are public so other tests
 * (ReaderTest) can press a dialog's text by resource id.
 */
package com.z28j.feel.mark;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.garralia.feel.R;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.common.DatabaseManager;
import com.z28j.db.dao.History;
import com.z28j.db.dao.Mark;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.feel.history.HistoryItem;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.webapp.Browser;
import com.z28j.feel.js.DevelopJsInterface;
import com.z28j.mango.listview.CheckableListView;
import com.z28j.mango.listview.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarksTest {
    /**
     * 24 * 3600 is the int 86400; multiplying by 1000L makes the result long, so products such as
     * 31 * DAY do not overflow.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Pre-order walk that adds every view under root that is an instance of type, itself included,
     * to out, and returns out.
     */
    public static <T extends View> List<T> collect(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /**
     * Resolves the string resource and clicks the first TextView in the dialog, in pre-order,
     * whose text equals it. EditTexts are skipped so that a field holding the same text is never
     * pressed. It throws an AssertionError naming the text when nothing matches.
     */
    public static void click(Dialog dialog, int textRes) {
        String text = RuntimeEnvironment.getApplication().getString(textRes);
        for (TextView view : collect(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (text.contentEquals(view.getText()) && !(view instanceof EditText)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Polls until BookmarkManager finds a bookmark for exactly this URL.
     */
    static void waitForMark(final String url) throws Exception {
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BookmarkManager.getInstance().findByUrl(url) != null;
            }
        });
    }

    @Test
    public void editorAddsABookmarkIntoAFolderAndRefusesAnEmptyTitle() throws Exception {
        Browser.start();
        String url = "http://example.com/editor";
        // The editor opens with an empty title, so the first save press must be refused.
        MarkFragment.showNewMarkEditor("", url, null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Refused: after idling, the dialog is still showing and no bookmark exists for the URL.
        click(dialog, R.string.q6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(BookmarkManager.getInstance().findByUrl(url));

        // Fields are addressed by their order in the dialog: index 0 takes the title and index 2
        // the folder.
        List<EditText> fields = collect(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        fields.get(0).setText("Editor page");
        fields.get(2).setText("Work");
        click(dialog, R.string.q6);
        waitForMark(url);
        Mark mark = BookmarkManager.getInstance().findByUrl(url);
        assertEquals("Editor page", mark.getTitle());
        assertEquals("Work", mark.getPath());
        // Saving into a new folder name also makes that name appear in listPaths.
        assertTrue(BookmarkManager.getInstance().listPaths().contains("Work"));
    }

    @Test
    public void foldersAreRenamedAndDeletedWithTheirBookmarks() throws Exception {
        Browser.start();
        BookmarkManager manager = BookmarkManager.getInstance();
        // Two bookmarks go into "Trips" and one has no folder, so that deleting a folder can be
        // shown to spare others.
        manager.saveBookmark("http://example.com/f1", "One", false, 0, "Trips");
        manager.saveBookmark("http://example.com/f2", "Two", false, 0, "Trips");
        manager.saveBookmark("http://example.com/f3", "Three", false, 0, null);
        long version = manager.getVersion();

        manager.movePath("Trips", "Holidays");
        // Renaming a folder raises the manager's version and moves every bookmark in it.
        assertTrue(manager.getVersion() > version);
        assertFalse(manager.listPaths().contains("Trips"));
        assertEquals("Holidays", manager.findByUrl("http://example.com/f1").getPath());
        assertNotNull(manager.findLatestByPath("Holidays"));

        // Deleting the folder removes both of its bookmarks but not the one with a null path.
        manager.deleteByPath("Holidays");
        assertNull(manager.findByUrl("http://example.com/f1"));
        assertNull(manager.findByUrl("http://example.com/f2"));
        assertNotNull(manager.findByUrl("http://example.com/f3"));
    }

    @Test
    public void historyPageGroupsVisitsByDateAndBookmarksAnEntry() throws Exception {
        final Browser b = Browser.start();
        HistoryManager.getInstance().clearAllHistory();
        long now = System.currentTimeMillis();
        // The old visit is inserted straight through the DAO with a time two days back, which the
        // manager's saveHistory (always now) cannot do.
        DatabaseManager.getMainSession().getHistoryDao().insert(new History(null, "http://example.com/old", "Old", now - 2 * DAY, false, null, false, 0, 0));
        HistoryManager.getInstance().saveHistory("http://example.com/new1", "New 1", false, 0, 0);
        HistoryManager.getInstance().saveHistory("http://example.com/new2", "New 2", false, 0, 0);

        HistoryFragment page = new HistoryFragment();
        b.activity.pushPage(page);
        shadowOf(Looper.getMainLooper()).idle();
        final CheckableListView<?, ?> list = Browser.find(page.getRootView(), CheckableListView.class);
        // Five rows: two date separators plus three visits, as spelled out below.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 5;
            }
        });
        // separator, two visits of today, separator, the visit of two days ago
        ListItem first = list.getAdapter().getModelAt(0);
        // Separators carry a String label in extra, and the two days must have different labels.
        ListItem third = list.getAdapter().getModelAt(3);
        assertTrue(first.extra instanceof String && third.extra instanceof String);
        assertFalse(first.extra.equals(third.extra));
        assertEquals("Old", ((HistoryItem) list.getAdapter().getModelAt(4).extra).getTitle());

        // Row 1 is the first visit of today; adding it from history must create a bookmark for its
        // URL.
        BookmarkManager.getInstance().addFromHistory(((HistoryItem) list.getAdapter().getModelAt(1).extra).getHistory());
        assertNotNull(BookmarkManager.getInstance().findByUrl(((HistoryItem) list.getAdapter().getModelAt(1).extra).getUrl()));
    }

    @Test
    public void startDropsHistoryOlderThanThirtyDays() throws Exception {
        Browser.start();
        long now = System.currentTimeMillis();
        // Rows 31 and 29 days old go in directly; the second Browser.start must prune the first
        // and keep the second, so the cut-off lies between them.
        DatabaseManager.getMainSession().getHistoryDao().insert(new History(null, "http://example.com/31", "31", now - 31 * DAY, false, null, false, 0, 0));
        DatabaseManager.getMainSession().getHistoryDao().insert(new History(null, "http://example.com/29", "29", now - 29 * DAY, false, null, false, 0, 0));
        Browser.start();
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HistoryManager.getInstance().searchHistory("example.com/31").isEmpty();
            }
        });
        assertEquals(1, HistoryManager.getInstance().searchHistory("example.com/29").size());
    }

    @Test
    public void clearingHistoryKeepsPrivateRows() throws Exception {
        Browser.start();
        HistoryManager.getInstance().saveHistory("http://example.com/public", "Public", false, 0, 0);
        HistoryManager.getInstance().saveHistory("http://example.com/private", "Private", true, 0, 0);
        // With false, the public row is removed and the row saved as private stays.
        HistoryManager.getInstance().deletePrivateHistory(false);
        assertTrue(HistoryManager.getInstance().searchHistory("example.com/public").isEmpty());
        assertEquals(1, HistoryManager.getInstance().searchHistory("example.com/private").size());
    }

    /**
     * Reads SwipeRefreshLayout's private mListener field by reflection and calls onRefresh, firing
     * the refresh without a drag gesture. It depends on the support library keeping that field
     * name.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
    }

    /**
     * Returns the isSelected flag of the first record with this URL, or false if there is none;
     * the sync test treats true as the sign that the upload finished.
     */
    private static boolean inCloud(String url) {
        for (MarkRecord record : BookmarkManager.getInstance().listAll()) {
            if (url.equals(record.getUrl())) {
                return record.isSelected();
            }
        }
        return false;
    }

    @Test
    public void pullToRefreshSignsInAndSyncsBookmarksWithTheCloud() throws Exception {
        final Browser b = Browser.start();
        AccountManager.getInstance().clearSession();
        final String url = "http://example.com/cloud";
        BookmarkManager.getInstance().saveBookmark(url, "Cloud", false, 0, "Sync");
        MarkFragment page = new MarkFragment();
        b.activity.pushPage(page);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = Browser.find(page.getRootView(), SwipeRefreshLayout.class);

        // Signed out, a pull opens the login page instead of syncing.
        pull(swipe);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.activity.getTopPage() instanceof LoginFragment);
        ((LoginFragment) b.activity.getTopPage()).login("13800000000", "1234");
        // The wait needs both a session and the login page gone from the top, so the next pull
        // runs with the page visible.
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getInstance().isLoggedIn() && !(b.activity.getTopPage() instanceof LoginFragment);
            }
        });

        final SwipeRefreshLayout pulled = swipe;
        // Refreshing is set to true before the second pull, so the wait can see the page turn it
        // off when the sync ends.
        pulled.setRefreshing(true);
        pull(pulled);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pulled.isRefreshing() && inCloud(url);
            }
        });
        // the bookmark now lives on the stand-in: a device without it gets it back by syncing
        DatabaseManager.getMainSession().getMarkDao().deleteAll();
        assertNull(BookmarkManager.getInstance().findByUrl(url));
        assertTrue(BookmarkManager.getInstance().syncFromCloud());
        assertEquals("Sync", BookmarkManager.getInstance().findByUrl(url).getPath());
        AccountManager.getInstance().clearSession();
    }

    @Test
    public void importKeepsTheChosenBookmarksAndExportWritesThemOut() throws Exception {
        final Browser b = Browser.start();
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "bookmarks.html");
        final MarkImportFragment page = new MarkImportFragment();
        // The file URL is set before the page is pushed, and the hidden web engine must load
        // exactly that URL.
        page.bookmarkUrl = "file://" + file.getAbsolutePath();
        b.activity.pushPage(page);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView hidden = page.webEngine.getCurrentWebView2();
        assertEquals(page.bookmarkUrl, shadowOf(hidden).getLastLoadedUrl());

        // what the pinned parse_bookmarks script hands back for the file
        ((DevelopJsInterface) shadowOf(hidden).getJavascriptInterface("DevelopJsInterface")).onReturnBookmarks(
                "[{\"title\":\"Imp A\",\"url\":\"http://example.com/ia\",\"path\":\"Imported\",\"create_time\":\"1600000000000\"},"
                        + "{\"title\":\"Imp B\",\"url\":\"http://example.com/ib\",\"path\":\"\"},"
                        + "{\"title\":\"Imp C\",\"url\":\"http://example.com/ic\",\"path\":\"\"}]");
        // The three parsed bookmarks become three checked rows; unchecking index 2 drops "Imp C".
        final CheckableListView<?, ?> list = Browser.find(page.getRootView(), CheckableListView.class);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        list.setItemChecked(2, false);
        // Every ActionItemView containing the text of R.string.o3 is clicked, not just the first.
        String label = b.activity.getString(R.string.o3);
        for (com.z28j.mango.menu.ActionItemView item : collect(b.activity.getWindow().getDecorView(),
                com.z28j.mango.menu.ActionItemView.class, new ArrayList<com.z28j.mango.menu.ActionItemView>())) {
            for (TextView text : collect(item, TextView.class, new ArrayList<TextView>())) {
                if (label.contentEquals(text.getText())) {
                    item.performClick();
                }
            }
        }
        // Waiting for "Imp B" marks the end of the import; "Imp A" keeps its folder, and its
        // create_time string becomes the long time.
        waitForMark("http://example.com/ib");
        assertEquals("Imported", BookmarkManager.getInstance().findByUrl("http://example.com/ia").getPath());
        assertEquals(1600000000000L, (long) BookmarkManager.getInstance().findByUrl("http://example.com/ia").getTime());
        assertNull(BookmarkManager.getInstance().findByUrl("http://example.com/ic"));

        // Export writes to the same file; ADD_DATE is in seconds, 1600000000000 ms / 1000 =
        // 1600000000, and the folder becomes an H3 heading.
        assertTrue(BookmarkManager.getInstance().exportHtml(file));
        String html = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(html.contains("<H3>Imported</H3>"));
        assertTrue(html.contains("HREF=\"http://example.com/ia\" ADD_DATE=\"1600000000\">Imp A</a>"));
        assertTrue(html.contains(">Imp B</a>"));
    }
}
