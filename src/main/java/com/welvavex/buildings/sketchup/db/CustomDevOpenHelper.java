/*
 * Opens the app's greenDAO database under DB_NAME and moves it forward when the stored schema
 * version is older. onUpgrade picks its steps from the old version. From version 1 it rebuilds
 * several tables through doPhase2DBMigration, which renames each table to *_OLD, creates the new
 * one through its DAO, copies rows across with the copy and map helpers, then drops the *_OLD
 * tables. Later steps rewrite SKJ_VERSION and SERVERTYPE values and add the UIDSTR column to USER.
 * A downgrade drops and recreates all tables, which throws away the data.
 */
package com.welvavex.buildings.sketchup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.welvavex.buildings.sketchup.dao.BaseEntityDao;
import com.welvavex.buildings.sketchup.dao.BaseEntityM2MDao;
import com.welvavex.buildings.sketchup.dao.CollectionDao;
import com.welvavex.buildings.sketchup.dao.DaoMaster;
import com.welvavex.buildings.sketchup.dao.ModelDao;
import com.welvavex.buildings.sketchup.dao.StatisticsDao;
import com.welvavex.buildings.sketchup.dao.UserBaseJoinDao;
import com.welvavex.buildings.sketchup.dao.UserDao;

import java.io.File;

public class CustomDevOpenHelper extends DaoMaster.DevOpenHelper {

    private static final File DATABASE_FILE_PATH = Environment
            .getExternalStorageDirectory();
    private static final String DB_FOLDERNAME = "MMV";
    private static final String DB_NAME = "MMVDataBase.db";
    /**
     * Path made from the external storage directory, the folder name and the file name; onCreate
     * writes it to the log.
     */
    public static final String DB_FULL_PATH = DATABASE_FILE_PATH
            .getAbsolutePath() + File.separator + DB_FOLDERNAME + File.separator
            + DB_NAME;
    public static final boolean IS_STORE_ON_SD = false;
    public static final String LOG_TAG = "MMV_DB_OpenHelper";

    // Database versions
    private static final int DB_VERISON_INITIAL = 1;
    /**
     * These constants are the case labels in onUpgrade; each one names a schema that an installed
     * database may still have.
     */
    private static final int DB_VERSION_PHASE_2 = 2;
    private static final int DB_VERSION_PHASE_3 = 3;
    private static final int DB_VERSION_PHASE_4 = 4;
    private static final int DB_VERSION_PHASE_5 = 5;

