/*
 * Maps collection records, which hold an id, a contents URL and two optional counts, to and from
 * the COLLECTION table through greenDAO's AbstractDao. The schema methods build or drop the table,
 * bindValues fills a statement for insert or update, and readEntity builds or refills an entity
 * from cursor columns at a given offset. Every non-key column is nullable, so writes skip null
 * fields and reads turn SQL NULL back into Java null.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.Collection;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COLLECTION".
*/
public class CollectionDao extends AbstractDao<Collection, Long> {

    public static final String TABLENAME = "COLLECTION";

    /**
     * Properties of entity Collection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals match both the createTable column order and the cursor offsets, and
         * bindValues uses each ordinal plus one; for example, CONTENTS_URL is ordinal 1 and bind
         * position 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContentsURL = new Property(1, String.class, "contentsURL", false, "CONTENTS_URL");
        public final static Property ModelsCount = new Property(2, Integer.class, "modelsCount", false, "MODELS_COUNT");
        public final static Property CollectionCount = new Property(3, Integer.class, "collectionCount", false, "COLLECTION_COUNT");
    };

    public CollectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'COLLECTION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CONTENTS_URL' TEXT," + // 1: contentsURL
                "'MODELS_COUNT' INTEGER," + // 2: modelsCount
                "'COLLECTION_COUNT' INTEGER);"); // 3: collectionCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COLLECTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Collection entity) {
        // After clearing, any field left unbound because it is null is written as SQL NULL, and a
        // null id lets SQLite assign the autoincrement key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contentsURL = entity.getContentsURL();
        if (contentsURL != null) {
            stmt.bindString(2, contentsURL);
        }
 
        Integer modelsCount = entity.getModelsCount();
        if (modelsCount != null) {
            // The Integer count is widened to long for binding into the INTEGER column, and
            // readEntity reads it back with getInt.
            stmt.bindLong(3, modelsCount);
        }
 
        Integer collectionCount = entity.getCollectionCount();
        if (collectionCount != null) {
            stmt.bindLong(4, collectionCount);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Collection readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, because getInt and getLong return
        // primitives that cannot carry null; a row whose MODELS_COUNT is NULL therefore gives
        // modelsCount null, not a number.
        Collection entity = new Collection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contentsURL
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // modelsCount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // collectionCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Collection entity, int offset) {
        // Refills an existing instance in place and overwrites every field, setting null where a
        // column is NULL, so nothing from the instance's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentsURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModelsCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCollectionCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Collection entity, long rowId) {
        // Called after an insert with the SQLite row id, which for this INTEGER PRIMARY KEY is the
        // _id value of the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Collection entity) {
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
