/*
 * Maps BaseEntity to the BASE_ENTITY SQLite table for greenDAO. Properties gives each column's
 * index, type and name; createTable builds the same schema; bindValues writes an entity into a
 * statement; readKey and the two readEntity methods read a cursor row back. All of them share one
 * column order, id first and modelId last, so a new column must take the same position in every
 * one. Booleans are stored as 0/1 integers and dates as epoch milliseconds, and a null field stays
 * SQL NULL in both directions. Entities attached by this DAO also receive the session.
 */
package com.welvavex.buildings.sketchup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.buildings.sketchup.entity.BaseEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BASE_ENTITY".
*/
public class BaseEntityDao extends AbstractDao<BaseEntity, Long> {

    public static final String TABLENAME = "BASE_ENTITY";

    /**
     * Properties of entity BaseEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's ordinal equals the column's position in createTable and its cursor
         * offset in readEntity; its bindValues parameter index is that ordinal plus one. true
         * marks Id as the primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property App_version = new Property(1, String.class, "app_version", false, "APP_VERSION");
        public final static Property Authorid = new Property(2, String.class, "authorid", false, "AUTHORID");
        public final static Property Authorname = new Property(3, String.class, "authorname", false, "AUTHORNAME");
        public final static Property EntityURL = new Property(4, String.class, "entityURL", false, "ENTITY_URL");
        public final static Property ResourceURL = new Property(5, String.class, "resourceURL", false, "RESOURCE_URL");
        public final static Property Summary = new Property(6, String.class, "summary", false, "SUMMARY");
        public final static Property Thumbnailpath = new Property(7, String.class, "thumbnailpath", false, "THUMBNAILPATH");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property Warehouseid = new Property(9, String.class, "warehouseid", false, "WAREHOUSEID");
        public final static Property Isprivate = new Property(10, Boolean.class, "isprivate", false, "ISPRIVATE");
        public final static Property Isupdateavailable = new Property(11, Boolean.class, "isupdateavailable", false, "ISUPDATEAVAILABLE");
        public final static Property Publishdate = new Property(12, java.util.Date.class, "publishdate", false, "PUBLISHDATE");
        public final static Property Updatedate = new Property(13, java.util.Date.class, "updatedate", false, "UPDATEDATE");
        public final static Property Servertype = new Property(14, Integer.class, "servertype", false, "SERVERTYPE");
        public final static Property Likedcount = new Property(15, Integer.class, "likedcount", false, "LIKEDCOUNT");
        public final static Property Popularitycount = new Property(16, Integer.class, "popularitycount", false, "POPULARITYCOUNT");
        /**
         * Plain INTEGER columns with no FOREIGN KEY clause in createTable, so the database does
         * not check that the Collection or Model row exists.
         */
        public final static Property CollectionId = new Property(17, Long.class, "collectionId", false, "COLLECTION_ID");
        public final static Property ModelId = new Property(18, Long.class, "modelId", false, "MODEL_ID");
    };

    /**
     * Kept so that attachEntity can give each loaded or inserted entity the session, through which
     * it can load related rows.
     */
    private DaoSession daoSession;

    public BaseEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BASE_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'APP_VERSION' TEXT," + // 1: app_version
                "'AUTHORID' TEXT," + // 2: authorid
                "'AUTHORNAME' TEXT," + // 3: authorname
                "'ENTITY_URL' TEXT," + // 4: entityURL
                "'RESOURCE_URL' TEXT," + // 5: resourceURL
                "'SUMMARY' TEXT," + // 6: summary
                "'THUMBNAILPATH' TEXT," + // 7: thumbnailpath
                "'TITLE' TEXT," + // 8: title
                "'WAREHOUSEID' TEXT," + // 9: warehouseid
                "'ISPRIVATE' INTEGER," + // 10: isprivate
                "'ISUPDATEAVAILABLE' INTEGER," + // 11: isupdateavailable
                "'PUBLISHDATE' INTEGER," + // 12: publishdate
                "'UPDATEDATE' INTEGER," + // 13: updatedate
                "'SERVERTYPE' INTEGER," + // 14: servertype
                "'LIKEDCOUNT' INTEGER," + // 15: likedcount
                "'POPULARITYCOUNT' INTEGER," + // 16: popularitycount
                "'COLLECTION_ID' INTEGER," + // 17: collectionId
                "'MODEL_ID' INTEGER);"); // 18: modelId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of raising
        // an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BASE_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BaseEntity entity) {
        // Null fields below are skipped rather than bound. Clearing first resets every parameter
        // to NULL, so a reused statement cannot keep the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next id.
            stmt.bindLong(1, id);
        }
 
        String app_version = entity.getApp_version();
        if (app_version != null) {
            stmt.bindString(2, app_version);
        }
 
        String authorid = entity.getAuthorid();
        if (authorid != null) {
            stmt.bindString(3, authorid);
        }
 
        String authorname = entity.getAuthorname();
        if (authorname != null) {
            stmt.bindString(4, authorname);
        }
 
        String entityURL = entity.getEntityURL();
        if (entityURL != null) {
            stmt.bindString(5, entityURL);
        }
 
        String resourceURL = entity.getResourceURL();
        if (resourceURL != null) {
            stmt.bindString(6, resourceURL);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
 
        String thumbnailpath = entity.getThumbnailpath();
        if (thumbnailpath != null) {
            stmt.bindString(8, thumbnailpath);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String warehouseid = entity.getWarehouseid();
        if (warehouseid != null) {
            stmt.bindString(10, warehouseid);
        }
 
        Boolean isprivate = entity.getIsprivate();
        if (isprivate != null) {
            // Stored as 1 or 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(11, isprivate ? 1l: 0l);
        }
 
        Boolean isupdateavailable = entity.getIsupdateavailable();
        if (isupdateavailable != null) {
            stmt.bindLong(12, isupdateavailable ? 1l: 0l);
        }
 
        java.util.Date publishdate = entity.getPublishdate();
        if (publishdate != null) {
            // Stored as epoch milliseconds; for example, new Date(1500) binds 1500 and reads back
            // as the same instant.
            stmt.bindLong(13, publishdate.getTime());
        }
 
        java.util.Date updatedate = entity.getUpdatedate();
        if (updatedate != null) {
            stmt.bindLong(14, updatedate.getTime());
        }
 
        Integer servertype = entity.getServertype();
        if (servertype != null) {
            stmt.bindLong(15, servertype);
        }
 
        Integer likedcount = entity.getLikedcount();
        if (likedcount != null) {
            stmt.bindLong(16, likedcount);
        }
 
        Integer popularitycount = entity.getPopularitycount();
        if (popularitycount != null) {
            stmt.bindLong(17, popularitycount);
        }
 
        Long collectionId = entity.getCollectionId();
        if (collectionId != null) {
            // Parameter 18 is CollectionId, whose Property ordinal is 17; the index is always the
            // ordinal plus one.
            stmt.bindLong(18, collectionId);
        }
 
        Long modelId = entity.getModelId();
        if (modelId != null) {
            stmt.bindLong(19, modelId);
        }
    }

    @Override
    protected void attachEntity(BaseEntity entity) {
        super.attachEntity(entity);
        // The session is set after the base attach, so the entity can reach related rows through
        // this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of the row slice is _id; if it is NULL the key is null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BaseEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, and field i is read from offset
        // + i. Example: with offset 5, id is read from column 5 and modelId from column 23.
        BaseEntity entity = new BaseEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // app_version
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authorid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // authorname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // entityURL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resourceURL
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // summary
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnailpath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // warehouseid
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isprivate
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isupdateavailable
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // publishdate
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // updatedate
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // servertype
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // likedcount
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // popularitycount
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // collectionId
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // modelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BaseEntity entity, int offset) {
        // Fills an existing instance in place with the same offsets as the constructor form. Every
        // field is overwritten, and NULL columns set the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApp_version(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthorid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthorname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEntityURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResourceURL(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSummary(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnailpath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWarehouseid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsprivate(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsupdateavailable(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setPublishdate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setUpdatedate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setServertype(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLikedcount(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setPopularitycount(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setCollectionId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setModelId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BaseEntity entity, long rowId) {
        // Stores SQLite's new row id in the entity so it has its key after insert. Because _id is
        // INTEGER PRIMARY KEY, the rowid and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BaseEntity entity) {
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
