package com.welvavex.buildings.sketchup;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.LocalyticsHelper;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.downloads.ModelDownloader;
import com.welvavex.buildings.sketchup.ui.AppUIController;
import com.welvavex.buildings.sketchup.updatemanager.UpdateManager;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;
import com.welvavex.buildings.sketchup.warehouse.search.UserModelSearch;
import com.welvavex.buildings.sketchup.warehouse.search.VolleyQueue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric starts a new MMVApplication for every test in one process; what the app sets up once
 * per process is undone after each test so that the next start-up runs as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void endProcess() throws Exception {
        Object[][] singletons = {{LocalyticsHelper.class, "singleton"}, {AppUIController.class, "uiController"},
                {ModelSearch.class, "modelSearcher"}, {UserModelSearch.class, "userSearcher"}, {VolleyQueue.class, "sQueue"},
                {ModelDownloader.class, "sModelDownloader"}, {UpdateManager.class, "updateManager"}};
        for (Object[] singleton : singletons) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Utils.defaultSearchSortType = AppEnums.SearchSortType.SortByDefault;
        Utils.defaultSearchFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeAny;
    }
}
