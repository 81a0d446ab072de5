/*
 * Checks that opening an older app database through DaoWrapper.init upgrades it to version 5 and
 * keeps its rows. buildOldDatabase starts from the current schema, swaps some tables for their old
 * definitions, fills in the same user, four bases, four models and one statistics row, and stamps
 * the old version. The test does this for versions 1 to 4 and reads every row back through the
 * DAO.
 */
package com.welvavex.buildings.sketchup.db;

import com.welvavex.buildings.sketchup.AppTestCase;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvavex.buildings.sketchup.dao.DaoMaster;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class CustomDevOpenHelperTest extends AppTestCase {

    /**
     * Same order as TABLE_NAMES: buildOldDatabase replaces only the first n tables, so the order
     * decides which tables are old for each version. The old STATISTICS table uses LAUCH_COUNT and
     * points at a MODELID.
     */
    private static final String[] OLD_TABLES = {
            "CREATE TABLE USER (_id INTEGER PRIMARY KEY AUTOINCREMENT, COLLECTIONCOUNT INTEGER, ENTITYCOUNT INTEGER, DISPLAYNAME TEXT, DISPLAYIMAGEURL TEXT, EMAILID TEXT, GOOGLEID TEXT, WAREHOUSEUSERID TEXT, UID INTEGER)",
            "CREATE TABLE MODEL (_id INTEGER PRIMARY KEY, DOWNLOADED_BYTES INTEGER, FILESIZE INTEGER, MATERIALS INTEGER, POLYGONS INTEGER, STATUS INTEGER, RESOURCE_FOLDERPATH TEXT, BASE_ID INTEGER)",
            "CREATE TABLE BASE_ENTITY (_id INTEGER PRIMARY KEY, APP_VERSION TEXT, AUTHORID TEXT, AUTHORNAME TEXT, ENTITY_URL TEXT, RESOURCE_URL TEXT, SUMMARY TEXT, THUMBNAILPATH TEXT, TITLE TEXT, WAREHOUSEID TEXT, ISPRIVATE INTEGER, ISUPDATEAVAILABLE INTEGER, PUBLISHDATE INTEGER, UPDATEDATE INTEGER)",
            "CREATE TABLE USER_BASE_JOIN (_id INTEGER PRIMARY KEY, USERID INTEGER, BASEID INTEGER)",
            "CREATE TABLE STATISTICS (_id INTEGER PRIMARY KEY, IMPORTED_DATE INTEGER, LAST_LAUNCH_DATE INTEGER, LAUCH_COUNT INTEGER, DOWNLOAD_FINISHED_DATE INTEGER, DOWNLOAD_INITIATED_DATE INTEGER, MODELID INTEGER)",
            "CREATE TABLE COLLECTION (_id INTEGER PRIMARY KEY, TITLE TEXT)"};
    private static final String[] TABLE_NAMES = {"USER", "MODEL", "BASE_ENTITY", "USER_BASE_JOIN", "STATISTICS", "COLLECTION"};
    private static final String[] WAREHOUSE_IDS = {"12", "ab34", "56", "78"};

    /** Builds a database of the given old version: v4 lacks USER.UIDSTR, v2 also the MODEL versions, v1 is the first schema. */
    private static void buildOldDatabase(Context context, int version) {
        File file = context.getDatabasePath("MMVDataBase.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        DaoMaster.createAllTables(db, false);
        // Version 1 gets all six old tables, version 2 the old USER and MODEL, and versions 3 and
        // 4 only the old USER; every other table keeps its current definition from
        // createAllTables.
        int oldTables = version == 1 ? 6 : version == 2 ? 2 : 1;
        for (int t = 0; t < oldTables; t++) {
            db.execSQL("DROP TABLE " + TABLE_NAMES[t]);
            db.execSQL(OLD_TABLES[t]);
        }
        // Version 1 also has no BASE_ENTITY_M2_M table.
        if (version == 1) {
            db.execSQL("DROP TABLE BASE_ENTITY_M2_M");
        }
        db.execSQL("INSERT INTO USER (_id, DISPLAYNAME, WAREHOUSEUSERID) VALUES (200, ?, '0')", new Object[] {"Sketchup"});
        for (int i = 1; i <= 4; i++) {
            // base 1, 2, 3 own models 2, 3, 1; base 4 owns model 4
            int modelId = i == 4 ? 4 : i % 3 + 1;
            db.execSQL("INSERT INTO BASE_ENTITY (_id, APP_VERSION, AUTHORNAME, ENTITY_URL, TITLE, WAREHOUSEID) VALUES (?, '5.0.1', ?, ?, ?, ?)",
                    new Object[] {i, "Bob's", "https://example.com/Bob's/" + i, "Model " + i, WAREHOUSE_IDS[i - 1]});
            db.execSQL("INSERT INTO MODEL (_id, FILESIZE, STATUS, BASE_ID) VALUES (?, ?, ?, ?)", new Object[] {modelId, 100 + i, i, i});
            db.execSQL("INSERT INTO USER_BASE_JOIN (USERID, BASEID) VALUES (200, ?)", new Object[] {i});
            // The version 1 BASE_ENTITY has no SERVERTYPE, COLLECTION_ID or MODEL_ID, so only
            // later versions fill them: 5 for base 3 and 4 for the others.
            if (version > 1) {
                db.execSQL("UPDATE BASE_ENTITY SET SERVERTYPE = ?, COLLECTION_ID = 0, MODEL_ID = ? WHERE _id = ?", new Object[] {i == 3 ? 5 : 4, modelId, i});
            }
        }
        // v1 statistics point at model 1, which base 3 owns
        db.execSQL(version == 1 ? "INSERT INTO STATISTICS (LAUCH_COUNT, MODELID) VALUES (7, 1)"
                : "INSERT INTO STATISTICS (LAUNCH_COUNT, BASEID) VALUES (7, 3)");
        // Sets SQLite's user_version, which the app's open helper compares with its own schema
        // version when DaoWrapper.init opens the file.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void olderDatabasesAreUpgradedToVersion5WithTheirRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Expected server type by version (row) and base (column): version 1 gives 0 for all four,
        // versions 2 and 3 give 3 for base 2 although 4 was stored, and version 4 keeps the stored
        // 4, 4, 5, 4.
        int[][] serverTypes = {{0, 0, 0, 0}, {4, 3, 4, 4}, {4, 3, 4, 4}, {4, 4, 5, 4}};
        for (int version = 1; version <= 4; version++) {
            // The database must be closed before its file is deleted and rebuilt.
            DaoWrapper.getInstance().closeDB(); // the app's start opened a v5 database
            context.deleteDatabase("MMVDataBase.db");
            buildOldDatabase(context, version);
            DaoWrapper.init(context);
            DaoWrapper dao = DaoWrapper.getInstance();

            User user = dao.getUserFromWarehouseId("0");
            assertEquals(200L, (long) user.getId());
            // All four bases must still be joined to user 200.
            assertEquals(4, dao.getDefaultUserBaseEntities(user, DBEntityType.kModel).size());
            assertEquals(0, dao.getBaseEntityChildrencount(1L));
            assertEquals(7, (int) dao.getStatsByBaseId(3L).getLaunch_count());
            for (int i = 1; i <= 4; i++) {
                BaseEntity base = dao.getBaseEntity(WAREHOUSE_IDS[i - 1]);
                assertEquals("Model " + i, base.getTitle());
                assertEquals("Bob's", base.getAuthorname());
                assertEquals("5.0.1", base.getApp_version());
                assertEquals("https://example.com/Bob's/" + i, base.getEntityURL());
                assertEquals(serverTypes[version - 1][i - 1], (int) base.getServertype());
                assertEquals(100 + i, (int) base.getModel().getFilesize());
                assertEquals(i, (long) base.getModel().getBaseId());
                // For versions 1 and 2, models of bases 1 and 2 must get skj version 2 and the
                // others 0.
                if (version <= 2) {
                    assertEquals(i <= 2 ? 2 : 0, (int) base.getModel().getSkj_version());
                }
            }
        }
    }
}
