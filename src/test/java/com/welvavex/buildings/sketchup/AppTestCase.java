package com.welvavex.buildings.sketchup;

import com.welvavex.buildings.sketchup.common.LocalyticsHelper;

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
        Field singleton = LocalyticsHelper.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // singletons that hold the last start's screens, tasks and cloud clients
        for (String name : new String[]{"ui.AppUIController.uiController", "cloudimporter.ImportManager.importManager",
                "modelfetcher.ModelFetcher.modelFetcher"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("com.welvavex.buildings.sketchup." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
