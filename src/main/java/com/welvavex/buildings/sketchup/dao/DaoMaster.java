/*
 * Owns the schema at version 5 for all ten entity tables. Static helpers create or drop every
 * table, and OpenHelper ties table creation to Android's SQLiteOpenHelper. The constructor
 * registers each DAO class so that its config lands in daoConfigMap. newSession then hands that
 * map to a DaoSession, which looks up every DAO config by class, so each DAO the session builds
 * must be registered here first.
 */
package com.welvavex.buildings.sketchup.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 5): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The create list here, the drop list below and the constructor's registrations name the
        // same ten DAOs, so a new table needs adding to all three.
        UserDao.createTable(db, ifNotExists);
        BaseEntityDao.createTable(db, ifNotExists);
        ModelDao.createTable(db, ifNotExists);
        CollectionDao.createTable(db, ifNotExists);
        UserBaseJoinDao.createTable(db, ifNotExists);
        BaseEntityM2MDao.createTable(db, ifNotExists);
        StatisticsDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        ResourceDao.createTable(db, ifNotExists);
        DownloadDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        BaseEntityDao.dropTable(db, ifExists);
        ModelDao.dropTable(db, ifExists);
        CollectionDao.dropTable(db, ifExists);
        UserBaseJoinDao.dropTable(db, ifExists);
        BaseEntityM2MDao.dropTable(db, ifExists);
        StatisticsDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        ResourceDao.dropTable(db, ifExists);
        DownloadDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Passing SCHEMA_VERSION makes SQLiteOpenHelper call onCreate for a new database and
            // onUpgrade when the stored version is lower, for example from 4 to 5; onUpgrade is
            // left to subclasses.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs on a database with no tables, either when
            // the database is new or right after dropAllTables in DevOpenHelper.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table and all of its rows are discarded, and onCreate then rebuilds the tables
            // empty at the current version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(BaseEntityDao.class);
        registerDaoClass(ModelDao.class);
        registerDaoClass(CollectionDao.class);
        registerDaoClass(UserBaseJoinDao.class);
        registerDaoClass(BaseEntityM2MDao.class);
        registerDaoClass(StatisticsDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(ResourceDao.class);
        registerDaoClass(DownloadDao.class);
    }
    
    public DaoSession newSession() {
        // Each call builds a new session over the same database and config map, and this overload
        // uses IdentityScopeType.Session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
