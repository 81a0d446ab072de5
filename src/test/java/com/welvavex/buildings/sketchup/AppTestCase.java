package com.welvavex.buildings.sketchup;

import com.welvavex.buildings.sketchup.common.LocalyticsHelper;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.AppUIController;
import com.welvavex.buildings.sketchup.ui.SUGLSurfaceView;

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
        Utils.last_launched_model_id = -1;
        Field controller = AppUIController.class.getDeclaredField("uiController");
        controller.setAccessible(true);
        controller.set(null, null);
        Field view = SUGLSurfaceView.class.getDeclaredField("modelView");
        view.setAccessible(true);
        view.set(null, new ModelView());
    }
}
