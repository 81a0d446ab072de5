// Stand-in for the Localytics SDK's public API (not served): calls the analytics listener as the SDK does; nothing is kept or uploaded.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Localytics {

    private static boolean loggingEnabled;
    private static boolean sessionOpen;
    private static AnalyticsListenerAdapter analyticsListener;

    private Localytics() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    // A session opens when the first activity resumes.
    public static void autoIntegrate(final Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                openSession(application);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    // isFirst: no session since install; isUpgrade: the app version changed since the last one.
    private static synchronized void openSession(Application application) {
        if (sessionOpen) {
            return;
        }
        // The flag is never cleared, so a process opens only one session, while the SDK closes a
        // session once the app stays in the background past its timeout and opens a new one on
        // return.
        sessionOpen = true;
        SharedPreferences prefs = application.getSharedPreferences("localytics", 0);
        String version;
        try {
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        String lastVersion = prefs.getString("version", null);
        prefs.edit().putString("version", version).apply();
        if (analyticsListener != null) {
            // isResume is always false here, while the SDK passes true when a session is resumed
            // within that timeout.
            analyticsListener.localyticsSessionWillOpen(lastVersion == null,
                    lastVersion != null && !lastVersion.equals(version), false);
        }
    }

    public static synchronized void setAnalyticsListener(AnalyticsListenerAdapter listener) {
        analyticsListener = listener;
    }

    public static void setMessagingListener(MessagingListenerV2Adapter listener) {
    }

    public static void setCustomDimension(int dimension, String value) {
    }

    public static void setProfileAttribute(String attributeName, long attributeValue) {
    }

    public static void tagEvent(String eventName) {
        tagEvent(eventName, null, 0);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        tagEvent(eventName, attributes, 0);
    }

    public static synchronized void tagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
        Map<String, String> copy = attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes);
        if (analyticsListener != null) {
            analyticsListener.localyticsDidTagEvent(eventName, copy, customerValueIncrease);
        }
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        Map<String, String> all = attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes);
        all.put("Item Name", itemName);
        all.put("Item ID", itemId);
        all.put("Item Type", itemType);
        tagEvent("Purchased", all, itemPrice == null ? 0 : itemPrice);
    }
}
