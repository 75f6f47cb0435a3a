/*
 * Maps Mark objects to rows of the MARK table for greenDAO's AbstractDao, which calls these hooks.
 * Writing goes from the entity through bindValues into an insert or update statement. Reading goes
 * from a cursor through readEntity, and readKey reads the key alone. createTable, Properties,
 * bindValues and both readEntity methods share one column order, so a column that is added or
 * moved must change in all of them together. After an insert, updateKeyAfterInsert copies SQLite's
 * row id into the entity.
 */
package com.z28j.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MARK".
 */
public class MarkDao extends AbstractDao<Mark, Long> {

    /**
     * Table name, matching the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MARK";

    /**
     * Properties of entity Mark. Ordinals follow the column order in createTable.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's index within this entity's columns: bindValues binds at
         * ordinal + 1 and readEntity reads at offset + ordinal. Only Id is marked as primary key,
         * and it maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(3, Long.class, "time", false, "TIME");
        /**
         * A Boolean in Java but an INTEGER column; bindValues and readEntity do the 1/0 mapping.
         */
        public final static Property Isprivate = new Property(4, Boolean.class, "isprivate", false, "ISPRIVATE");
        public final static Property Iconpath = new Property(5, String.class, "iconpath", false, "ICONPATH");
        public final static Property Color = new Property(6, Integer.class, "color", false, "COLOR");
        public final static Property HistoryId = new Property(7, Long.class, "historyId", false, "HISTORY_ID");
        public final static Property Path = new Property(8, String.class, "path", false, "PATH");
        public final static Property UpdateTime = new Property(9, Long.class, "updateTime", false, "UPDATE_TIME");
    }

    public MarkDao(DaoConfig config) {
        super(config);
    }

    public MarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is INTEGER PRIMARY KEY, so it aliases SQLite's rowid, and an insert with no id
        // bound lets SQLite pick one. With ifNotExists false the statement fails if MARK already
        // exists.
        db.execSQL("CREATE TABLE " + constraint + "\"MARK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TITLE\" TEXT," + // 2: title
                "\"TIME\" INTEGER," + // 3: time
                "\"ISPRIVATE\" INTEGER," + // 4: isprivate
                "\"ICONPATH\" TEXT," + // 5: iconpath
                "\"COLOR\" INTEGER," + // 6: color
                "\"HISTORY_ID\" INTEGER," + // 7: historyId
                "\"PATH\" TEXT," + // 8: path
                "\"UPDATE_TIME\" INTEGER);"); // 9: updateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MARK\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Mark entity) {
        // The statement is reused across entities; clearing first makes every field left unbound
        // below go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, so column ordinal 0 binds at 1.
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, time);
        }

        Boolean isprivate = entity.getIsprivate();
        if (isprivate != null) {
            // true is stored as 1 and false as 0; null stays NULL.
            stmt.bindLong(5, isprivate ? 1L : 0L);
        }

        String iconpath = entity.getIconpath();
        if (iconpath != null) {
            stmt.bindString(6, iconpath);
        }

        Integer color = entity.getColor();
        if (color != null) {
            // The int widens to a long for binding; readEntity reads it back with getInt.
            stmt.bindLong(7, color);
        }

        Long historyId = entity.getHistoryId();
        if (historyId != null) {
            stmt.bindLong(8, historyId);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime);
        }
    }

    @Override
    public Long getKey(Mark entity) {
        // A null entity gives a null key instead of throwing, and so does a Mark not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh on Mark rows.
        return true;
    }

    @Override
    public Mark readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, so the same code serves
        // plain queries (offset 0) and rows where other columns come first. Each column is checked
        // with isNull, so SQL NULL becomes a null wrapper rather than 0 or false.
        Mark entity = new Mark(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // time
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isprivate
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconpath
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // color
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // historyId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // path
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Mark entity, int offset) {
        // Uses the same mapping as the other readEntity but fills an existing Mark in place,
        // overwriting every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Any non-zero stored value reads as true: 1 gives true, 0 gives false.
        entity.setIsprivate(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIconpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setColor(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHistoryId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the "_id" column; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Mark entity, long rowId) {
        // For a table whose key is INTEGER PRIMARY KEY, the row id returned by the insert is the
        // "_id" value, so it is stored on the entity and also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
}
