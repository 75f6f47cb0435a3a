/*
 * Stores browser history in the HistoryDao table of the main database session, behind one instance
 * created on the first getInstance call. Every database call sits inside a catch of Throwable, so
 * failures stay silent: writes do nothing, searchHistory returns null, and getAllHistory returns
 * whatever it had built, often an empty list. saveHistory updates the rows that have the same url
 * or falls through to insertHistory. saveHistory, insertHistory and updateHistory write nothing
 * while the no-footprint setting is on; reads and deletes ignore that setting.
 */
package com.z28j.feel.history;

import de.greenrobot.dao.query.WhereCondition;

import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.meltera.search.SearchEngineManager;
import com.z28j.db.dao.History;
import com.z28j.db.dao.HistoryDao;
import com.z28j.common.DatabaseManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {

    public static HistoryManager instance;

    /**
     * Url from the last insertHistory call that passed the duplicate check, even if that url was
     * then not stored.
     */
    private String lastUrl = null;

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    private void insertHistory(String url, String title, boolean isPrivate, int color, int type) {

        // skip urls equal to the last inserted one, ignoring the fragment
        if (lastUrl != null) {
            if (StringUtils.isEqual(lastUrl, url)) {
                return;
            }
            // Scheme, host, path and query are joined and compared, which leaves out the fragment.
            // Example: a.com/p?x=1#top after a.com/p?x=1 gives the same joined string, so it is
            // skipped.
            final Uri uri1 = Uri.parse(url);
            final Uri uri2 = Uri.parse(lastUrl);
            if (uri1 != null && uri2 != null) {
                String u1 = uri1.getScheme() + uri1.getHost() + uri1.getPath() + uri1.getQuery();
                String u2 = uri2.getScheme() + uri2.getHost() + uri2.getPath() + uri2.getQuery();
                if (StringUtils.isEqual(u1, u2)) {
                    return;
                }
            }
        }

        // Set before the no-footprint and empty checks, so a url dropped by those checks still
        // becomes the comparison point for the next call.
        lastUrl = url;

        if (BrowserSettings.noFootprint.getValue()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        long time = System.currentTimeMillis();
        final String query = SearchEngineManager.extractQuery(url);
        // A url that carries a search query is stored as type 3, replacing the caller's type, and
        // the query is also added to the search history.
        if (!TextUtils.isEmpty(query)) {
            type = 3;
            SearchEngineManager.addSearchHistory(query);
        }
        try {
            DatabaseManager.getMainSession().getHistoryDao().insert(new History(null, url, title, time, isPrivate, null, false, color, type));
        } catch (SQLiteFullException e) {
            AnalyticsUtils.reportErrorEvent("HistorySQLiteFullException");
            deletePrivateHistory(false);
        } catch (Throwable ignored) {

        }
    }

    public List<History> searchHistory(String keyword) {
        // The keyword is cut to 100 characters and matched anywhere in the url or title; results
        // come newest id first.
        if (keyword.length() > 100) {
            keyword = keyword.substring(0, 100);
        }
        List<History> list = null;
        try {
            list = DatabaseManager.getMainSession().getHistoryDao().queryBuilder()
                    .whereOr(HistoryDao.Properties.Url.like("%" + keyword + "%"),
                            HistoryDao.Properties.Title.like("%" + keyword + "%"),
                            new WhereCondition[0])
                    .orderDesc(HistoryDao.Properties.Id)
                    .list();
        } catch (Throwable ignored) {

        }
        return list;
    }

    public void deleteHistoryBefore(long date) {
        try {
            List<History> list = DatabaseManager.getMainSession().getHistoryDao().queryBuilder()
                    .where(HistoryDao.Properties.Time.lt(date))
                    .list();
            if (list != null && !list.isEmpty()) {
                DatabaseManager.getMainSession().getHistoryDao().deleteInTx(list);
            }
        } catch (Throwable ignored) {

        }
    }

    public void updateHistory(History item) {
        if (BrowserSettings.noFootprint.getValue()) {
            return;
        }
        try {
            DatabaseManager.getMainSession().getHistoryDao().update(item);
        } catch (Throwable ignored) {

        }
    }

    public void saveHistory(String url, String title, boolean isPrivate, int color, int type) {
        try {
            if (BrowserSettings.noFootprint.getValue()) {
                return;
            }
            // the Object cast selects the equality condition
            List<History> list = DatabaseManager.getMainSession().getHistoryDao().queryBuilder()
                    .where(HistoryDao.Properties.Url.eq((Object) url), new WhereCondition[0]).list();
            if (list != null && list.size() > 0) {
                // Every row with this exact url is refreshed in place and keeps its private flag;
                // isPrivate matters only when a new row is inserted.
                for (History history : list) {
                    history.setTitle(title);
                    history.setTime(System.currentTimeMillis());
                    history.setColor(color);
                    history.setType(type);
                }
                DatabaseManager.getMainSession().getHistoryDao().updateInTx(list);
            } else {
                insertHistory(url, title, isPrivate, color, type);
            }
        } catch (Throwable ignored) {

        }
    }

    public void deleteHistory(List<History> items) {
        // A null or empty list does nothing.
        if (items == null) {
            return;
        }
        if (!items.isEmpty()) {
            try {
                DatabaseManager.getMainSession().getHistoryDao().deleteInTx(items);
            } catch (Throwable ignored) {

            }
        }
    }

    public void deletePrivateHistory(boolean value) {
        try {
            List<History> items = DatabaseManager.getMainSession().getHistoryDao().queryBuilder()
                    .where(HistoryDao.Properties.Isprivate.eq(value)).list();
            DatabaseManager.getMainSession().getHistoryDao().deleteInTx(items);
        } catch (Throwable ignored) {

        }
    }

    public ArrayList<HistoryItem> getAllHistory() {
        ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
        try {
            List<History> items = DatabaseManager.getMainSession().getHistoryDao().queryBuilder()
                    .orderDesc(HistoryDao.Properties.Time).list();
            for (History history : items) {
                list.add(new HistoryItem(history));
            }
        } catch (Throwable ignored) {

        }
        return list;
    }

    public void clearAllHistory() {
        try {
            // Removes every row, private or not.
            DatabaseManager.getMainSession().getHistoryDao().deleteAll();
        } catch (Throwable ignored) {

        }
    }
}
