/*
 * Maps History onto the nine-column HISTORY table. createTable and dropTable manage the schema,
 * and bindValues writes an entity into a prepared statement. The two readEntity methods and
 * readKey read cursor columns back, and updateKeyAfterInsert stores the new row id. Properties
 * ordinals, CREATE TABLE order, one-based bind indexes and zero-based cursor offsets all follow
 * one column order, and Boolean fields become INTEGER 1 or 0 on the way in and nonzero or zero on
 * the way out.
 */
package com.z28j.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History. Ordinals follow the column order in createTable.
     */
    public static class Properties {
        /**
         * Ordinal 0, marked as the primary key and stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(3, Long.class, "time", false, "TIME");
        /**
         * Boolean properties are stored in INTEGER columns.
         */
        public final static Property Isprivate = new Property(4, Boolean.class, "isprivate", false, "ISPRIVATE");
        public final static Property Iconpath = new Property(5, String.class, "iconpath", false, "ICONPATH");
        public final static Property Ismark = new Property(6, Boolean.class, "ismark", false, "ISMARK");
        public final static Property Color = new Property(7, Integer.class, "color", false, "COLOR");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
    }

    public HistoryDao(DaoConfig config) {
        super(config);
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TITLE\" TEXT," + // 2: title
                "\"TIME\" INTEGER," + // 3: time
                "\"ISPRIVATE\" INTEGER," + // 4: isprivate
                "\"ICONPATH\" TEXT," + // 5: iconpath
                "\"ISMARK\" INTEGER," + // 6: ismark
                "\"COLOR\" INTEGER," + // 7: color
                "\"TYPE\" INTEGER);"); // 8: type
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, History entity) {
        // Null fields are skipped below, so clearing the old bindings first is what makes them
        // NULL when the statement is reused.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based: the id at ordinal 0 goes to index 1, and each field
            // binds at its ordinal plus one.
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
            // true binds as 1 and false as 0. A null Boolean stays unbound and so becomes NULL.
            stmt.bindLong(5, isprivate ? 1L : 0L);
        }

        String iconpath = entity.getIconpath();
        if (iconpath != null) {
            stmt.bindString(6, iconpath);
        }

        Boolean ismark = entity.getIsmark();
        if (ismark != null) {
            stmt.bindLong(7, ismark ? 1L : 0L);
        }

        Integer color = entity.getColor();
        if (color != null) {
            // The Integer color widens to a long for binding and is read back with getInt.
            stmt.bindLong(8, color);
        }

        Integer type = entity.getType();
        if (type != null) {
            // type, at ordinal 8, binds at index 9, the last column.
            stmt.bindLong(9, type);
        }
    }

    @Override
    public Long getKey(History entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls write an existing row back.
        return true;
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Builds a new History from the columns starting at offset, passing them in column order
        // to match the constructor's parameter order.
        History entity = new History(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // time
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isprivate
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconpath
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // ismark
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // color
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // type
        );
        // The isprivate and ismark columns read true for any nonzero value, so 1 gives true and 0
        // gives false.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Fills an existing instance in place with the same column-by-column conversions as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // The NULL check comes first, so a NULL flag becomes null rather than false.
        entity.setIsprivate(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIconpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsmark(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setColor(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(History entity, long rowId) {
        // "_id" is an INTEGER PRIMARY KEY, so the SQLite row id returned by the insert is the new
        // id. An entity inserted with a null id and given row 7 ends up with id 7.
        entity.setId(rowId);
        return rowId;
    }
}
