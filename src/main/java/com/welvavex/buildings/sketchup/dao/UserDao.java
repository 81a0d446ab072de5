/*
 * Maps User objects to rows of the USER table through greenDAO's AbstractDao, keyed by the Long
 * _id column. createTable and dropTable issue the table's DDL, and bindValues writes an entity's
 * ten fields into a prepared statement. The two readEntity methods turn a cursor row back into
 * fields. All of them share the column order fixed by the ordinals in Properties: ordinal n is
 * read at cursor position offset + n and bound as statement parameter n + 1.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in "_id", the column name Android cursor adapters
         * expect; ordinals 0 to 9 below set the column order that bindValues, readKey and
         * readEntity depend on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Collectioncount = new Property(1, Integer.class, "collectioncount", false, "COLLECTIONCOUNT");
        public final static Property Entitycount = new Property(2, Integer.class, "entitycount", false, "ENTITYCOUNT");
        public final static Property Displayname = new Property(3, String.class, "displayname", false, "DISPLAYNAME");
        public final static Property Displayimageurl = new Property(4, String.class, "displayimageurl", false, "DISPLAYIMAGEURL");
        public final static Property Emailid = new Property(5, String.class, "emailid", false, "EMAILID");
        public final static Property Googleid = new Property(6, String.class, "googleid", false, "GOOGLEID");
        public final static Property Warehouseuserid = new Property(7, String.class, "warehouseuserid", false, "WAREHOUSEUSERID");
        public final static Property Uid = new Property(8, Integer.class, "uid", false, "UID");
        /**
         * Uidstr is the last column, ordinal 9; CustomDevOpenHelper adds it with ALTER TABLE when
         * it upgrades databases from versions 1 to 4.
         */
        public final static Property Uidstr = new Property(9, String.class, "uidstr", false, "UIDSTR");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'USER'", so
        // running it where the table already exists does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'COLLECTIONCOUNT' INTEGER," + // 1: collectioncount
                "'ENTITYCOUNT' INTEGER," + // 2: entitycount
                "'DISPLAYNAME' TEXT," + // 3: displayname
                "'DISPLAYIMAGEURL' TEXT," + // 4: displayimageurl
                "'EMAILID' TEXT," + // 5: emailid
                "'GOOGLEID' TEXT," + // 6: googleid
                "'WAREHOUSEUSERID' TEXT," + // 7: warehouseuserid
                "'UID' INTEGER," + // 8: uid
                "'UIDSTR' TEXT);"); // 9: uidstr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; with true
        // it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused from one entity to the next, so old bindings are cleared first;
        // a null field is then left unbound, and SQLite treats an unbound parameter as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so on insert the AUTOINCREMENT key lets SQLite choose the
            // next row id.
            stmt.bindLong(1, id);
        }
 
        Integer collectioncount = entity.getCollectioncount();
        if (collectioncount != null) {
            // Parameter indices are 1-based, one above the property ordinal: collectioncount,
            // ordinal 1, is bound to parameter 2.
            stmt.bindLong(2, collectioncount);
        }
 
        Integer entitycount = entity.getEntitycount();
        if (entitycount != null) {
            stmt.bindLong(3, entitycount);
        }
 
        String displayname = entity.getDisplayname();
        if (displayname != null) {
            stmt.bindString(4, displayname);
        }
 
        String displayimageurl = entity.getDisplayimageurl();
        if (displayimageurl != null) {
            stmt.bindString(5, displayimageurl);
        }
 
        String emailid = entity.getEmailid();
        if (emailid != null) {
            stmt.bindString(6, emailid);
        }
 
        String googleid = entity.getGoogleid();
        if (googleid != null) {
            stmt.bindString(7, googleid);
        }
 
        String warehouseuserid = entity.getWarehouseuserid();
        if (warehouseuserid != null) {
            stmt.bindString(8, warehouseuserid);
        }
 
        Integer uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(9, uid);
        }
 
        String uidstr = entity.getUidstr();
        if (uidstr != null) {
            stmt.bindString(10, uidstr);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the row, e.g. 0 for a plain query on USER.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL column becomes a null field instead
        // of a number.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // collectioncount
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // entitycount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayimageurl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // emailid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // googleid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // warehouseuserid
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // uid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // uidstr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User in place, in the same order as the constructor call above;
        // every field is overwritten, and NULL columns set it to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCollectioncount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEntitycount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDisplayname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayimageurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmailid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGoogleid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWarehouseuserid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUid(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUidstr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the row id that SQLite returns for the insert is
        // the key itself, so it is set on the entity and returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key and does not throw.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base DAO that User entities are updateable; the setters used by readEntity and
        // updateKeyAfterInsert allow this.
        return true;
    }
    
}
