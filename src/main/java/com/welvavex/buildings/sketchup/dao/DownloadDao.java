/*
 * Maps download records to and from the DOWNLOAD table through greenDAO's AbstractDao; each record
 * holds timing, an attempt count, a URL, byte counts, a file path and an optional resource id.
 * bindValues writes the ten columns into a statement, readEntity builds or refills an entity from
 * cursor columns at an offset, and updateKeyAfterInsert copies the new row id back. Unlike the
 * BASE_ENTITY_M2_M and COLLECTION DAOs, it keeps the DaoSession and hands it to every entity it
 * attaches. Dates are stored as INTEGER millisecond values and rebuilt as java.util.Date on read.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.Download;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOAD".
*/
public class DownloadDao extends AbstractDao<Download, Long> {

    public static final String TABLENAME = "DOWNLOAD";

    /**
     * Properties of entity Download.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The three Date properties map to INTEGER columns that hold getTime() milliseconds, not
         * text.
         */
        public final static Property Dl_begin_date = new Property(1, java.util.Date.class, "dl_begin_date", false, "DL_BEGIN_DATE");
        public final static Property Dl_attempts = new Property(2, Integer.class, "dl_attempts", false, "DL_ATTEMPTS");
        public final static Property Dl_url = new Property(3, String.class, "dl_url", false, "DL_URL");
        public final static Property Dl_bytes_downloaded = new Property(4, Integer.class, "dl_bytes_downloaded", false, "DL_BYTES_DOWNLOADED");
        public final static Property Dl_filepath = new Property(5, String.class, "dl_filepath", false, "DL_FILEPATH");
        public final static Property Dl_filesize = new Property(6, Integer.class, "dl_filesize", false, "DL_FILESIZE");
        public final static Property Dl_end_date = new Property(7, java.util.Date.class, "dl_end_date", false, "DL_END_DATE");
        public final static Property Dl_last_attempt_date = new Property(8, java.util.Date.class, "dl_last_attempt_date", false, "DL_LAST_ATTEMPT_DATE");
        /**
         * RESOURCE_ID is a nullable long, and createTable declares no foreign key for it, so a row
         * may name no resource or an id that has no row in RESOURCE.
         */
        public final static Property ResourceId = new Property(9, Long.class, "resourceId", false, "RESOURCE_ID");
    };

    /**
     * Set once in the constructor so that attachEntity can pass it to each entity.
     */
    private DaoSession daoSession;

    public DownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOAD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DL_BEGIN_DATE' INTEGER," + // 1: dl_begin_date
                "'DL_ATTEMPTS' INTEGER," + // 2: dl_attempts
                "'DL_URL' TEXT," + // 3: dl_url
                "'DL_BYTES_DOWNLOADED' INTEGER," + // 4: dl_bytes_downloaded
                "'DL_FILEPATH' TEXT," + // 5: dl_filepath
                "'DL_FILESIZE' INTEGER," + // 6: dl_filesize
                "'DL_END_DATE' INTEGER," + // 7: dl_end_date
                "'DL_LAST_ATTEMPT_DATE' INTEGER," + // 8: dl_last_attempt_date
                "'RESOURCE_ID' INTEGER);"); // 9: resourceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOAD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Download entity) {
        // Clearing first means each null field below is written as SQL NULL, and a null id makes
        // SQLite assign the next autoincrement key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date dl_begin_date = entity.getDl_begin_date();
        if (dl_begin_date != null) {
            // A Date is stored as its epoch milliseconds; for example, a Date whose getTime() is
            // 1500 is stored as 1500 and read back as new Date(1500).
            stmt.bindLong(2, dl_begin_date.getTime());
        }
 
        Integer dl_attempts = entity.getDl_attempts();
        if (dl_attempts != null) {
            // Integer values are widened to long for binding, so an attempt count of 3 is stored
            // as INTEGER 3.
            stmt.bindLong(3, dl_attempts);
        }
 
        String dl_url = entity.getDl_url();
        if (dl_url != null) {
            stmt.bindString(4, dl_url);
        }
 
        Integer dl_bytes_downloaded = entity.getDl_bytes_downloaded();
        if (dl_bytes_downloaded != null) {
            stmt.bindLong(5, dl_bytes_downloaded);
        }
 
        String dl_filepath = entity.getDl_filepath();
        if (dl_filepath != null) {
            stmt.bindString(6, dl_filepath);
        }
 
        Integer dl_filesize = entity.getDl_filesize();
        if (dl_filesize != null) {
            stmt.bindLong(7, dl_filesize);
        }
 
        java.util.Date dl_end_date = entity.getDl_end_date();
        if (dl_end_date != null) {
            stmt.bindLong(8, dl_end_date.getTime());
        }
 
        java.util.Date dl_last_attempt_date = entity.getDl_last_attempt_date();
        if (dl_last_attempt_date != null) {
            stmt.bindLong(9, dl_last_attempt_date.getTime());
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(10, resourceId);
        }
    }

    @Override
    protected void attachEntity(Download entity) {
        super.attachEntity(entity);
        // Runs the base attach step first and then gives the entity this DAO's session, so every
        // entity this DAO attaches carries the session that produced it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Download readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 9 follow the property ordinals, and each column is null-checked first
        // because getInt and getLong return primitives, so a NULL date or count stays null instead
        // of being read as a number.
        Download entity = new Download( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // dl_begin_date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // dl_attempts
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dl_url
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // dl_bytes_downloaded
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dl_filepath
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // dl_filesize
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // dl_end_date
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // dl_last_attempt_date
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // resourceId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Download entity, int offset) {
        // Overwrites every field of an existing instance, setting null where a column is NULL, so
        // nothing from its earlier state is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDl_begin_date(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setDl_attempts(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDl_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDl_bytes_downloaded(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDl_filepath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDl_filesize(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDl_end_date(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setDl_last_attempt_date(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setResourceId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Download entity, long rowId) {
        // rowId is the SQLite row id of the new row, which for this INTEGER PRIMARY KEY is the _id
        // value; the entity is updated in place and the same value is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Download entity) {
        // A null entity gives a null key instead of throwing, and an entity whose id has not been
        // set also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
