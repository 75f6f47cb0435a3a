/*
 * Connects WebApp objects to the WEB_APP table through greenDAO's AbstractDao hooks. To save,
 * bindValues copies the nine fields into a prepared statement. To load, readEntity turns a cursor
 * row into a new WebApp or refreshes one already held. The column order in createTable is the
 * contract that Properties, bindValues and both readEntity methods follow, so all four must change
 * together. Each insert hands SQLite's row id back to the entity as its id.
 */
package com.z28j.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "WEB_APP".
 */
public class WebAppDao extends AbstractDao<WebApp, Long> {

    public static final String TABLENAME = "WEB_APP";

    /**
     * Properties of entity WebApp. Ordinals follow the column order in createTable.
     */
    public static class Properties {
        /**
         * Ordinal n means statement parameter n + 1 and cursor column offset + n. Id is the only
         * primary-key property, stored as "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Wid = new Property(1, String.class, "wid", false, "WID");
        public final static Property Category = new Property(2, String.class, "category", false, "CATEGORY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Iconurl = new Property(5, String.class, "iconurl", false, "ICONURL");
        public final static Property Bgcolor = new Property(6, String.class, "bgcolor", false, "BGCOLOR");
        public final static Property Iconcolor = new Property(7, String.class, "iconcolor", false, "ICONCOLOR");
        /**
         * Besides the key, the only non-text column.
         */
        public final static Property Iconpadding = new Property(8, Integer.class, "iconpadding", false, "ICONPADDING");
    }

    public WebAppDao(DaoConfig config) {
        super(config);
    }

    public WebAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // As INTEGER PRIMARY KEY, "_id" is the rowid, so a row inserted with no id bound gets one
        // from SQLite. Passing false for ifNotExists makes this fail when WEB_APP already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"WID\" TEXT," + // 1: wid
                "\"CATEGORY\" TEXT," + // 2: category
                "\"NAME\" TEXT," + // 3: name
                "\"URL\" TEXT," + // 4: url
                "\"ICONURL\" TEXT," + // 5: iconurl
                "\"BGCOLOR\" TEXT," + // 6: bgcolor
                "\"ICONCOLOR\" TEXT," + // 7: iconcolor
                "\"ICONPADDING\" INTEGER);"); // 8: iconpadding
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing false for ifExists makes this throw when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_APP\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WebApp entity) {
        // Clears whatever the previous entity bound, so each null field below stays NULL in the
        // row rather than inheriting an old value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Indexes start at 1, one above the Properties ordinal.
            stmt.bindLong(1, id);
        }

        String wid = entity.getWid();
        if (wid != null) {
            stmt.bindString(2, wid);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(3, category);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String iconurl = entity.getIconurl();
        if (iconurl != null) {
            stmt.bindString(6, iconurl);
        }

        String bgcolor = entity.getBgcolor();
        if (bgcolor != null) {
            stmt.bindString(7, bgcolor);
        }

        String iconcolor = entity.getIconcolor();
        if (iconcolor != null) {
            stmt.bindString(8, iconcolor);
        }

        Integer iconpadding = entity.getIconpadding();
        if (iconpadding != null) {
            // The Integer widens to long for binding and is read back with getInt.
            stmt.bindLong(9, iconpadding);
        }
    }

    @Override
    public Long getKey(WebApp entity) {
        if (entity != null) {
            // Returns null both for a null entity and for one not yet inserted.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows AbstractDao to update and refresh existing rows.
        return true;
    }

    @Override
    public WebApp readEntity(Cursor cursor, int offset) {
        // Reads nine columns starting at offset and turns each SQL NULL into null; a caller whose
        // cursor puts other columns first passes a larger offset.
        WebApp entity = new WebApp(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // category
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconurl
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bgcolor
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // iconcolor
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // iconpadding
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebApp entity, int offset) {
        // Overwrites every field of the given WebApp from the row, nulls included, instead of
        // creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconurl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBgcolor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIconcolor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIconpadding(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the "_id" column is read here.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(WebApp entity, long rowId) {
        // The insert's row id equals "_id" for this table, so the entity learns its key here and
        // the same value is returned.
        entity.setId(rowId);
        return rowId;
    }
}
