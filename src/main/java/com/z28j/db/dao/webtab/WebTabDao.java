/*
 * greenDAO mapping between WebTab objects and the WEB_TAB table. Properties gives each field an
 * ordinal that is its cursor offset and, plus one, its statement parameter index. bindValues, both
 * readEntity forms and readKey rely on that same order, which createTable also follows. Inserts
 * write the new row id back into the entity through updateKeyAfterInsert.
 */
package com.z28j.db.dao.webtab;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "WEB_TAB".
 */
public class WebTabDao extends AbstractDao<WebTab, Long> {

    public static final String TABLENAME = "WEB_TAB";

    /**
     * Properties of entity WebTab.
     */
    public static class Properties {
        /**
         * Only Id is marked as the primary key, stored in the "_id" column; ordinals 0 to 7 must
         * match the column order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Screenshoturl = new Property(1, String.class, "screenshoturl", false, "SCREENSHOTURL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Isprivate = new Property(4, Boolean.class, "isprivate", false, "ISPRIVATE");
        public final static Property Time = new Property(5, Long.class, "time", false, "TIME");
        public final static Property Iconpath = new Property(6, String.class, "iconpath", false, "ICONPATH");
        public final static Property Color = new Property(7, Integer.class, "color", false, "COLOR");
    }

    public WebTabDao(DaoConfig config) {
        super(config);
    }

    public WebTabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes "CREATE TABLE IF NOT EXISTS", so calling it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, which SQLite treats as the row id, so an insert with a
        // null id gets an id assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_TAB\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCREENSHOTURL\" TEXT," + // 1: screenshoturl
                "\"TITLE\" TEXT," + // 2: title
                "\"URL\" TEXT," + // 3: url
                "\"ISPRIVATE\" INTEGER," + // 4: isprivate
                "\"TIME\" INTEGER," + // 5: time
                "\"ICONPATH\" TEXT," + // 6: iconpath
                "\"COLOR\" INTEGER);"); // 7: color
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_TAB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WebTab entity) {
        // Clearing first resets every parameter to NULL, so a field left unbound because it is
        // null is stored as NULL rather than as a value bound earlier.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so each Property with ordinal n binds at n + 1.
            stmt.bindLong(1, id);
        }

        String screenshoturl = entity.getScreenshoturl();
        if (screenshoturl != null) {
            stmt.bindString(2, screenshoturl);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        Boolean isprivate = entity.getIsprivate();
        if (isprivate != null) {
            // Booleans are stored as 1 or 0 in the INTEGER column.
            stmt.bindLong(5, isprivate ? 1L : 0L);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(6, time);
        }

        String iconpath = entity.getIconpath();
        if (iconpath != null) {
            stmt.bindString(7, iconpath);
        }

        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(8, color);
        }
    }

    @Override
    public Long getKey(WebTab entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public WebTab readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the same code works when they
        // follow other columns; each NULL column becomes null, and any non-zero isprivate value
        // reads as true.
        WebTab entity = new WebTab(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // screenshoturl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isprivate
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // time
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // iconpath
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // color
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebTab entity, int offset) {
        // Refreshes an existing object in place and overwrites every field, with null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScreenshoturl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsprivate(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIconpath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setColor(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(WebTab entity, long rowId) {
        // The SQLite row id becomes the entity's id; for example, inserting a tab with a null id
        // that lands in row 7 sets its id to 7.
        entity.setId(rowId);
        return rowId;
    }
}
