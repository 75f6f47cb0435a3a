/*
 * Exercises the two databases that DatabaseManager opens. One test writes and reads rows through
 * the history, bookmark, web app and tab managers. The other builds a version 13 file by hand and
 * checks that initDatabases upgrades it: old rows survive and the newer columns work.
 * dropMainSession closes the open main session, clears the static that holds it and deletes the
 * file. That lets the upgrade test start from its own schema and leave no upgraded file behind.
 */
package com.z28j.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.z28j.common.DatabaseManager;
import com.z28j.db.dao.DaoSession;
import com.z28j.db.dao.History;
import com.z28j.db.dao.WebApp;
import com.z28j.db.dao.webtab.WebTab;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.webapp.WebAppSubscriptionManager;
import com.z28j.gson.model.WebAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void managersStoreAndQueryRowsInBothDatabases() {
        // The managers below work on the sessions this call opens, so it must run first.
        DatabaseManager.initDatabases(RuntimeEnvironment.getApplication());

        HistoryManager.getInstance().saveHistory("https://history.example/page", "Visited", false, 0, 0);
        List<History> found = HistoryManager.getInstance().searchHistory("history.example");
        // The first search hit has to be the row just saved.
        assertEquals("Visited", found.get(0).getTitle());

        BookmarkManager.getInstance().saveBookmark("https://mark.example/", "Marked", false, 0, "work");
        assertEquals("work", BookmarkManager.getInstance().findByUrl("https://mark.example/").getPath());

        WebAppInfo info = new WebAppInfo();
        info.id = "w1";
        info.name = "News";
        info.url = "https://news.example/";
        WebAppSubscriptionManager.getInstance().insertApp("recomend_news", info);
        List<WebApp> apps = WebAppSubscriptionManager.getInstance().getAllApps();
        // The new app is expected at the end of getAllApps, the order in which apps were inserted.
        assertEquals("News", apps.get(apps.size() - 1).getName());
        assertTrue(WebAppSubscriptionManager.getInstance().getSubscribedIds().contains("w1"));
        // The app inserted under the recomend_news key stops being subscribed after
        // removeRecommended.
        WebAppSubscriptionManager.getInstance().removeRecommended();
        assertFalse(WebAppSubscriptionManager.getInstance().getSubscribedIds().contains("w1"));

        WebTab tab = new WebTab(null, null, "Tab", "https://tab.example/", false, 1L, null, 0);
        long id = DatabaseManager.getWebTabSession().getWebTabDao().insert(tab);
        // clear() empties the session's identity cache, so load reads the row back from the
        // database rather than returning the cached object.
        DatabaseManager.getWebTabSession().clear();
        assertEquals("https://tab.example/", DatabaseManager.getWebTabSession().getWebTabDao().load(id).getUrl());
    }

    @Test
    public void oldDatabaseIsUpgradedWithTheNewColumns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        dropMainSession(app);
        // The schema of version 13: no MARK.PATH / MARK.UPDATE_TIME / HISTORY.TYPE yet.
        SQLiteDatabase old = app.openOrCreateDatabase("jilua_browser_db", 0, null);
        old.execSQL("CREATE TABLE HISTORY (_id INTEGER PRIMARY KEY, URL TEXT, TITLE TEXT, TIME INTEGER,"
                + " ISPRIVATE INTEGER, ICONPATH TEXT, ISMARK INTEGER, COLOR INTEGER)");
        old.execSQL("CREATE TABLE MARK (_id INTEGER PRIMARY KEY, URL TEXT, TITLE TEXT, TIME INTEGER,"
                + " ISPRIVATE INTEGER, ICONPATH TEXT, COLOR INTEGER, HISTORY_ID INTEGER)");
        old.execSQL("INSERT INTO MARK (URL, TITLE) VALUES ('https://old.example/', 'Old')");
        // Storing version 13 makes the next initDatabases see an older schema and upgrade it,
        // under SQLiteOpenHelper's version check.
        old.setVersion(13);
        old.close();

        DatabaseManager.initDatabases(app);

        assertEquals("Old", BookmarkManager.getInstance().findByUrl("https://old.example/").getTitle());
        BookmarkManager.getInstance().saveBookmark("https://new.example/", "New", false, 0, "folder");
        assertEquals("folder", BookmarkManager.getInstance().findByUrl("https://new.example/").getPath());
        // rawQuery throws on an unknown column, so getting past this line proves the upgrade added
        // HISTORY.TYPE.
        Cursor cursor = DatabaseManager.getMainSession().getDatabase().rawQuery("SELECT TYPE FROM HISTORY", null);
        assertNotNull(cursor);
        cursor.close();
        // Later tests get a fresh database from the next MainApplication start.
        dropMainSession(app);
    }

    /**
     * The field is static, so it is read and cleared with a null owner. The session is closed
     * before the file is deleted.
     */
    private static void dropMainSession(Application app) throws Exception {
        Field field = DatabaseManager.class.getDeclaredField("mainSession");
        field.setAccessible(true);
        DaoSession open = (DaoSession) field.get(null);
        if (open != null) {
            open.getDatabase().close();
            field.set(null, null);
        }
        // The file is deleted even when no session was open.
        app.deleteDatabase("jilua_browser_db");
    }
}
