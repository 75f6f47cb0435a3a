package com.z28j.db.dao.webtab;

import a.a.a.b.d;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Session holding the single WebTabDao, built from the shared config map.
 */
public class DaoSession extends c_2 {

    private final a_2 webTabDaoConfig;

    private final WebTabDao webTabDao;

    public DaoSession(SQLiteDatabase db, d type,
                      Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // Throws NullPointerException if the map has no entry for WebTabDao.
        webTabDaoConfig = daoConfigMap.get(WebTabDao.class).a();
        webTabDaoConfig.a(type);

        webTabDao = new WebTabDao(webTabDaoConfig, this);

        registerDao(WebTab.class, webTabDao);
    }

    public void clear() {
        webTabDaoConfig.b().a();
    }

    public WebTabDao getWebTabDao() {
        return webTabDao;
    }

}
