/*
 * Checks that the test build joins the generated resources and the manifest: the app name string
 * resolves, and a launcher query limited to the app's own package resolves to the splash screen
 * activity.
 */
package com.welvavex.buildings.sketchup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The build's joins: R from aapt and the manifest's launcher entry. */
public class BuildJoinsTest extends AppTestCase {

    @Test
    public void resourcesAndLauncherAreJoined() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Model Viewer", context.getString(R.string.app_name));

        // With setPackage, only an activity of this app can answer the launcher query.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals("com.welvavex.buildings.sketchup.ui.SplashActivity", info.activityInfo.name);
    }
}
