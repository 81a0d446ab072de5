/*
 * Maps link rows that pair a parent id with a child id to and from the BASE_ENTITY_M2_M table
 * through greenDAO's AbstractDao. createTable and dropTable manage the schema, bindValues writes
 * an entity into an insert or update statement, and the readKey and readEntity methods read cursor
 * columns starting at a given offset. After an insert, updateKeyAfterInsert stores the new row id
 * back into the entity. The id column, the property ordinals and the bind positions therefore have
 * to stay in the same order.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.BaseEntityM2M;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BASE_ENTITY_M2_M".
*/
public class BaseEntityM2MDao extends AbstractDao<BaseEntityM2M, Long> {

    public static final String TABLENAME = "BASE_ENTITY_M2_M";

    /**
     * Properties of entity BaseEntityM2M.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets that readEntity adds to its offset argument, and
         * the bind positions in bindValues are these ordinals plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Parentid = new Property(1, long.class, "parentid", false, "PARENTID");
        public final static Property Childid = new Property(2, long.class, "childid", false, "CHILDID");
    };

    public BaseEntityM2MDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BASE_ENTITY_M2_M' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PARENTID' INTEGER NOT NULL," + // 1: parentid
                "'CHILDID' INTEGER NOT NULL);"); // 2: childid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BASE_ENTITY_M2_M'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BaseEntityM2M entity) {
        // Clearing first leaves any unbound parameter as SQL NULL, so a null id inserts NULL into
        // the autoincrement key and SQLite picks the row id; for example, a first insert yields
        // row id 1, which updateKeyAfterInsert then sets on the entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parent and child ids are primitive longs and both columns are NOT NULL, so both are
        // bound on every call with no null check.
        stmt.bindLong(2, entity.getParentid());
        stmt.bindLong(3, entity.getChildid());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BaseEntityM2M readEntity(Cursor cursor, int offset) {
        BaseEntityM2M entity = new BaseEntityM2M( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // parentid
            cursor.getLong(offset + 2) // childid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BaseEntityM2M entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentid(cursor.getLong(offset + 1));
        entity.setChildid(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BaseEntityM2M entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BaseEntityM2M entity) {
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
