package com.z28j.feel.mark;

import android.util.Xml;

import com.z28j.account.AccountManager;
import com.z28j.common.DatabaseManager;
import com.z28j.db.dao.History;
import com.z28j.db.dao.Mark;
import com.z28j.db.dao.MarkDao;
import com.z28j.gson.model.ImportBookmark;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.DateUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ToastUtils;
import com.z28j.rpc.RpcCancelledException;
import com.z28j.rpc.RpcException;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.bookmark.Bookmark;
import com.z28j.rpc.bookmark.AddBookmarkCallback;
import com.z28j.rpc.bookmark.DelBookmarkCallback;
import com.z28j.rpc.bookmark.DelBookmarksCallback;
import com.z28j.rpc.bookmark.DelTagCallback;
import com.z28j.rpc.bookmark.ModifyTagCallback;
import com.z28j.rpc.bookmark.UpdateBookmarkCallback;
import com.z28j.rpc.bookmark.UpdateBookmarksTagCallback;
import com.z28j.setting.BrowserSettings;
import com.z28j.video.VideoLinks;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class BookmarkManager {
    public static BookmarkManager instance;
    private boolean syncing = false;
    private Map<String, Bookmark> cloudCache;
    // 是否需要同步
    private boolean cacheStale = false;
    private long version = 0;
    private int localState = -1;

    public static BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }
        return instance;
    }

    /**
     * 删除云端收藏夹
     */
    private void deleteCloudBookmark(final Bookmark bookmark) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (bookmark == null) {
            return;
        }
        RpcManager.serviceClient.delBookmarkAsync(bookmark.getId(), new DelBookmarkCallback() {

            @Override
            public void onResult(int code) {
                if (cloudCache == null) {
                    loadCache();
                }
                cloudCache.remove(bookmark.getUrl());
                saveCache();
            }
        });
    }

    private void updateCloudBookmark(final Bookmark bookmark) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (bookmark == null) {
            return;
        }
        RpcManager.serviceClient.updateBookmarkAsync(bookmark, new UpdateBookmarkCallback() {
            @Override
            public void setListener(Bookmark bookmark) {
                if (cloudCache == null) {
                    loadCache();
                }
                if (bookmark != null) {
                    cloudCache.put(bookmark.getUrl(), bookmark);
                }
                saveCache();
            }
        });
    }

    private void addCloudBookmark(String url, String title) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (!hasCloudSpace()) {
            return;
        }
        if (!BrowserSettings.autoSyncBookmarks.getValue()) {
            return;
        }
        RpcManager.serviceClient.addBookmarkAsync(url, title, null, new AddBookmarkCallback() {
            @Override
            protected void onSuccess() {
                PreferenceStore.putUserBoolean("KEY_BOOKMARK_NEED_SYNC", true);
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                PreferenceStore.putUserBoolean("KEY_BOOKMARK_NEED_SYNC", true);
            }

            @Override
            public void setListener(Bookmark bookmark) {
                if (bookmark != null) {
                    if (cloudCache == null) {
                        loadCache();
                    }
                    cloudCache.put(bookmark.getUrl(), bookmark);
                    saveCache();
                } else {
                    PreferenceStore.putUserBoolean("KEY_BOOKMARK_NEED_SYNC", true);
                }
            }
        });
    }

    private void updateCloudTags(String path, List<Mark> marks) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (cloudCache == null) {
            loadCache();
        }
        if (cloudCache == null) {
            return;
        }
        long ids[] = new long[marks.size()];
        for (int i = 0; i < marks.size(); i++) {
            Mark mark = marks.get(i);
            Bookmark bookmark = cloudCache.get(mark.getUrl());
            if (bookmark != null) {
                ids[i] = bookmark.getId();
            }
        }
        RpcManager.serviceClient.updateBookmarksTagAsync(path, ids, new UpdateBookmarksTagCallback() {
            @Override
            public void onResult(Bookmark[] bookmarks) {
                if (cloudCache == null) {
                    loadCache();
                }
                if (bookmarks != null) {
                    for (Bookmark bookmark : bookmarks) {
                        cloudCache.put(bookmark.getUrl(), bookmark);
                    }
                }
                saveCache();
            }
        });
    }

    private void deleteCloudBookmarks(final List<Mark> marks) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (marks == null) {
            return;
        }
        if (marks.size() == 0) {
            return;
        }
        if (cloudCache == null) {
            loadCache();
        }
        long ids[] = new long[marks.size()];
        for (int i = 0; i < marks.size(); i++) {
            Mark mark = marks.get(i);
            Bookmark bookmark = cloudCache.get(mark.getUrl());
            if (bookmark != null) {
                ids[i] = bookmark.getId();
            }
        }
        RpcManager.serviceClient.delBookmarksAsync(ids, new DelBookmarksCallback() {
            @Override
            public void onResult(int code) {
                if (cloudCache == null) {
                    loadCache();
                }
                if (code == 0) {
                    if (cloudCache != null) {
                        for (Mark mark : marks) {
                            cloudCache.remove(mark.getUrl());
                        }
                    }
                }
                saveCache();
            }
        });
    }

    private void modifyCloudTag(String fromPath, String toPath) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        RpcManager.serviceClient.modifyTagAsync(fromPath, toPath, new ModifyTagCallback() {
            @Override
            public void onResult(Bookmark[] bookmarks) {
                if (cloudCache == null) {
                    loadCache();
                }
                if (bookmarks != null) {
                    for (Bookmark bookmark : bookmarks) {
                        cloudCache.put(bookmark.getUrl(), bookmark);
                    }
                }
                saveCache();
            }
        });
    }

    private void deleteCloudTag(String path, final List<Mark> marks) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (marks == null) {
            return;
        }
        if (marks.size() == 0) {
            return;
        }
        RpcManager.serviceClient.delTagAsync(path, new DelTagCallback() {
            @Override
            public void onResult(int code) {
                if (cloudCache == null) {
                    loadCache();
                }
                if (code == 0) {
                    if (cloudCache != null) {
                        for (Mark mark : marks) {
                            cloudCache.remove(mark.getUrl());
                        }
                    }
                }
                saveCache();
            }
        });
    }

    private Map<String, Bookmark> loadCache() {
        Map<String, Bookmark> bookmarks = new HashMap<String, Bookmark>();
        if (AccountManager.getInstance().isLoggedIn()) {
            String json = PreferenceStore.getUserString("KEY_BOOKMARK_CLOUD_CACHE", null);
            if (json == null) {
                cloudCache = bookmarks;
                return null;
            }
            Bookmark[] bookmarkArr = JsonUtils.fromJson(json, Bookmark[].class);
            if (bookmarkArr != null) {
                for (Bookmark bookmark : bookmarkArr) {
                    bookmarks.put(bookmark.getUrl(), bookmark);
                }
            }
        }
        cloudCache = bookmarks;
        return cloudCache;
    }

    private void saveCache() {
        if (cloudCache == null) {
            loadCache();
        }
        Bookmark[] bookmarkArr = new Bookmark[cloudCache.size()];
        int i = 0;
        for (String url : cloudCache.keySet()) {
            bookmarkArr[i] = cloudCache.get(url);
            i++;
        }
        PreferenceStore.putUserString("KEY_BOOKMARK_CLOUD_CACHE", JsonUtils.toJson(bookmarkArr));
    }

    public void addFromHistory(History history) {
        try {
            Mark bm = findByUrl(history.getUrl());
            if (bm != null) {
                return;
            }
            String videoType = null;
            if (VideoLinks.isVideoUrl(history.getUrl())) {
                videoType = VideoLinks.getVideoType();
            }
            long time = System.currentTimeMillis();
            DatabaseManager.getMainSession().getMarkDao().insert(new Mark(null, history.getUrl(), history.getTitle(), time, history.getIsprivate(), history.getIconpath(), history.getColor(), history.getId(), videoType, (long) 0));
            addCloudBookmark(history.getUrl(), history.getTitle());
            version++;
            localState = 0;
        } catch (Throwable ignored) {
        }
    }

    public void deleteMark(Mark mark) {
        if (mark == null) {
            return;
        }
        try {
            DatabaseManager.getMainSession().getMarkDao().delete(mark);
            if (AccountManager.getInstance().isLoggedIn()) {
                loadCache();
                if (cloudCache != null) {
                    Bookmark bookmark = cloudCache.get(mark.getUrl());
                    if (bookmark != null) {
                        deleteCloudBookmark(bookmark);
                    }
                }
            }
            version++;
        } catch (Throwable ignored) {
        }
    }

    public void updateMark(Mark mark, String oldUrl) {
        if (mark == null) {
            return;
        }
        try {
            DatabaseManager.getMainSession().getMarkDao().update(mark);
            if (AccountManager.getInstance().isLoggedIn()) {
                loadCache();
                if (cloudCache != null) {
                    Bookmark bookmark = cloudCache.get(oldUrl);
                    if (bookmark != null) {
                        if (mark.getUrl() != null && oldUrl != null && !StringUtils.isSame(mark.getUrl(), oldUrl)) {
                            bookmark.setUrl(mark.getUrl());
                            cloudCache.remove(oldUrl);
                            cloudCache.put(mark.getUrl(), bookmark);
                        }
                        if (!StringUtils.isEmpty(mark.getTitle())) {
                            bookmark.setTitle(mark.getTitle());
                        }
                        if (mark.getTime() > 0) {
                            bookmark.setCrate_time(DateUtils.formatFullDateTime(mark.getTime()));
                        }
                        bookmark.setPath(mark.getPath());
                        updateCloudBookmark(bookmark);
                    }
                }
            }
            version++;
        } catch (Throwable ignored) {
        }
    }

    public void deleteByPath(String path) {
        try {
            List<Mark> markList = DatabaseManager.getMainSession().getMarkDao().queryBuilder().where(MarkDao.Properties.Path.eq((Object) path)).list();
            if (markList == null) {
                return;
            }
            if (markList.size() == 0) {
                return;
            }
            DatabaseManager.getMainSession().getMarkDao().deleteInTx(markList);
            version++;
            deleteCloudTag(path, markList);
        } catch (Throwable ignored) {
        }
    }

    public void movePath(String from, String to) {
        try {
            List<Mark> markList = DatabaseManager.getMainSession().getMarkDao().queryBuilder().where(MarkDao.Properties.Path.eq((Object) from)).list();
            for (Mark mark : markList) {
                mark.setPath(to);
            }
            DatabaseManager.getMainSession().getMarkDao().updateInTx(markList);
            version++;
            modifyCloudTag(from, to);
        } catch (Throwable ignored) {
        }
    }

    public void saveBookmark(String url, String title, boolean isPrivate, int color, String path) {
        try {
            Mark bm = findByUrl(url);
            if (bm != null) {
                if (title != null) {
                    bm.setTitle(title);
                }
                DatabaseManager.getMainSession().getMarkDao().update(bm);
            } else {
                long time = System.currentTimeMillis();
                DatabaseManager.getMainSession().getMarkDao().insert(new Mark(null, url, title, time, isPrivate, null, color, null, path, 0l));
            }
            addCloudBookmark(url, title);
            version++;
            localState = 0;
        } catch (Throwable ignored) {

        }
    }

    public void moveMarks(String path, List<Mark> markList) {
        if (markList == null) {
            return;
        }
        try {
            for (Mark bm : markList) {
                bm.setPath(path);
            }
            DatabaseManager.getMainSession().getMarkDao().updateInTx(markList);
            version++;
            updateCloudTags(path, markList);
        } catch (Throwable ignored) {
        }
    }

    public void deleteMarks(List<Mark> markList) {
        if (markList == null) {
            return;
        }
        try {
            DatabaseManager.getMainSession().getMarkDao().deleteInTx(markList);
            version++;
            deleteCloudBookmarks(markList);
        } catch (Throwable ignored) {
        }
    }

    public void importBookmarks(List<ImportBookmark> importBookmarks, boolean isPrivate) {
        try {
            List<Mark> bookmarkList = new ArrayList<Mark>();
            for (ImportBookmark bookmark : importBookmarks) {
                long time = bookmark.getTime();
                Mark bm = new Mark(null, bookmark.url, bookmark.title, time, isPrivate, null, 0, null, bookmark.path, 0l);
                bookmarkList.add(bm);
            }
            DatabaseManager.getMainSession().getMarkDao().insertOrReplaceInTx(bookmarkList);
            version++;
            localState = 0;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes all bookmarks to the file in the Netscape bookmark HTML format.
     */
    public boolean exportHtml(File file) {
        if (file == null) {
            return false;
        }
        if (!FileUtils.prepareFile(file)) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            ArrayList<MarkRecord> recordList = listAll();
            List<String> paths = new ArrayList<String>();
            for (MarkRecord record : recordList) {
                String path = record.getMark().getPath();
                if (!StringUtils.isEmpty(path) && !paths.contains(path)) {
                    paths.add(path);
                }
            }
            fileOutputStream = new FileOutputStream(file);
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(fileOutputStream, "utf-8");
            xml.docdecl(" NETSCAPE-Bookmark-file-1");
            xml.text("\n");
            xml.comment(" This is an automatically generated file.\n" + "     It will be read and overwritten.\n" + "     DO NOT EDIT! ");
            xml.text("\n");
            xml.startTag(null, "META");
            xml.attribute(null, "HTTP-EQUIV", "Content-Type");
            xml.attribute(null, "CONTENT", "text/html; charset=UTF-8");
            xml.endTag(null, "META");
            xml.text("\n");
            xml.startTag(null, "TITLE");
            xml.text("Bookmarks");
            xml.endTag(null, "TITLE");
            xml.text("\n");
            xml.startTag(null, "H1");
            xml.text("Bookmarks");
            xml.endTag(null, "H1");
            xml.text("\n");
            xml.startTag(null, "DL");
            xml.flush();
            for (String path : paths) {
                xml.text("\n");
                xml.startTag(null, "DT");
                xml.text("\n");
                xml.startTag(null, "H3");
                xml.text(path);
                xml.endTag(null, "H3");
                xml.text("\n");
                xml.startTag(null, "DL");
                for (MarkRecord record : recordList) {
                    if (StringUtils.isEqual(path, record.getMark().getPath())) {
                        xml.text("\n");
                        xml.startTag(null, "DT");
                        xml.text("\n");
                        xml.startTag(null, "a");
                        xml.attribute(null, "HREF", record.getUrl());
                        long time = record.getTime();
                        if (time > 0) {
                            xml.attribute(null, "ADD_DATE", "" + (time / 1000));
                        }
                        xml.text(record.getTitle());
                        xml.endTag(null, "a");
                        xml.text("\n");
                        xml.endTag(null, "DT");
                        xml.flush();
                    }
                }
                xml.text("\n");
                xml.endTag(null, "DL");
                xml.text("\n");
                xml.endTag(null, "DT");
            }
            xml.startTag(null, "p");
            xml.endTag(null, "p");
            for (MarkRecord record : recordList) {
                if (StringUtils.isEmpty(record.getMark().getPath())) {
                    xml.text("\n");
                    xml.startTag(null, "DT");
                    xml.text("\n");
                    xml.startTag(null, "a");
                    xml.attribute(null, "HREF", record.getUrl());
                    long time = record.getTime();
                    if (time > 0) {
                        xml.attribute(null, "ADD_DATE", "" + (time / 1000));
                    }
                    xml.text(record.getTitle());
                    xml.endTag(null, "a");
                    xml.text("\n");
                    xml.endTag(null, "DT");
                }
            }
            xml.text("\n");
            xml.endTag(null, "DL");
            xml.flush();
            fileOutputStream.close();
            fileOutputStream = null;
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public long getVersion() {
        return version;
    }

    public MarkRecord findLatestByPath(String path) {
        try {
            Mark mark = null;
            boolean inCloud = false;
            if (cloudCache == null) {
                loadCache();
            }
            List<Mark> markList = DatabaseManager.getMainSession().getMarkDao().queryBuilder().where(MarkDao.Properties.Path.eq((Object) path)).orderDesc(MarkDao.Properties.Time).limit(1).list();
            for (Mark item : markList) {
                mark = item;
                if (AccountManager.getInstance().isLoggedIn()) {
                    inCloud = cloudCache.containsKey(mark.getUrl());
                    if (!inCloud) {
                        cacheStale = true;
                    }
                }
                break;
            }
            return mark == null ? null : new MarkRecord(mark, inCloud);
        } catch (Throwable ignored) {

        }

        return null;
    }

    public Mark findByUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            List<Mark> markList = DatabaseManager.getMainSession().getMarkDao().queryBuilder().where(MarkDao.Properties.Url.eq((Object) url)).list();
            if (markList == null) {
                return null;
            }
            if (markList.size() == 0) {
                return null;
            }
            return markList.get(0);
        } catch (Throwable ignored) {

        }
        return null;
    }

    public boolean isLocalEmpty() {
        if (localState == -1) {
            ArrayList<MarkRecord> records = listAll();
            if (records != null && records.size() > 0) {
                localState = 0;
            } else {
                localState = 1;
            }
        }
        if (localState == 1) {
            return true;
        } else {
            return false;
        }
    }

    public List<Mark> searchMarks(String keyword) {
        try {
            if (keyword.length() > 100) {
                keyword = keyword.substring(0, 99);
            }
            return DatabaseManager.getMainSession().getMarkDao().queryBuilder().whereOr(MarkDao.Properties.Url.like("%" + keyword + "%"), MarkDao.Properties.Title.like("%" + keyword + "%"), new de.greenrobot.dao.query.WhereCondition[0]).list();
        } catch (Throwable ignored) {
            return new ArrayList<Mark>();
        }
    }

    public void clearAll() {
        try {
            DatabaseManager.getMainSession().getMarkDao().deleteAll();
            version++;
            syncFromCloud();
        } catch (Throwable ignored) {
        }
    }

    public ArrayList<MarkRecord> listAll() {
        ArrayList<MarkRecord> bookmarks = new ArrayList<MarkRecord>();
        try {
            if (cloudCache == null) {
                loadCache();
            }
            List<Mark> bookmarkList = DatabaseManager.getMainSession().getMarkDao().queryBuilder().orderDesc(MarkDao.Properties.Time).list();
            for (Mark mark : bookmarkList) {
                boolean inCloud = false;
                if (AccountManager.getInstance().isLoggedIn()) {
                    inCloud = cloudCache.containsKey(mark.getUrl());
                    if (!inCloud) {
                        cacheStale = true;
                    }
                }
                bookmarks.add(new MarkRecord(mark, inCloud));
            }
        } catch (Throwable ignored) {
        }
        return bookmarks;
    }

    public List<String> listPaths() {
        List<String> paths = new ArrayList<String>();
        ArrayList<MarkRecord> records = getInstance().listAll();
        if (records != null) {
            Set<String> pathSet = new HashSet<String>();
            for (MarkRecord record : records) {
                String p = record.getMark().getPath();
                if (!StringUtils.isEmpty(p) && !pathSet.contains(p)) {
                    pathSet.add(p);
                    paths.add(p);
                }
            }
        }
        return paths;
    }

    public boolean syncIfNeeded() {
        if (!BrowserSettings.autoSyncBookmarks.getValue()) {
            return false;
        }
        Long lastCheckTime = BrowserSettings.lastCheckCloudBookmarkTime.getValue(0l);
        if (lastCheckTime != null) {
            long delta = System.currentTimeMillis() - lastCheckTime;
            if (delta > 5 * 24 * 3600 * 1000) {
                cacheStale = true;
            }
        }
        if (loadCache() == null // 本地没有cache文件
                || cacheStale // 本地有cache,但是需要更新
                || PreferenceStore.getUserBoolean("KEY_BOOKMARK_NEED_SYNC", false)) {
            if (syncFromCloud()) {
                cacheStale = false;
                version++;
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean syncFromCloud() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return false;
        }
        if (syncing) {
            return false;
        }
        syncing = true;
        try {
            AnalyticsUtils.reportClick("syncFromCloud");
            ToastUtils.debugLog("开始同步");
            // network
            Bookmark[] bookmarks = RpcManager.serviceClient.getList();
            String json = JsonUtils.toJson(bookmarks);
            if (json == null) {
                syncing = false;
                return false;
            }
            PreferenceStore.putUserString("KEY_BOOKMARK_CLOUD_CACHE", json);

            Map<String, Bookmark> map = new HashMap<String, Bookmark>();
            for (Bookmark bookmark : bookmarks) {
                map.put(bookmark.getUrl(), bookmark);
            }
            cloudCache = map;
            // middle
            List<Mark> localBookmarks = DatabaseManager.getMainSession().getMarkDao().queryBuilder().orderDesc(MarkDao.Properties.Time).list();
            List<Mark> noCloudRecords = new ArrayList<Mark>();
            Map<String, Mark> dbMap = new HashMap<String, Mark>();
            if (localBookmarks != null) {
                for (Mark mark : localBookmarks) {
                    dbMap.put(mark.getUrl(), mark);
                    if (!cloudCache.containsKey(mark.getUrl())) {
                        noCloudRecords.add(mark);
                    }
                }
            }
            // local
            List<Mark> temp = new ArrayList<Mark>();
            for (Bookmark bookmark : bookmarks) {
                Mark bm = dbMap.get(bookmark.getUrl());
                if (bm == null) {
                    long time = DateUtils.parseFullDateTime(bookmark.getCrate_time());
                    bm = new Mark(null, bookmark.getUrl(), bookmark.getTitle(), time == 0 ? null : time, null, null, null, null, bookmark.getPath(), null);
                }
                temp.add(bm);
            }
            DatabaseManager.getMainSession().getMarkDao().insertOrReplaceInTx(temp);
            // upload
            boolean success = true;
            if (!noCloudRecords.isEmpty()) {
                ToastUtils.debugLog("开始上传未同步");
                for (Mark mark : noCloudRecords) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        success = false;
                        break;
                    }
                    if (!hasCloudSpace()) {
                        success = false;
                        break;
                    }
                    Bookmark bookmark = RpcManager.serviceClient.addBookmark(mark.getUrl(), mark.getTitle(), mark.getPath());
                    if (bookmark != null) {
                        cloudCache.put(bookmark.getUrl(), bookmark);
                    } else {
                        success = false;
                    }
                }
                saveCache();
            }
            syncing = false;
            if (success) {
                PreferenceStore.putUserBoolean("KEY_BOOKMARK_NEED_SYNC", false);
            }
            // last check
            BrowserSettings.lastCheckCloudBookmarkTime.setValue(System.currentTimeMillis());

            version++;
            localState = -1;
            return true;
        } catch (RpcCancelledException ignored) {
        } catch (RpcException ignored) {
        } catch (Throwable ignored) {
        }
        syncing = false;
        return false;
    }

    public boolean hasCloudSpace() {
        if (cloudCache == null) {
            return true;
        }
        int max = AccountManager.getInstance().getVipConfig().cloudBookmarkSpaces;
        return cloudCache.size() < max;
    }
}
