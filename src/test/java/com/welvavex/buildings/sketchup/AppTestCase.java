package com.welvavex.buildings.sketchup;

import com.welvavex.buildings.sketchup.common.LocalyticsHelper;
import com.welvavex.buildings.sketchup.downloads.ModelDownloader;
import com.welvavex.buildings.sketchup.ui.AppUIController;
import com.welvavex.buildings.sketchup.updatemanager.UpdateManager;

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
        clear(LocalyticsHelper.class, "singleton");
        // These hold the database and the user of the app they were made in.
        clear(AppUIController.class, "uiController");
        clear(UpdateManager.class, "updateManager");
        ModelDownloader downloader = (ModelDownloader) clear(ModelDownloader.class, "sModelDownloader");
        if (downloader != null) {
            downloader.ReleaseInstance();
        }
    }

    private static Object clear(Class<?> cls, String name) throws Exception {
        Field singleton = cls.getDeclaredField(name);
        singleton.setAccessible(true);
        Object value = singleton.get(null);
        singleton.set(null, null);
        return value;
    }
}
