/*
 * Stores browser tabs as database rows through the web-tab DAO session and keeps the current tab's
 * id in preferences. Inserts and deletes publish a tab-count event so listeners can refresh.
 * cleanupFiles compares screenshot files on disk with the ids of the remaining tabs and deletes
 * those without a matching tab, and it also clears the web-app storage folder. A single instance
 * is created lazily by getInstance.
 */
package com.meltera.webtab;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.garralia.feel.StoragePaths;
import com.z28j.db.dao.webtab.WebTab;
import com.z28j.db.dao.webtab.WebTabDao;
import com.z28j.common.DatabaseManager;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.setting.BrowserSettings;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * tab 管理
 */

public class WebTabManager {

    public static WebTabManager instance;

    /**
     * Creates the instance on first call; later calls return the same object.
     */
    public static WebTabManager getInstance() {
        if (instance == null) {
            instance = new WebTabManager();
        }
        return instance;
    }
    public long insertTab(String title, String screenshoturl, String url, int type, String extras) {
        // The private flag comes from the no-footprint setting at insert time; the null id lets
        // the database assign one, and that id is returned.
        boolean bprivate = BrowserSettings.noFootprint.getValue(false);
        long opentime = System.currentTimeMillis();
        WebTab tab  = new WebTab(null, title, url, screenshoturl, bprivate, opentime, extras, type);
        long id = DatabaseManager.getWebTabSession().getWebTabDao().insert(tab);
        EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");
        return id;
    }

    public WebTab getTab(long id) {
        // Finds the single row whose id matches.
        return DatabaseManager.getWebTabSession().getWebTabDao().queryBuilder().
                where(WebTabDao.Properties.Id.eq(id)).unique();
    }
    public void deleteTab(WebTab tab) {
        if (tab == null) {
            return;
        }
        // The row is deleted before the tab's screenshot file is removed, and listeners are then
        // told the count changed.
        DatabaseManager.getWebTabSession().getWebTabDao().deleteInTx(tab);
        tab.removeScreenshotFile();
        EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");
    }

    public void deleteTabs(boolean bprivate) {
        // Deletes every tab with the given private flag, then cleanupFiles removes screenshots
        // that no longer belong to any tab.
        List<WebTab> webTabs = DatabaseManager.getWebTabSession().getWebTabDao().queryBuilder().where(WebTabDao.Properties.Isprivate.eq(bprivate)).list();
        DatabaseManager.getWebTabSession().getWebTabDao().deleteInTx(webTabs);
        EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");
        cleanupFiles();
    }

    public List<WebTab> getAllTabs() {
        return DatabaseManager.getWebTabSession().getWebTabDao().queryBuilder().orderAsc(WebTabDao.Properties.Id).list();
    }

    public void setNowTabId(long id) {
        PreferenceStore.putLong("KEY_NowWebTabId", id);
    }

    /**
     * A read-only database is only reported; a full disk is reported and then all non-private tabs
     * are deleted to free space.
     */
    public void updateTab(WebTab tab) {
        try {
            DatabaseManager.getWebTabSession().getWebTabDao().update(tab);
        } catch (SQLiteReadOnlyDatabaseException e) {
            AnalyticsUtils.reportErrorEvent("SQLiteReadOnlyDatabaseException");
        } catch (SQLiteFullException e) {
            AnalyticsUtils.reportErrorEvent("SQLiteFullException");
            deleteTabs(false);
        }
    }

    public void cleanupFiles() {
        //delete files
        try{
            Context context = AppContext.getContext();
            if (context != null) {
                // Files named like "webapp_st_42_x" split on "_" into webapp, st, 42 and x; the
                // third part is the tab id, and the file is deleted when no remaining tab has id
                // 42.
                String[] files = context.fileList();
                if (files != null) {
                    List<WebTab> webTabs = getAllTabs();
                    Set<String> tabIdSet = new HashSet<>();
                    for (WebTab tab : webTabs) {
                        // Ids are compared as strings, so the set holds each id's decimal text.
                        tabIdSet.add(tab.getId() + "");
                    }
                    for (String fn : files) {
                        if (fn != null) {
                            if (fn.startsWith("webapp_st_")) {
                                String[] tns = fn.split("_");
                                if (tns.length >= 3) {
                                    String tn = tns[2];
                                    if (!tabIdSet.contains(tn)) {
                                        context.deleteFile(fn);
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Every entry in this folder whose name contains "_" is deleted, whatever tabs remain;
            // if listing fails, the loop's exception is swallowed by the catch below.
            File webAppPath = new File(StoragePaths.webAppPath);
            String[] children = webAppPath.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.contains("_")) {
                        return true;
                    }

                    return false;
                }
            });
            for (String child : children) {
                if (child != null) {
                    FileUtils.deleteFile(new File(webAppPath, child).getAbsolutePath());
                }
            }
        }
        catch (Throwable e) {

        }
    }
    public long getNowTabId() {
        // 0 means that no current tab has been recorded.
        return PreferenceStore.getLong("KEY_NowWebTabId", 0);
    }

    public WebTab getNowTab() {
        long id = getNowTabId();
        if (id == 0) {
            return null;
        }
        return getTab(id);
    }

    public void deleteUnusedTabs() {
        // Keeps the current tab and deletes every other tab whose URL is special or the internal
        // home page; their screenshot files are left in place.
        long noid = getNowTabId();
        List<WebTab> webTabs = getAllTabs();
        for (WebTab webTab : webTabs) {
            if (webTab.getId() == noid) {
                continue;
            }
            String url = webTab.getUrl();
            if (StringUtils.isSpecialUrl(url) || url.equals("page://home")) {
                DatabaseManager.getWebTabSession().getWebTabDao().delete(webTab);
            }
        }
    }
}
