/*
 * greenDAO session for the web tab database, holding one WebTabDao that uses its own copy of the
 * shared config.
 */
package com.z28j.db.dao.webtab;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig webTabDaoConfig;

    private final WebTabDao webTabDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here private to this session, rather than in the
        // shared map's config.
        webTabDaoConfig = daoConfigMap.get(WebTabDao.class).clone();
        webTabDaoConfig.initIdentityScope(type);

        webTabDao = new WebTabDao(webTabDaoConfig, this);

        registerDao(WebTab.class, webTabDao);
    }

    /**
     * Empties the cached entity identities; rows in the database stay.
     */
    public void clear() {
        webTabDaoConfig.getIdentityScope().clear();
    }

    public WebTabDao getWebTabDao() {
        return webTabDao;
    }

}
