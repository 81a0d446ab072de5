/*
 * Gathers app, locale, OS, device and display data and sends it to native code in one call under
 * SkoreLock. setDisplayPPI sends an updated display density later, taken from an Activity's
 * default display instead of the application resources.
 */
package com.welvavex.buildings.sketchup.jni;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import com.welvavex.buildings.sketchup.util.LanguageHelper;

import java.util.Locale;

public final class ClientInfo {

    public static void setup(final Application app) {
        // The fixed product number is turned into a string because the native signature takes it
        // as a String.
        final String productNo = Integer.toString(1594);

        // language
        String language = LanguageHelper.getLanguageCode();

        // os version
        String osVersion = android.os.Build.VERSION.RELEASE;

        // ui language
        String uiLanguage = Locale.getDefault().getDisplayLanguage();

        // device id
        String deviceId = Settings.Secure.getString(app.getContentResolver(),
            Settings.Secure.ANDROID_ID);

        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        final String androidVersion = Build.BRAND;
        // The metrics come from the application's resources. Width and height are in pixels, and
        // densityDpi is the density in dots per inch.
        final DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        final int displayPixelsPerInch = displayMetrics.densityDpi;

        synchronized (SkoreLock.syncObj) {
            // The arguments are matched to the native parameters by position only, so their order
            // must follow the SetClientInfo declaration. For example, uiLanguage fills the locale
            // parameter.
            ClientInfo.SetClientInfo("su-mobile",
                "5.5.2",
                productNo,
                language,
                "mobile",
                "Android",
                osVersion,
                uiLanguage,
                deviceId,
                manufacturer,
                model,
                androidVersion,
                width,
                height,
                displayPixelsPerInch);
        }
    }

    /**
     * Reads the density from the activity's window manager display, which can differ from the
     * application-wide metrics used in setup. Only the DPI value is sent.
     */
    public static void setDisplayPPI(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        synchronized (SkoreLock.syncObj) {
            SetDisplayPixelsPerInch(metrics.densityDpi);
        }

    }

    private static native void SetDisplayPixelsPerInch(int dpi);

    private static native void SetClientInfo(
        String app,
        String appVersion,
        String productNo,
        String language,
        String clientType,
        String os,
        String osVersion,
        String locale,
        String deviceId,
        String manufacturer,
        String model,
        String androidVersion,
        int width,
        int height,
        int displayPixelsPerInch);
}
