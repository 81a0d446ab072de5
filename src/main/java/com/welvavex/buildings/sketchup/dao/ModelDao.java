/*
 * Maps Model objects to the MODEL table, which has an autoincrement _id and nine nullable columns.
 * The Properties ordinals, the CREATE TABLE column list, the bind indexes in bindValues (ordinal
 * plus one) and the cursor indexes in readEntity (offset plus ordinal) all follow one order.
 * Adding or moving a column therefore means changing all four together. Unlike LocationDao, it
 * keeps the DaoSession it was built with and passes it to each Model in attachEntity. The rest of
 * the flow is the same: bind on write, copy the new row id back after insert, and read columns
 * back on load.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.Model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MODEL".
*/
public class ModelDao extends AbstractDao<Model, Long> {

    public static final String TABLENAME = "MODEL";

    /**
     * Properties of entity Model.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Integer properties live in SQLite INTEGER columns; bindValues widens them with bindLong
         * and readEntity reads them back with getInt.
         */
        public final static Property Downloaded_bytes = new Property(1, Integer.class, "downloaded_bytes", false, "DOWNLOADED_BYTES");
        public final static Property Filesize = new Property(2, Integer.class, "filesize", false, "FILESIZE");
        public final static Property Materials = new Property(3, Integer.class, "materials", false, "MATERIALS");
        public final static Property Polygons = new Property(4, Integer.class, "polygons", false, "POLYGONS");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Resource_folderpath = new Property(6, String.class, "resource_folderpath", false, "RESOURCE_FOLDERPATH");
        public final static Property Skj_version = new Property(7, Integer.class, "skj_version", false, "SKJ_VERSION");
        public final static Property Skp_version = new Property(8, Integer.class, "skp_version", false, "SKP_VERSION");
        /**
         * BASE_ID is nullable here (Long, no NOT NULL), unlike MODEL_ID in RESOURCE and BASEID in
         * STATISTICS, so a Model row may have no base id.
         */
        public final static Property BaseId = new Property(9, Long.class, "baseId", false, "BASE_ID");
    };

    /**
     * Kept so attachEntity can pass the session on to each Model.
     */
    private DaoSession daoSession;

    public ModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here defines the ordinals. For example, STATUS is the sixth column:
        // ordinal 5, bind index 6, cursor index offset + 5.
        db.execSQL("CREATE TABLE " + constraint + "'MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DOWNLOADED_BYTES' INTEGER," + // 1: downloaded_bytes
                "'FILESIZE' INTEGER," + // 2: filesize
                "'MATERIALS' INTEGER," + // 3: materials
                "'POLYGONS' INTEGER," + // 4: polygons
                "'STATUS' INTEGER," + // 5: status
                "'RESOURCE_FOLDERPATH' TEXT," + // 6: resource_folderpath
                "'SKJ_VERSION' INTEGER," + // 7: skj_version
                "'SKP_VERSION' INTEGER," + // 8: skp_version
                "'BASE_ID' INTEGER);"); // 9: baseId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Model entity) {
        // Old bindings are cleared so that a null field becomes SQL NULL instead of a value left
        // over from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer downloaded_bytes = entity.getDownloaded_bytes();
        if (downloaded_bytes != null) {
            // bindLong widens the int without loss.
            stmt.bindLong(2, downloaded_bytes);
        }
 
        Integer filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindLong(3, filesize);
        }
 
        Integer materials = entity.getMaterials();
        if (materials != null) {
            stmt.bindLong(4, materials);
        }
 
        Integer polygons = entity.getPolygons();
        if (polygons != null) {
            stmt.bindLong(5, polygons);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        String resource_folderpath = entity.getResource_folderpath();
        if (resource_folderpath != null) {
            // RESOURCE_FOLDERPATH is the only text column; a null path stays SQL NULL and comes
            // back as null, not as an empty string.
            stmt.bindString(7, resource_folderpath);
        }
 
        Integer skj_version = entity.getSkj_version();
        if (skj_version != null) {
            stmt.bindLong(8, skj_version);
        }
 
        Integer skp_version = entity.getSkp_version();
        if (skp_version != null) {
            stmt.bindLong(9, skp_version);
        }
 
        Long baseId = entity.getBaseId();
        if (baseId != null) {
            // BaseId is the last parameter: ordinal 9 plus one gives index 10.
            stmt.bindLong(10, baseId);
        }
    }

    @Override
    protected void attachEntity(Model entity) {
        // The base class attaches the entity first, then the Model is given this DAO's session
        // through __setDaoSession.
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
    public Model readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because the primitive getters cannot return
        // null. Without the check, a NULL column would not come back as null.
        Model entity = new Model( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // downloaded_bytes
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // filesize
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // materials
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // polygons
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // resource_folderpath
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // skj_version
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // skp_version
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // baseId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Model entity, int offset) {
        // Uses the same mapping as the constructor form above but writes into an existing Model
        // through its setters, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloaded_bytes(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFilesize(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMaterials(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPolygons(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setResource_folderpath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSkj_version(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSkp_version(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBaseId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Model entity, long rowId) {
        // The id SQLite assigned on insert is written into the Model and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Model entity) {
        // Returns null for a null Model rather than throwing.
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