    public CustomDevOpenHelper(Context context) {
	// The null argument is the cursor factory handed to the parent helper, so default cursors are
	// used.
	super(context, DB_NAME, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// The parent creates the schema; this override only adds the log line.
	super.onCreate(db);
	Log.d(LOG_TAG, "Created db here " + DB_FULL_PATH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	Log.d(LOG_TAG, "onUpgrade called old version" + oldVersion
		+ "New version" + newVersion);
	// Branches on the database's previous version, and each branch brings it to the version 5
	// schema in one pass; an oldVersion that matches no label, such as 6, changes nothing.
	switch (oldVersion) {

	case DB_VERISON_INITIAL:
	case DB_VERSION_PHASE_2:
	    // Version 1 falls through to the version 2 label, and this test tells them apart: version
	    // 1 needs the full table rebuild, while version 2 only lacks the two version columns on
	    // MODEL.
	    if (oldVersion == DB_VERISON_INITIAL) {
		// the model table created by this migration already has the version columns
		doPhase2DBMigration(db);
	    } else {
		// SQLite needs a DEFAULT to add a NOT NULL column to a table that has rows; existing
		// models start at 0, and updateSkjandSkpVersion corrects them below.
		db.execSQL("ALTER TABLE MODEL ADD 'SKJ_VERSION' INTEGER NOT NULL DEFAULT(0) ;");
		db.execSQL("ALTER TABLE MODEL ADD 'SKP_VERSION' INTEGER NOT NULL DEFAULT(0) ;");
	    }
		// Update the skj version based on the status in older version
		updateSkjandSkpVersion(db);
		// The TConnect update runs before the FTA one, so rows that the second call moves from 5
		// to 4 are not turned into 3, even if their warehouse id has letters.
		updateServerTypeForTConnectModels(db);
		updateServerTypeForFTAModels(db);
		// Add a column for uidstr in user table
		db.execSQL("ALTER TABLE USER ADD " + "'" + UserDao.Properties.Uidstr.columnName + "' "
				+ "TEXT ;");
	    break;

	// Version 3 databases already have the MODEL version columns, so only the server type changes
	// and the UIDSTR column are applied.
	case DB_VERSION_PHASE_3:
		updateServerTypeForTConnectModels(db);
		updateServerTypeForFTAModels(db);
		// Add a column for uidstr in user table
		db.execSQL("ALTER TABLE USER ADD " + "'" + UserDao.Properties.Uidstr.columnName + "' "
				+ "TEXT ;");
	    break;

	// Version 4 lacks only UIDSTR; adding it again on a version 5 database would fail with a
	// duplicate column error, and the version 5 branch skips it.
	case DB_VERSION_PHASE_4:
		// Add a column for uidstr in user table
		db.execSQL("ALTER TABLE USER ADD " + "'" + UserDao.Properties.Uidstr.columnName + "' "
				+ "TEXT ;");
	    break;

	case DB_VERSION_PHASE_5:
		// Nothing to be done
	    break;
	}

    }

    /**
     * Moves models with server type 5 to server type 4
     * @param db
     */
    private void updateServerTypeForFTAModels(SQLiteDatabase db)
    {
		// For example, a row with SERVERTYPE 5 becomes 4; rows of any other type are left as they
		// are.
		db.execSQL("UPDATE BASE_ENTITY SET SERVERTYPE = 4 WHERE SERVERTYPE = 5 ;");
    }

    /**
     * Models of server type 4 whose warehouse id contains letters get server type 3
     * @param db
     */
    private void updateServerTypeForTConnectModels(SQLiteDatabase db)
    {
		// GLOB is case-sensitive, and the pattern needs at least one ASCII letter anywhere:
		// warehouse id "ab12" matches and goes to 3, while "1234" stays at 4.
		db.execSQL("UPDATE BASE_ENTITY SET SERVERTYPE = 3 WHERE SERVERTYPE = 4 AND WAREHOUSEID GLOB '*[A-Za-z]*' ;");
    }

    /**
	 * Sets the skj version to 2 for models with status 1 or 2
     * @param db
     */
    private void updateSkjandSkpVersion(SQLiteDatabase db)
    {
		// Two updates, one per status, cover STATUS 1 and 2; models with other statuses keep the
		// SKJ_VERSION they had before, 0 from the column default or from the copy.
		db.execSQL("UPDATE MODEL SET SKJ_VERSION = 2 WHERE STATUS = 1 ;");

		db.execSQL("UPDATE MODEL SET SKJ_VERSION = 2 WHERE STATUS = 2 ;");

    }

    /**
     * Db downgrade means data loss
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	Log.d(LOG_TAG, "onDowngrade DB");
	// Every table is dropped and created again empty, so stored data is lost, not converted.
	DaoMaster.dropAllTables(db, false);
	DaoMaster.createAllTables(db, false);

    };

    public void deleteDatabase(Context context) {
	// Removes the database file named DB_NAME through Context.deleteDatabase.
	context.deleteDatabase(DB_NAME);
    }

    /**
     * Copy from BASE_ENTITY_OLD to BASE_ENTITY
     * 
     * @param db
     */
    private void copyBaseEntityTableOldToNew(SQLiteDatabase db) {
	Log.d(LOG_TAG, "In copyBaseEntityTableOldToNew");
	// Selects the 14 old columns in a fixed order; the insert below reads them by position, from 0
	// for _id to 13 for UPDATEDATE.
	String baseEntityColumns = "select N._id, N.APP_VERSION,N.AUTHORID,N.AUTHORNAME,N.ENTITY_URL,N.RESOURCE_URL, N.SUMMARY, N.THUMBNAILPATH,"
		+ "N.TITLE, N.WAREHOUSEID, N.ISPRIVATE, N.ISUPDATEAVAILABLE, "
		+ "N.PUBLISHDATE, N.UPDATEDATE  FROM BASE_ENTITY_OLD N";

	// Each row becomes its own INSERT built as text, so string values are wrapped in quotes with
	// inner quotes doubled: a title O'Neil is written as 'O''Neil'.
	Cursor baseEntityOldData = db.rawQuery(baseEntityColumns, null);
	try {
	    Log.d(LOG_TAG,
		    "Old BaseEntity rows count "
			    + baseEntityOldData.getCount());
	    while (baseEntityOldData.moveToNext()) {
		Log.d(LOG_TAG,
			"BaseEntity "
				+ baseEntityOldData.getString(8));

		// checkNull turns null strings into empty strings, and the five columns the old table
		// lacks, SERVERTYPE to MODEL_ID, are filled with 0; mapBaseEntityToModel sets MODEL_ID
		// later.
		String newInsertQuery = "INSERT INTO BASE_ENTITY (_id, APP_VERSION, AUTHORID, AUTHORNAME, "
			+ "ENTITY_URL, RESOURCE_URL, SUMMARY,THUMBNAILPATH, TITLE, WAREHOUSEID, "
			+ "ISPRIVATE, ISUPDATEAVAILABLE, PUBLISHDATE,UPDATEDATE, SERVERTYPE, "
			+ "LIKEDCOUNT, POPULARITYCOUNT, COLLECTION_ID, MODEL_ID ) VALUES ( "
			+ baseEntityOldData.getInt(0)
			+ ", "
			+ "'" + checkNull(baseEntityOldData.getString(1)) + "'"
			+ ", "
			+ "'"
			+ checkNull(baseEntityOldData.getString(2))
			+ "', "
			+ "'"
			+ checkNull(baseEntityOldData.getString(3))
				.replace("'", "''")
			+ "', "
			+ "'" + checkNull(baseEntityOldData.getString(4)).replace("'", "''") + "'"
			+ ", "
			+ "'"
			+ checkNull(baseEntityOldData.getString(5))
				.replace("'", "''")
			+ "', "
			+ "'"
			+ checkNull(baseEntityOldData.getString(6))
				.replace("'", "''")
			+ "', "
			+ "'"
			+ checkNull(baseEntityOldData.getString(7))
				.replace("'", "''")
			+ "', "
			+ "'"
			+ checkNull(baseEntityOldData.getString(8))
				.replace("'", "''")
			+ "', "
			+ "'"
			+ checkNull(baseEntityOldData.getString(9))
				.replace("'", "''")
			+ "', "
			+ baseEntityOldData.getInt(10)
			+ ", "
			+ baseEntityOldData.getInt(11)
			+ ", "
			+ baseEntityOldData.getLong(12)
			+ ", "
			+ baseEntityOldData.getLong(13)
			+ ", " + 0 + ", " + 0 + ", " + 0 + ", " + 0 + ", " + 0
			+ ")";
		db.execSQL(newInsertQuery);
	    }
	} finally {
	    // The cursor is closed in finally, so a failed insert does not leave it open while the
	    // exception propagates.
	    baseEntityOldData.close();
	}
    }

    /**
     * Copy from MODEL_OLD to MODEL
     * 
     * @param db
     */
    private void copyModelOldToNew(SQLiteDatabase db) {
	Log.d(LOG_TAG, "In copyModelOldToNew");
	String oldModelColumns = "select N._id,N.DOWNLOADED_BYTES,N.FILESIZE,N.MATERIALS,N.POLYGONS,N.STATUS, "
		+ "N.RESOURCE_FOLDERPATH, N.BASE_ID FROM MODEL_OLD N";

	Cursor modelOldData = db.rawQuery(oldModelColumns, null);
	try {
	    Log.d(LOG_TAG,
		    "Old Model rows count " + modelOldData.getCount());
	    while (modelOldData.moveToNext()) {
		Log.d(LOG_TAG,
			"Model "
				+ modelOldData.getInt(7));

		String modelResFolderPath = modelOldData.getString(6);

		// A null path stays a Java null, which string concatenation writes as the bare word null
		// and SQL reads as NULL; any other path is quoted with its quotes doubled.
		if (modelResFolderPath != null) {
		    modelResFolderPath = "'"
			    + modelOldData.getString(6).replace("'", "''")
			    + "'";
		}
		String newInsertQuery = "INSERT INTO MODEL (_id, DOWNLOADED_BYTES, FILESIZE, MATERIALS, POLYGONS, "
			+ "STATUS, RESOURCE_FOLDERPATH,SKJ_VERSION,SKP_VERSION,BASE_ID) VALUES ("
			+ modelOldData.getInt(0)
			+ ", "
			+ modelOldData.getInt(1)
			+ ", "
			+ modelOldData.getInt(2)
			+ ", "
			+ modelOldData.getInt(3)
			+ ", "
			+ modelOldData.getInt(4)
			+ ", "
			+ modelOldData.getInt(5)
			+ ", " + modelResFolderPath + ",0,0," + // 0,0 for the skj and skp version
			modelOldData.getInt(7) + ") ";

		db.execSQL(newInsertQuery);

	    }
	} finally {
	    modelOldData.close();
	}
    }

    /**
     * copy from USER_BASE_JOIN_OLD to USER_BASE_JOIN
     * 
     * @param db
     */
    private void copyUserBaseJoinOldToNew(SQLiteDatabase db) {
	Log.d(LOG_TAG, "In copyUserBaseJoinOldToNew");
	String oldModelColumns = "select N.USERID,N.BASEID FROM USER_BASE_JOIN_OLD N";

	Cursor userBaseOldJoinData = db.rawQuery(oldModelColumns,
		null);
	try {
	    Log.d(LOG_TAG,
		    "Old UserBaseJoin rows count "
			    + userBaseOldJoinData.getCount());

	    while (userBaseOldJoinData.moveToNext()) {
		// Each old user and base id pair is copied with IS_LIKED set to 0, since the query reads
		// only those two ids.
		String newInsertQuery = "INSERT INTO USER_BASE_JOIN (USERID, BASEID, IS_LIKED) VALUES ("
			+ userBaseOldJoinData.getInt(0)
			+ ", "
			+ userBaseOldJoinData.getInt(1)
			+ ", 0)";
		db.execSQL(newInsertQuery);

	    }
	} finally {
	    userBaseOldJoinData.close();
	}
    }

    /**
     * map base entity to model from MODEL_OLD table
     * 
     * @param db
     */
    private void mapBaseEntityToModel(SQLiteDatabase db) {

	Log.d(LOG_TAG, "In mapBaseEntityToModel");
	String oldModelColumns = "select N._id, N.BASE_ID FROM MODEL_OLD N";

	Cursor modelOldJoinData = db.rawQuery(oldModelColumns, null);
	try {
	    while (modelOldJoinData.moveToNext()) {
		Log.d(LOG_TAG,
			"updating baseentity "
				+ modelOldJoinData.getInt(1));
		// Each old model row points its base entity back at it: a MODEL_OLD row with _id 7 and
		// BASE_ID 3 sets MODEL_ID = 7 on BASE_ENTITY row 3.
		String updateQuery = "UPDATE BASE_ENTITY SET MODEL_ID = "
			+ modelOldJoinData.getInt(0)
			+ " WHERE _id = "
			+ modelOldJoinData.getInt(1);
		db.execSQL(updateQuery);

	    }
	} finally {
	    modelOldJoinData.close();
	}

    }

    /**
     * copy from STATS_OLD to STATISTICS
     * 
     * @param db
     */
    private void copyStatisticsOldToNew(SQLiteDatabase db) {
	Log.d(LOG_TAG, "In copyStatisticsOldToNew");
	// The subquery looks up each statistic's base id through MODEL_OLD by model id, because the
	// new table stores BASEID; MODEL_OLD must still exist when this runs.
	String oldModelColumns = "select N.IMPORTED_DATE,N.LAST_LAUNCH_DATE, N.LAUCH_COUNT, "
		+ "N.DOWNLOAD_FINISHED_DATE, N.DOWNLOAD_INITIATED_DATE, "
		+ "(SELECT M.BASE_ID FROM MODEL_OLD M WHERE M._id = N.MODELID) FROM STATS_OLD N";

	Cursor statisticsOldData = db.rawQuery(oldModelColumns, null);
	try {
	    Log.d(LOG_TAG,
		    "Old statistics rows count "
			    + statisticsOldData.getCount());

	    while (statisticsOldData.moveToNext()) {
		String newInsertQuery = "INSERT INTO STATISTICS (IMPORTED_DATE, LAST_LAUNCH_DATE, LAUNCH_COUNT,"
			+ "DOWNLOAD_FINISHED_DATE, DOWNLOAD_INITIATED_DATE, BASEID) VALUES ("
			+ statisticsOldData.getLong(0)
			+ ", "
			+ statisticsOldData.getLong(1)
			+ ", "
			+ statisticsOldData.getInt(2)
			+ ", "
			+ statisticsOldData.getLong(3)
			+ ", "
			+ statisticsOldData.getLong(4)
			+ ", "
			+ statisticsOldData.getInt(5)
			+ ")";
		db.execSQL(newInsertQuery);

	    }
	} finally {
	    statisticsOldData.close();
	}

    }

    /**
     * Major change between the DB version 1 & 2. - Updating Collection table
     * 
     * @param db
     */
    private void doPhase2DBMigration(SQLiteDatabase db) {

	// An SQLException is logged and rethrown, so the upgrade fails and its transaction is rolled
	// back.
	try {
	    Log.d(LOG_TAG, "Dropping curr collection table");
	    // COLLECTION is dropped, not renamed, so its old rows are not carried into the new table.
	    db.execSQL("DROP TABLE COLLECTION");

	    Log.d(LOG_TAG, "Creating new collection table");
	    CollectionDao.createTable(db, false);

	    Log.d(LOG_TAG, "Creating BaseEntity table to BASE_ENTITY_OLD");
	    // Renaming keeps the old rows readable as BASE_ENTITY_OLD while BaseEntityDao creates
	    // BASE_ENTITY with the new columns.
	    db.execSQL("ALTER TABLE BASE_ENTITY RENAME TO BASE_ENTITY_OLD");
	    Log.d(LOG_TAG, "Creating Model table to MODEL_OLD");
	    db.execSQL("ALTER TABLE MODEL RENAME TO MODEL_OLD");

	    Log.d(LOG_TAG, "Creating new BaseEntity & Model tables");
	    BaseEntityDao.createTable(db, false);
	    ModelDao.createTable(db, false);

	    // Copy all data from old tables into correct new tables.
	    copyBaseEntityTableOldToNew(db);
	    // Base entities are copied before models, and mapBaseEntityToModel then updates
	    // BASE_ENTITY rows, which must already exist.
	    copyModelOldToNew(db);

	    // for new relation
	    mapBaseEntityToModel(db);

	    Log.d(LOG_TAG, "Renaming userbasejoin table");
	    db.execSQL("ALTER TABLE USER_BASE_JOIN RENAME TO USER_BASE_JOIN_OLD");
	    Log.d(LOG_TAG, "Creating new userbasejoin table");
	    UserBaseJoinDao.createTable(db, false);

	    // copy data
	    copyUserBaseJoinOldToNew(db);

	    Log.d(LOG_TAG, "Renaming statistics table");
	    db.execSQL("ALTER TABLE STATISTICS RENAME TO STATS_OLD");
	    // STATISTICS was renamed first, because creating it under the same name with ifNotExists
	    // false would fail.
	    StatisticsDao.createTable(db, false);
	    copyStatisticsOldToNew(db);

	    Log.d(LOG_TAG, "Creating new BaseEntityM2MDao table");
	    BaseEntityM2MDao.createTable(db, false);

	    // removing old tables.
	    db.execSQL("DROP TABLE BASE_ENTITY_OLD");
	    // The old tables are dropped only after every copy has read them; copyStatisticsOldToNew
	    // still reads MODEL_OLD.
	    db.execSQL("DROP TABLE MODEL_OLD");
	    db.execSQL("DROP TABLE USER_BASE_JOIN_OLD");
	    db.execSQL("DROP TABLE STATS_OLD");

	    Log.d(LOG_TAG, "Phase2 DB Migration done");
	} catch (SQLException sqle) {
	    Log.d(LOG_TAG, "SQLException caught " + sqle.getMessage());
	    sqle.printStackTrace();
	    throw sqle;
	}
    }

    /**
     * Turns null into "" so quoted insert values never hold the text null; a null author name is
     * stored as an empty string.
     */
    private String checkNull(String value) {
	return (value == null ? "" : value);
    }
}
