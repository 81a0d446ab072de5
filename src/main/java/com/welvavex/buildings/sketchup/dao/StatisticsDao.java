/*
 * Maps Statistics objects to the STATISTICS table, where four date fields are stored as epoch
 * milliseconds. baseid is a primitive long in a NOT NULL UNIQUE column, so each base id has at
 * most one Statistics row. Like ModelDao, it keeps its DaoSession and gives it to each entity in
 * attachEntity. Writes go through bindValues with bind index ordinal plus one, and reads use
 * cursor index offset plus ordinal, both in CREATE TABLE column order.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.Statistics;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STATISTICS".
*/
public class StatisticsDao extends AbstractDao<Statistics, Long> {

    public static final String TABLENAME = "STATISTICS";

    /**
     * Properties of entity Statistics.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Date property becomes an INTEGER column holding getTime() milliseconds.
         */
        public final static Property Imported_date = new Property(1, java.util.Date.class, "imported_date", false, "IMPORTED_DATE");
        public final static Property Last_launch_date = new Property(2, java.util.Date.class, "last_launch_date", false, "LAST_LAUNCH_DATE");
        public final static Property Launch_count = new Property(3, Integer.class, "launch_count", false, "LAUNCH_COUNT");
        public final static Property Download_finished_date = new Property(4, java.util.Date.class, "download_finished_date", false, "DOWNLOAD_FINISHED_DATE");
        public final static Property Download_initiated_date = new Property(5, java.util.Date.class, "download_initiated_date", false, "DOWNLOAD_INITIATED_DATE");
        /**
         * A primitive long with no null case, matching the NOT NULL UNIQUE column.
         */
        public final static Property Baseid = new Property(6, long.class, "baseid", false, "BASEID");
    };

    /**
     * Kept so attachEntity can pass it to each Statistics entity.
     */
    private DaoSession daoSession;

    public StatisticsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE on BASEID means inserting a second row with an existing baseid fails with a
        // constraint error instead of adding a row.
        db.execSQL("CREATE TABLE " + constraint + "'STATISTICS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'IMPORTED_DATE' INTEGER," + // 1: imported_date
                "'LAST_LAUNCH_DATE' INTEGER," + // 2: last_launch_date
                "'LAUNCH_COUNT' INTEGER," + // 3: launch_count
                "'DOWNLOAD_FINISHED_DATE' INTEGER," + // 4: download_finished_date
                "'DOWNLOAD_INITIATED_DATE' INTEGER," + // 5: download_initiated_date
                "'BASEID' INTEGER NOT NULL UNIQUE);"); // 6: baseid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATISTICS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Statistics entity) {
        // Clearing old bindings makes each null field below go in as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date imported_date = entity.getImported_date();
        if (imported_date != null) {
            // For example, a Date 2000 ms after the epoch is bound as 2000 and read back as new
            // Date(2000).
            stmt.bindLong(2, imported_date.getTime());
        }
 
        java.util.Date last_launch_date = entity.getLast_launch_date();
        if (last_launch_date != null) {
            stmt.bindLong(3, last_launch_date.getTime());
        }
 
        Integer launch_count = entity.getLaunch_count();
        if (launch_count != null) {
            // A null count stays SQL NULL and is read back as null, not as 0.
            stmt.bindLong(4, launch_count);
        }
 
        java.util.Date download_finished_date = entity.getDownload_finished_date();
        if (download_finished_date != null) {
            stmt.bindLong(5, download_finished_date.getTime());
        }
 
        java.util.Date download_initiated_date = entity.getDownload_initiated_date();
        if (download_initiated_date != null) {
            stmt.bindLong(6, download_initiated_date.getTime());
        }
        // Always bound, so the NOT NULL rule is met on every insert and update.
        stmt.bindLong(7, entity.getBaseid());
    }

    @Override
    protected void attachEntity(Statistics entity) {
        // The base class attaches first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Statistics readEntity(Cursor cursor, int offset) {
        // The id and the date columns are null-checked, and each non-null date is rebuilt from its
        // millisecond value.
        Statistics entity = new Statistics( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // imported_date
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // last_launch_date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // launch_count
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // download_finished_date
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // download_initiated_date
            cursor.getLong(offset + 6) // baseid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Statistics entity, int offset) {
        // Uses the same column mapping as the constructor form, written through setters into an
        // existing entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImported_date(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setLast_launch_date(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setLaunch_count(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDownload_finished_date(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDownload_initiated_date(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setBaseid(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Statistics entity, long rowId) {
        // The id SQLite assigned on insert is stored on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Statistics entity) {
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
