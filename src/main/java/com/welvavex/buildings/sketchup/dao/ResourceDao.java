/*
 * Maps Resource objects to the RESOURCE table and adds a lookup of every Resource that belongs to
 * a given model id. Dates are stored as epoch milliseconds in an INTEGER column, and the Short
 * status is widened to long. modelId is a primitive long in a NOT NULL column, so it is always
 * bound and read without a null check. _queryModel_Resources builds its query once under a lock
 * and then reuses it, giving each thread its own copy before setting the model id. Other columns
 * follow the same ordinal, bind index and cursor index scheme as the other DAOs.
 */
package com.welvavex.buildings.sketchup.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.Resource;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table "RESOURCE".
*/
public class ResourceDao extends AbstractDao<Resource, Long> {

    public static final String TABLENAME = "RESOURCE";

    /**
     * Properties of entity Resource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Res_filepath = new Property(1, String.class, "res_filepath", false, "RES_FILEPATH");
        public final static Property Res_filesize = new Property(2, Integer.class, "res_filesize", false, "RES_FILESIZE");
        public final static Property Res_id = new Property(3, String.class, "res_id", false, "RES_ID");
        public final static Property Res_name = new Property(4, String.class, "res_name", false, "RES_NAME");
        public final static Property Res_type = new Property(5, Integer.class, "res_type", false, "RES_TYPE");
        /**
         * Dates are stored as milliseconds from getTime(). A Date 1500 ms after the epoch is
         * written as 1500 and read back as new Date(1500).
         */
        public final static Property Res_update_date = new Property(6, java.util.Date.class, "res_update_date", false, "RES_UPDATE_DATE");
        public final static Property Res_url = new Property(7, String.class, "res_url", false, "RES_URL");
        public final static Property Res_status = new Property(8, Short.class, "res_status", false, "RES_STATUS");
        /**
         * long.class rather than Long.class matches the NOT NULL column: every Resource row
         * carries a model id.
         */
        public final static Property ModelId = new Property(9, long.class, "modelId", false, "MODEL_ID");
    };

    /**
     * Null until the first call to _queryModel_Resources builds it; after that the one instance is
     * reused.
     */
    private Query<Resource> model_ResourcesQuery;

    public ResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MODEL_ID is the only NOT NULL column; inserting a row without it fails, which bindValues
        // avoids by always binding it.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'RES_FILEPATH' TEXT," + // 1: res_filepath
                "'RES_FILESIZE' INTEGER," + // 2: res_filesize
                "'RES_ID' TEXT," + // 3: res_id
                "'RES_NAME' TEXT," + // 4: res_name
                "'RES_TYPE' INTEGER," + // 5: res_type
                "'RES_UPDATE_DATE' INTEGER," + // 6: res_update_date
                "'RES_URL' TEXT," + // 7: res_url
                "'RES_STATUS' INTEGER," + // 8: res_status
                "'MODEL_ID' INTEGER NOT NULL);"); // 9: modelId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Resource entity) {
        // Clearing first makes every null field below go in as SQL NULL and not as a value from an
        // earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String res_filepath = entity.getRes_filepath();
        if (res_filepath != null) {
            stmt.bindString(2, res_filepath);
        }
 
        Integer res_filesize = entity.getRes_filesize();
        if (res_filesize != null) {
            stmt.bindLong(3, res_filesize);
        }
 
        String res_id = entity.getRes_id();
        if (res_id != null) {
            stmt.bindString(4, res_id);
        }
 
        String res_name = entity.getRes_name();
        if (res_name != null) {
            stmt.bindString(5, res_name);
        }
 
        Integer res_type = entity.getRes_type();
        if (res_type != null) {
            stmt.bindLong(6, res_type);
        }
 
        java.util.Date res_update_date = entity.getRes_update_date();
        if (res_update_date != null) {
            // Only the millisecond count is stored, and readEntity rebuilds the Date from it.
            stmt.bindLong(7, res_update_date.getTime());
        }
 
        String res_url = entity.getRes_url();
        if (res_url != null) {
            stmt.bindString(8, res_url);
        }
 
        Short res_status = entity.getRes_status();
        if (res_status != null) {
            // The Short widens to long for binding; readEntity reads it back with getShort.
            stmt.bindLong(9, res_status);
        }
        // This is bound without a null check, so every insert or update writes a model id and
        // meets the NOT NULL rule.
        stmt.bindLong(10, entity.getModelId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Resource readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the id column; each later field sits at offset plus its
        // ordinal.
        Resource entity = new Resource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // res_filepath
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // res_filesize
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // res_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // res_name
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // res_type
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // res_update_date
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // res_url
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8), // res_status
            cursor.getLong(offset + 9) // modelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Resource entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRes_filepath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRes_filesize(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRes_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRes_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRes_type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRes_update_date(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setRes_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRes_status(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8));
        // As in the constructor path, modelId is set directly with no null branch.
        entity.setModelId(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Resource entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Resource entity) {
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
    
    /** Internal query to resolve the "resources" to-many relationship of Model. */
    public List<Resource> _queryModel_Resources(long modelId) {
        // Locking on the DAO makes the null check and the build happen together, so two threads
        // arriving first build one query, not two.
        synchronized (this) {
            if (model_ResourcesQuery == null) {
                QueryBuilder<Resource> queryBuilder = queryBuilder();
                // The condition is MODEL_ID = ? with parameter index 0, which each call fills in
                // below.
                queryBuilder.where(Properties.ModelId.eq(null));
                model_ResourcesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setParameter here cannot
        // change the parameter another thread has just set.
        Query<Resource> query = model_ResourcesQuery.forCurrentThread();
        query.setParameter(0, modelId);
        // Returns every Resource with that model id, or an empty list when none match.
        return query.list();
    }

}
