/*
 * Maps Location objects to rows of the SQLite table LOCATION and back, through greenDAO's
 * AbstractDao with a Long key. Column order is fixed in three places that must agree: the ordinals
 * in Properties, the parameter indexes in bindValues (ordinal plus one, since SQLite binds from 1)
 * and the cursor indexes in both readEntity methods (offset plus ordinal). The base class calls
 * bindValues for inserts and updates, then updateKeyAfterInsert to copy the new row id back. It
 * calls readKey and readEntity to turn query rows into objects.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.Location;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCATION".
*/
public class LocationDao extends AbstractDao<Location, Long> {

    public static final String TABLENAME = "LOCATION";

    /**
     * Properties of entity Location.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks this as the primary key; its ordinal 0 is why readKey reads column
         * offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, Float.class, "longitude", false, "LONGITUDE");
        public final static Property Altitude = new Property(3, Float.class, "altitude", false, "ALTITUDE");
        public final static Property Modelid = new Property(4, Long.class, "modelid", false, "MODELID");
    };

    public LocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement fails when LOCATION already exists, so callers must
        // know the table is absent.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LOCATION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LATITUDE' REAL," + // 1: latitude
                "'LONGITUDE' REAL," + // 2: longitude
                "'ALTITUDE' REAL," + // 3: altitude
                "'MODELID' INTEGER);"); // 4: modelid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Location entity) {
        // A statement may still hold values from an earlier entity, so they are cleared first;
        // each null field below then goes in as SQL NULL instead of a leftover value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next
            // AUTOINCREMENT row id, which is never one freed by a delete.
            stmt.bindLong(1, id);
        }
 
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            // The Float widens to double for binding, and readEntity narrows it back with
            // getFloat, so the round trip keeps float precision.
            stmt.bindDouble(2, latitude);
        }
 
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
 
        Float altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(4, altitude);
        }
 
        Long modelid = entity.getModelid();
        if (modelid != null) {
            stmt.bindLong(5, modelid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Location readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. With offset 3, latitude is
        // read from index 4 and modelid from index 7.
        Location entity = new Location( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // altitude
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // modelid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setAltitude(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setModelid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Location entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; storing it on the entity lets later
        // updates and deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Location entity) {
        // A null entity yields a null key instead of throwing.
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
