/*
 * Registers the HISTORY, MARK, WEB_APP and DOWNLOAD_FILE DAOs under one schema version.
 * createAllTables creates their tables, and OpenHelper runs it on a new database. newSession hands
 * the registered configs to a DaoSession, which builds the DAOs from them.
 */
package com.z28j.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the main database "jilua_browser_db". Version 14 added MARK.PATH and
 * MARK.UPDATE_TIME, version 15 added HISTORY.TYPE (see DatabaseManager's onUpgrade).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster. Raising it makes SQLiteOpenHelper
     * call onUpgrade, which OpenHelper leaves abstract, so every subclass must supply it.
     */
    public static final int SCHEMA_VERSION = 15;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        HistoryDao.createTable(db, ifNotExists);
        MarkDao.createTable(db, ifNotExists);
        WebAppDao.createTable(db, ifNotExists);
        DownloadFileDao.createTable(db, ifNotExists);
    }

    /**
     * Creates the tables on first open; subclasses say how to upgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // On a brand-new database none of the tables exist yet, so no IF NOT EXISTS clause is
            // needed.
            createAllTables(db, false);
        }
    }

    /**
     * DaoSession's constructor looks up each of these four classes in daoConfigMap, so each one
     * must be registered here.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(MarkDao.class);
        registerDaoClass(WebAppDao.class);
        registerDaoClass(DownloadFileDao.class);
    }

    /**
     * Uses the Session identity scope by default.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
