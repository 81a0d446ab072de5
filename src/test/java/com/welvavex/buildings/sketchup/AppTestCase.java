package com.welvavex.buildings.sketchup;

import com.android.billingclient.api.BillingClient;
import com.welvavex.buildings.sketchup.billing.BillingManager;
import com.welvavex.buildings.sketchup.common.LocalyticsHelper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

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
        Field billing = BillingManager.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
        BillingClient.setPurchase(null);
        Field dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        dispatcher.setAccessible(true);
        ((AtomicBoolean) dispatcher.get(null)).set(false);
    }
}
