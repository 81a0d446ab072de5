package com.welvavex.buildings.sketchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import com.welvavex.buildings.sketchup.jni.SkoreLock;
import com.welvavex.buildings.sketchup.jni.StatusBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The build's joins: R from aapt, the manifest's launcher, the native stand-in through a jni class. */
public class BuildJoinsTest extends AppTestCase {

    @Test
    public void resourcesManifestAndNativeLibraryAreJoined() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Model Viewer", context.getString(R.string.app_name));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(info);
        assertEquals("com.welvavex.buildings.sketchup.ui.SplashActivity", info.activityInfo.name);

        assertNotNull(SkoreLock.syncObj); // loads the library, as the app does before any jni class
        new StatusBar(null).releaseNative();
    }
}
