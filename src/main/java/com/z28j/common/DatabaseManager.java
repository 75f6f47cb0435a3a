/*
 * Opens the app's two greenDAO SQLite databases, a main one holding the MARK and HISTORY tables
 * and a separate one for web tabs, and keeps one session for each in static fields. initDatabases
 * must run before either getter, which return null until then; repeat calls reuse the open
 * sessions. Upgrades of the main database add columns with ALTER TABLE, mapping each DAO
 * property's Java type to a SQLite column type.
 */
package com.z28j.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.z28j.db.dao.DaoMaster;
import com.z28j.db.dao.DaoSession;
import com.z28j.db.dao.HistoryDao;
import com.z28j.db.dao.MarkDao;
import com.z28j.mango.util.LogUtils;

public class DatabaseManager {

    private static DaoSession mainSession;
    private static com.z28j.db.dao.webtab.DaoSession webTabSession;

    public static DaoSession getMainSession() {
        return mainSession;
    }

    public static void initDatabases(Context context) {
        if (mainSession == null) {
            DaoMaster.OpenHelper helper;
            helper = new DaoMaster.OpenHelper(context, "jilua_browser_db", null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // 版本数据库升级表新增列标识
                    if (oldVersion < 14 && newVersion >= 14) {
                        addColumn(db, "MARK", MarkDao.Properties.Path);
                        addColumn(db, "MARK", MarkDao.Properties.UpdateTime);
                    }
                    // 版本数据库升级表新增列标识
                    if (oldVersion < 15 && newVersion >= 15) {
                        addColumn(db, "HISTORY", HistoryDao.Properties.Type);
                    }
                }
            };
            // getWritableDatabase creates or upgrades the file, so onUpgrade has run before the
            // session is built.
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            mainSession = daoMaster.newSession();
        }
        if (webTabSession == null) {
            com.z28j.db.dao.webtab.DaoMaster.OpenHelper helper;
            // This onUpgrade changes nothing, so schema changes to this database's tables are not
            // applied to existing files.
            helper = new com.z28j.db.dao.webtab.DaoMaster.OpenHelper(context, "jilua_browser_db_webtab", null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // do nothing.
                }
            };
            SQLiteDatabase db = helper.getWritableDatabase();
            com.z28j.db.dao.webtab.DaoMaster daoMaster = new com.z28j.db.dao.webtab.DaoMaster(db);
            webTabSession = daoMaster.newSession();
        }
    }

    public static com.z28j.db.dao.webtab.DaoSession getWebTabSession() {
        return webTabSession;
    }

    /**
     * 数据库升级增加列
     * @param db       数据库
     * @param table    表名
     * @param property 列属性
     */
    private static void addColumn(SQLiteDatabase db, String table, de.greenrobot.dao.Property property) {
        // For example, a String property yields "ALTER TABLE MARK ADD COLUMN <its column name>
        // TEXT".
        String log = String.format("ALTER TABLE %s ADD COLUMN %s %s",
                table, property.columnName, columnTypeOf(property));
        // Errors such as the column already existing are logged and swallowed, so the rest of the
        // upgrade still runs.
        try {
            db.execSQL(log);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    private static String columnTypeOf(de.greenrobot.dao.Property property) {
        // Only boxed classes are compared. Any other type, primitive class objects included, gets
        // "", and its column is added with no declared type.
        if (property.type == String.class) {
            return "TEXT";
        }
        if (property.type == Boolean.class || property.type == Byte.class
                || property.type == Short.class || property.type == Integer.class
                || property.type == Long.class) {
            return "INTEGER";
        }
        if (property.type == Float.class || property.type == Double.class) {
            return "REAL";
        }
        return "";
    }
}
