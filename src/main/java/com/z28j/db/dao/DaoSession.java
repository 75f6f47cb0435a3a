/*
 * Given the master's config map, clones each of the four DAO configs and gives each clone an
 * identity scope of the requested type. It then builds the DAOs on those clones and registers each
 * DAO under its entity class. The getters hand out the same four DAO instances for the life of the
 * session.
 */
package com.z28j.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the main database: history, bookmarks, home web apps and downloads.
 */
public class DaoSession extends AbstractDaoSession {

    private final HistoryDao historyDao;
    private final MarkDao markDao;
    private final WebAppDao webAppDao;
    private final DownloadFileDao downloadFileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned so that the identity scope set up here belongs to this session
        // alone and is not shared by other sessions made from the same master.
        DaoConfig historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        DaoConfig markDaoConfig = daoConfigMap.get(MarkDao.class).clone();
        markDaoConfig.initIdentityScope(type);

        DaoConfig webAppDaoConfig = daoConfigMap.get(WebAppDao.class).clone();
        webAppDaoConfig.initIdentityScope(type);

        DaoConfig downloadFileDaoConfig = daoConfigMap.get(DownloadFileDao.class).clone();
        downloadFileDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs have their identity scopes, and each DAO
        // receives this session.
        historyDao = new HistoryDao(historyDaoConfig, this);
        markDao = new MarkDao(markDaoConfig, this);
        webAppDao = new WebAppDao(webAppDaoConfig, this);
        downloadFileDao = new DownloadFileDao(downloadFileDaoConfig, this);

        // Registering by entity class lets the session's generic methods route, for example, a
        // Mark to markDao.
        registerDao(History.class, historyDao);
        registerDao(Mark.class, markDao);
        registerDao(WebApp.class, webAppDao);
        registerDao(DownloadFile.class, downloadFileDao);
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public MarkDao getMarkDao() {
        return markDao;
    }

    public WebAppDao getWebAppDao() {
        return webAppDao;
    }

    public DownloadFileDao getDownloadFileDao() {
        return downloadFileDao;
    }

}
