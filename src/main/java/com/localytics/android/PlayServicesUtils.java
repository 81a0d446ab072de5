package com.localytics.android;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;

/**
 * Provides a place that consistently hides all play services specific API.
 */
class PlayServicesUtils
{
    /**
     * Each flag is set once, when the class loads, by trying to load a marker class. A library
     * that is not packaged leaves its flag false instead of failing.
     */
    private static final boolean GCM_IN_CLASSPATH;

    private static final boolean FCM_IN_CLASSPATH;

    private static final boolean LOCATION_IN_CLASSPATH;

    private static final boolean ADVERTISING_IN_CLASSPATH;

    static
    {
        boolean isGCMInClasspath = false;
        // Throwable is caught, not just ClassNotFoundException, so linkage errors raised while
        // loading the class also leave the flag false.
        try
        {
            Class.forName("com.google.android.gms.gcm.GcmNetworkManager");
            isGCMInClasspath = true;
        }
        catch (final Throwable e)
        {
            // Do nothing
        }
        GCM_IN_CLASSPATH = isGCMInClasspath;

        boolean isFCMInClasspath = false;
        try
        {
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            isFCMInClasspath = true;
        }
        catch (final Throwable e)
        {
            // Do nothing
        }
        FCM_IN_CLASSPATH = isFCMInClasspath;

        boolean isLocationInClasspath = false;
        try
        {
            Class.forName("com.google.android.gms.location.LocationServices");
            isLocationInClasspath = true;
        }
        catch (final Throwable e)
        {
            // Do nothing
        }
        LOCATION_IN_CLASSPATH = isLocationInClasspath;

        boolean isAdvertisingInClasspath = false;
        try
        {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            isAdvertisingInClasspath = true;
        }
        catch (final Throwable e)
        {
            // Do nothing
        }
        ADVERTISING_IN_CLASSPATH = isAdvertisingInClasspath;
    }

    /**
     * Determines whether Google Play Services location is on the classpath.
     *
     * @return true iff the app has imported the GMS location jar
     */
    static boolean isLocationAvailable()
    {
        return LOCATION_IN_CLASSPATH;
    }

    /**
     * Determines whether Google Play Services GCM is on the classpath.
     *
     * @return true iff the app has imported the GMS GCM jar
     */
    static boolean isGCMAvailable()
    {
        return GCM_IN_CLASSPATH;
    }

    /**
     * Determines whether Google Firebase Messaging is on the classpath.
     *
     * @return true iff the app has imported the FCM jar
     */
    static boolean isFCMAvailable()
    {
        return FCM_IN_CLASSPATH;
    }

    /**
     * Determines whether Google Advertising API is available
     *
     * @return true iff advertising plugin is available
     */
    static boolean isAdvertisingAvailable()
    {
        return ADVERTISING_IN_CLASSPATH;
    }

    /**
     * Wraps scheduling a background task with {@link GcmNetworkManager}. This method enables the
     * service class in the manifest before scheduling the task.
     */
    static void scheduleBackgroundTask(@NonNull final Context context, @NonNull final Class<? extends GcmTaskService> serviceClass,
                                       final String tag, final int requiredNetworkTaskState, final Bundle extras)
    {
        // The service is enabled before any check, so it stays enabled even when scheduling is
        // then refused.
        ManifestUtil.enableClassInManifest(context, serviceClass);

        final boolean isGcmNetworkManagerUsable = canUseGCMNetworkManager(context);
        // Both conditions must hold. The log message below reports Play Services or GCM as the
        // cause before it blames the manifest.
        if (isGcmNetworkManagerUsable && isServiceInManifest(context, serviceClass))
        {
            // The execution window is 0 to 30 seconds. With setUpdateCurrent(true), a task with
            // the same tag replaces the pending one instead of being queued beside it.
            final OneoffTask task =
                    new OneoffTask.Builder().setService(serviceClass)
                            .setExecutionWindow(0L, 30L)
                            .setTag(tag).setUpdateCurrent(true).setRequiredNetwork(requiredNetworkTaskState)
                            .setRequiresCharging(false).setExtras(extras).build();

            GcmNetworkManager.getInstance(context).schedule(task);
        }
        else
        {
            Localytics.Log.e(String.format("Unable to schedule task %s. Task failed due to %s", tag,
                    isGcmNetworkManagerUsable ? "Service not found in manifest" : "GCM not imported or unavailable on this device."));
        }
    }

    /**
     * Wraps cancelling a background task with {@link GcmNetworkManager}.
     */
    static void cancelBackgroundTask(@NonNull final Context context, final String tag, @NonNull final Class<? extends GcmTaskService> serviceClass)
    {
        // Unlike scheduling, cancelling does nothing and logs nothing when GCM is unusable or the
        // service is not declared.
        if (canUseGCMNetworkManager(context))
        {
            if (isServiceInManifest(context, serviceClass))
            {
                GcmNetworkManager.getInstance(context).cancelTask(tag, serviceClass);
            }
        }
    }

    private static boolean canUseGCMNetworkManager(final Context context)
    {
        // The classpath flag is checked first, so the device query is skipped when the GCM library
        // is absent.
        return GCM_IN_CLASSPATH && isPlayServicesAvailableOnDevice(context);
    }

    private static boolean isPlayServicesAvailableOnDevice(final Context context)
    {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private static boolean isServiceInManifest(@NonNull final Context context, @NonNull final Class serviceClass)
    {
        // For a nested class this name separates the nested part with '.', not the '$' of the
        // binary name.
        final String serviceClassName = serviceClass.getCanonicalName();
        // Finding the class through either manifest lookup counts as declared.
        return ManifestUtil.isServiceInManifest(context, serviceClassName)
                || ManifestUtil.isServiceSubclassedInManifest(context, serviceClassName);
    }
}
