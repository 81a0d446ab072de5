/*
 * Checks that ModelFetcher reads models stored for the default user and hands them to a listener
 * on the main thread, once in stored order and once sorted by last launch. The test stores three
 * models with statistics, registers a listener that records titles and the sort flag, and calls
 * fetch for each order. fetch idles the main looper while it polls, so the result posted there can
 * reach the listener.
 */
package com.welvavex.buildings.sketchup.modelfetcher;

import com.welvavex.buildings.sketchup.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModelFetcherTest extends AppTestCase {

    private final List<String> titles = new ArrayList<>();
    /**
     * Null means no result yet; the listener sets it last, so a non-null value shows titles is
     * complete.
     */
    private Boolean sortedByRecent;

    /**
     * Clears the flag, starts the database fetch, then polls at most 500 times with 10 ms sleeps,
     * which is about 5 seconds, and idles the main looper each time so callbacks posted there run.
     */
    private void fetch(boolean byRecent) throws InterruptedException {
        sortedByRecent = null;
        ModelFetcher.getInstance().getDBModels(AppEnums.WareHouseFilterType.WarehouseEntityTypeModel, byRecent, null, false);
        for (int i = 0; i < 500 && sortedByRecent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void localModelsReachTheListenerOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DaoWrapper.init(context);
        UserInfoManager.init(context);
        DaoWrapper dao = DaoWrapper.getInstance();
        String[] names = {"Bravo", "Alpha", "Charlie"};
        for (int i = 0; i < names.length; i++) {
            BaseEntity base = new BaseEntity(null, null, "0", "Author", null, null, "", null, names[i], "w" + i,
                    false, false, new Date(), new Date(), 0, 0, 0, 0L, 0L);
            dao.addModelToDB(base, new Model(null, 0, 10, 0, 0, 3, "/w" + i, 0, 0, null));
            // Last launch dates are i seconds except for i == 1: Bravo 0 ms, Alpha 9000 ms,
            // Charlie 2000 ms.
            dao.addStatsToDB(new Statistics(null, new Date(), new Date(1000L * (i == 1 ? 9 : i)), 0, null, null, base.getId()));
            dao.addUserBaseToDB(base, UserInfoManager.getInstance().getDefaultUser(), false);
        }
        ModelFetcher.getInstance().registerModelFetcherListener(new ModelFetcherListener() {
            public void returnModels(List<BaseEntity> result, boolean isSortByRecent) {
                // Fails the callback if the result is delivered on any thread other than the main
                // one.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                // Clears the titles so each callback replaces the previous result.
                titles.clear();
                for (BaseEntity entity : result) {
                    titles.add(entity.getTitle());
                }
                sortedByRecent = isSortByRecent;
            }
        });

        fetch(false);
        assertFalse(sortedByRecent);
        // Without sorting, the models come back in the order they were inserted.
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), titles);

        fetch(true);
        assertTrue(sortedByRecent);
        // Sorted by recent, the latest launch comes first: Alpha at 9000, Charlie at 2000, Bravo
        // at 0.
        assertEquals(List.of("Alpha", "Charlie", "Bravo"), titles);
        ModelFetcher.getInstance().unRegisterModleFetcherListener();
    }
}
