/*
 * Tests the application singleton right after Robolectric starts it, and how it reacts to process
 * and system events. The first test checks that the default user "0" exists and is neither signed
 * in nor paid. It then brings the process to the foreground while AsyncTask runs are captured in a
 * list, so the update check starts but never runs, and sees a second update alert skipped. The
 * second test sends a locale change broadcast and checks that the engine's status value is then
 * formatted with the new decimal separator.
 */
package com.welvavex.buildings.sketchup.common;

import com.welvavex.buildings.sketchup.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.jni.EntitlementsManager;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.jni.StatusBar;
import com.welvavex.buildings.sketchup.jni.UnityLaunchActivity;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MMVApplicationTest extends AppTestCase {

    /**
     * Runs for each test instance, after Robolectric has created the application for that test.
     */
    private final MMVApplication app = (MMVApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startsWithAFreeUnlicensedUserAndChecksForUpdatesInTheForeground() {
        assertSame(app, MMVApplication.getInstance());
        assertTrue(DaoWrapper.getInstance().isUserPresent("0"));
        assertNull(UserInfoManager.getInstance().getSignedInUser());
        assertEquals("0", UserInfoManager.getInstance().getDefaultUser().getWarehouseuserid());
        assertFalse(EntitlementsManager.getInstance().isPaidUser());
        assertSame(EntitlementsManager.EEntitlementsFailure.eNoFailure,
                EntitlementsManager.getInstance().getEntitlementsFailure());
        assertFalse(app.isAppLicensed());

        // The process comes to the foreground: ON_RESUME starts the update check (held here).
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are queued instead of run, so the update check stays in progress; this is why the
        // later alert request logs that it is skipped.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<UnityLaunchActivity> activity = Robolectric.buildActivity(UnityLaunchActivity.class).setup();
        // A queued task shows that coming to the foreground started the check.
        assertFalse(tasks.isEmpty());
        app.showSideloadUpdateAlert(activity.get());
        assertEquals("Skipping update alert because it is already in progress.",
                ShadowLog.getLogsForTag("MMV_AppUpdateManager").get(0).msg);

        // Back to the background, so the apps of later tests start no check.
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aLocaleChangeSetsUpTheEngineLocalizationAgain() {
        List<String> values = new ArrayList<>();
        StatusBar statusBar = new StatusBar(new StatusBar.VCBUpdateListener() {
            public void onUpdateVCBLabel(String str) {}
            public void onUpdateVCBValue(String str) {
                values.add(str);
            }
        });
        ModelView view = new ModelView();
        view.setMeasurementUnit(ModelViewerEnums.LengthUnit.METER);
        view.setMeasurementPrecision(2);
        view.setToolMode(ModelViewerEnums.ToolMode.kLookAroundTool);

        // Precision 2 gives "1.68m" before the change; after the default becomes GERMANY, the
        // broadcast is delivered when the main looper idles, and the second set gives "1,68m".
        // Without the idle, the second value would be formatted before the receiver runs.
        Locale.setDefault(Locale.GERMANY);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        view.setMeasurementPrecision(2);

        assertEquals(Arrays.asList("1.68m", "1,68m"), values);
        statusBar.releaseNative();
    }
}
