/*
 * Maps DownloadFile onto the eight-column DOWNLOAD_FILE table. createTable and dropTable manage
 * the schema, and bindValues writes an entity into a prepared statement. readEntity and readKey
 * read cursor columns back, and updateKeyAfterInsert stores the new row id. The same column order
 * holds for the Properties ordinals, the CREATE TABLE list, the one-based bind indexes and the
 * zero-based cursor offsets, so a column added in one place must be added at the same position in
 * all four.
 */
package com.z28j.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_FILE".
 */
public class DownloadFileDao extends AbstractDao<DownloadFile, Long> {

    public static final String TABLENAME = "DOWNLOAD_FILE";

    /**
     * Properties of entity DownloadFile. Ordinals follow the column order in createTable.
     */
    public static class Properties {
        /**
         * Ordinal 0, marked as the primary key and stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property File = new Property(1, String.class, "file", false, "FILE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Total_size = new Property(3, Long.class, "total_size", false, "TOTAL_SIZE");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property Mime = new Property(5, String.class, "mime", false, "MIME");
        public final static Property Referer = new Property(6, String.class, "referer", false, "REFERER");
        public final static Property UserAgent = new Property(7, String.class, "userAgent", false, "USER_AGENT");
    }

    public DownloadFileDao(DaoConfig config) {
        super(config);
    }

    public DownloadFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_FILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE\" TEXT," + // 1: file
                "\"URL\" TEXT," + // 2: url
                "\"TOTAL_SIZE\" INTEGER," + // 3: total_size
                "\"TIME\" INTEGER," + // 4: time
                "\"MIME\" TEXT," + // 5: mime
                "\"REFERER\" TEXT," + // 6: referer
                "\"USER_AGENT\" TEXT);"); // 7: userAgent
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadFile entity) {
        // Clearing first matters when a statement is reused: a null field is simply not bound
        // below, so it must read as NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so the id at ordinal 0 binds at index 1, and every later
            // field binds at its ordinal plus one.
            stmt.bindLong(1, id);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(2, file);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        Long total_size = entity.getTotal_size();
        if (total_size != null) {
            stmt.bindLong(4, total_size);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }

        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(6, mime);
        }

        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(7, referer);
        }

        String userAgent = entity.getUserAgent();
        if (userAgent != null) {
            // userAgent, at ordinal 7, is the last column and binds at index 8.
            stmt.bindString(8, userAgent);
        }
    }

    @Override
    public Long getKey(DownloadFile entity) {
        if (entity != null) {
            // A null entity gives a null key instead of an exception.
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
    public DownloadFile readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the in-place readEntity below.
        DownloadFile entity = new DownloadFile();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadFile entity, int offset) {
        // offset is the index of this entity's first column in the cursor. Each isNull check turns
        // SQL NULL into a Java null instead of a number.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFile(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotal_size(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReferer(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserAgent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(DownloadFile entity, long rowId) {
        // An insert with a null id lets SQLite choose the row id, for example 42, because "_id" is
        // an INTEGER PRIMARY KEY. The entity's id becomes 42, and 42 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
}
