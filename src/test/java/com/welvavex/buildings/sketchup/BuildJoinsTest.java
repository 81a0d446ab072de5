package com.welvavex.buildings.sketchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavex.buildings.sketchup.jni.SkoreLock;
import com.welvavex.buildings.sketchup.jni.StatusBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The build's joins: R from aapt, an AndroidX screen from the manifest, the native stand-in through a jni class. */
public class BuildJoinsTest extends AppTestCase {

    @Test
    public void resourcesManifestAndNativeLibraryAreJoined() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Model Viewer", context.getString(R.string.app_name));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals("com.welvavex.buildings.sketchup.ui.SplashActivity", info.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
        assertTrue(screen instanceof AppCompatActivity);
        assertNotNull(screen.findViewById(R.id.progress));

        assertNotNull(SkoreLock.syncObj); // loads the library, as the app does before any jni class
        new StatusBar(null).releaseNative();
    }
}
