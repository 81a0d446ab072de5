/*
 * Maps UserBaseJoin objects, each pairing a user id and a base id with an optional liked flag, to
 * the USER_BASE_JOIN table. The Boolean is stored as an INTEGER 1 or 0 and read back as true for
 * any non-zero value. The table has no uniqueness rule on the id pair, so the same user and base
 * can appear in several rows. Binding, key copy after insert and cursor reading follow the same
 * ordinal scheme as the other DAOs.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.UserBaseJoin;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_BASE_JOIN".
*/
public class UserBaseJoinDao extends AbstractDao<UserBaseJoin, Long> {

    public static final String TABLENAME = "USER_BASE_JOIN";

    /**
     * Properties of entity UserBaseJoin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, Long.class, "userid", false, "USERID");
        public final static Property Baseid = new Property(2, Long.class, "baseid", false, "BASEID");
        /**
         * A Boolean property with no SQLite boolean type behind it; bindValues and readEntity
         * convert it to and from an integer.
         */
        public final static Property IsLiked = new Property(3, Boolean.class, "isLiked", false, "IS_LIKED");
    };

    public UserBaseJoinDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no UNIQUE or NOT NULL rule here: duplicate USERID and BASEID pairs are
        // accepted, each under its own _id.
        db.execSQL("CREATE TABLE " + constraint + "'USER_BASE_JOIN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USERID' INTEGER," + // 1: userid
                "'BASEID' INTEGER," + // 2: baseid
                "'IS_LIKED' INTEGER);"); // 3: isLiked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_BASE_JOIN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserBaseJoin entity) {
        // Old bindings are cleared, so a null field below becomes SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(2, userid);
        }
 
        Long baseid = entity.getBaseid();
        if (baseid != null) {
            stmt.bindLong(3, baseid);
        }
 
        Boolean isLiked = entity.getIsLiked();
        if (isLiked != null) {
            // true binds as 1 and false as 0; a null flag leaves the column NULL.
            stmt.bindLong(4, isLiked ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserBaseJoin readEntity(Cursor cursor, int offset) {
        // Any non-zero stored value reads as true. For example, 1 gives true, 0 gives false, and a
        // stored 2 also gives true.
        UserBaseJoin entity = new UserBaseJoin( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // baseid
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isLiked
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserBaseJoin entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBaseid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // Same conversion as the constructor path: NULL gives null and non-zero gives true.
        entity.setIsLiked(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserBaseJoin entity, long rowId) {
        // Copies the new row id into the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserBaseJoin entity) {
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
