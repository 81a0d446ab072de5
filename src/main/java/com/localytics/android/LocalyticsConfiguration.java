/*
 * Holds the SDK's runtime settings. Each Arg constant owns one option: its resource key, default,
 * converter and current value. The class's getters only read and cast those values. Values come
 * from three sources in order: localytics.xml resources, values given to setOption before
 * initialize (buffered in a static map), and the app key passed to initialize, each later source
 * overriding the earlier. Because the values live on enum constants, they are process-wide state.
 * A setOption call after initialization changes what the current instance returns at once.
 * initialize must run before getInstance, which otherwise throws.
 */
package com.localytics.android;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class LocalyticsConfiguration
{
    /**
     * Set by initialize and volatile, so a thread calling getInstance sees an instance published
     * by another thread. Null means not yet initialized, which setOption uses to decide whether to
     * buffer a value.
     */
    private static volatile LocalyticsConfiguration INSTANCE;

    /**
     * Maps each Arg's resource identifier, such as ll_app_key, to its constant. It is filled in
     * the anonymous subclass's initializer, so it is complete once the class loads. Used only to
     * validate and route setOption calls made after initialization.
     */
    private static final Map<String, LocalyticsConfiguration.Arg> VALID_ARGUMENTS = new HashMap<String, LocalyticsConfiguration.Arg>()
    {
        {
            Arg[] args = Arg.values();
            int count = args.length;
            int index = 0;
            Arg arg;


            for (; index < count; index++)
            {
                arg = args[index];
                put(arg.getIdentifier(), arg);
            }
        }

    };

    /**
     * Options set before initialize, keyed by identifier. Any key is accepted here, but the
     * constructor looks up only Arg identifiers, so unknown keys have no effect. The map is never
     * emptied, so a later initialize applies these values again.
     */
    private static final Map<String, Object> VALUES_BEFORE_INITIALIZATION = new HashMap<>();
    /**
     * Defaults written in the units their names give; the Arg constants carry the same values as
     * literals and convert them when stored.
     */
    private static final String DEFAULT_MARKETING_HOST = "analytics.localytics.com";
    private static final String DEFAULT_ANALYTICS_HOST = "analytics.localytics.com";
    private static final String DEFAULT_PROFILES_HOST = "profile.localytics.com";
    private static final String DEFAULT_MANIFEST_HOST = "manifest.localytics.com";
    private static final String DEFAULT_PUSH_API_HOST = "pushapi.localytics.com";
    private static final String DEFAULT_RPV_DEVICE_INFO_HOST = "dashboard.localytics.com";
    private static final String DEFAULT_RPV_PUSH_EVENTS_HOST = "dashboard.localytics.com";
    private static final long DEFAULT_UPDATE_INTERVAL_MINUTES = 10L;
    private static final long DEFAULT_UPDATE_FASTEST_INTERVAL_MINUTES = 6L;
    private static final int DEFAULT_SESSION_EXPIRATION_SECONDS = 15;
    private static final int DEFAULT_BAD_NETWORK_UPLOAD_INTERVAL_SECONDS = 90;
    private static final int DEFAULT_DECENT_NETWORK_UPLOAD_INTERVAL_SECONDS = 30;
    private static final int DEFAULT_GREAT_NETWORK_UPLOAD_INTERVAL_SECONDS = 10;
    private static final int DEFAULT_WIFI_UPLOAD_INTERVAL_SECONDS = 5;
    private static final int DEFAULT_MAX_REGION_DWELL_TIME_DAYS = 7;
    private static final int DEFAULT_MIN_REGION_DWELL_TIME_SECONDS = 30;
    private static final int DEFAULT_REGION_THROTTLE_CUTOFF_TIME_MINUTES = 30;
    private static final int DEFAULT_GEOFENCES_MONITORING_LIMIT = 100;
    private static final String DEFAULT_LOCALYTICS_CHANNEL_ID = "localytics_channel";
    private static final String DEFAULT_LOCALYTICS_CHANNEL_NAME = "Default";

    /**
     * Builds a new instance on each call, replacing any earlier one. The constructor rereads
     * localytics.xml into every Arg, so values set through setOption after an earlier initialize
     * are replaced by the XML and buffered values.
     */
    static void initialize(@NonNull final Context context, @Nullable final String appKey)
    {
        INSTANCE = new LocalyticsConfiguration(context, appKey);
    }

    @NonNull
    static LocalyticsConfiguration getInstance()
    {
        // The Arg values are filled only by the constructor, so every getter path depends on
        // initialize having run first.
        if(INSTANCE == null)
        {
            throw new LocalyticsManager.LocalyticsNotInitializedException("Attempting to retrieve " + LocalyticsConfiguration.class.getSimpleName() + " before integrated. Call " + Localytics.class.getSimpleName() + "." + "integrate" + " first to ensure proper setup.");
        }
        return INSTANCE;
    }

    /**
     * Reads every option from resources and overlays any buffered value per Arg; a non-empty
     * appKey argument then overrides both. If the key is still empty after all three sources, the
     * constructor throws, because APP_KEY's XML read falls back to its empty default rather than
     * failing when the resource is missing. The later checks only log warnings and never stop
     * initialization.
     */
    LocalyticsConfiguration(@NonNull final Context context, @Nullable final String appKey)
    {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // Options set before initialization take precedence over localytics.xml
        for (LocalyticsConfiguration.Arg arg : LocalyticsConfiguration.Arg.values())
        {
            // Runs before the buffered lookup so that a buffered value, when present, overwrites
            // what was read from XML.
            arg.readFromLocalyticsXMLFile(resources, packageName);
            if(LocalyticsConfiguration.VALUES_BEFORE_INITIALIZATION.containsKey(arg.identifier))
            {
                // Goes through Arg.setOption, so the buffered value is type-checked and converted
                // exactly as a call after initialization would be. On a type mismatch the value is
                // logged and the XML value stays.
                arg.setOption(LocalyticsConfiguration.VALUES_BEFORE_INITIALIZATION.get(arg.identifier));
            }
        }


        if(!TextUtils.isEmpty(appKey))
        {
            LocalyticsConfiguration.Arg.APP_KEY.setOption(appKey);
        }
        if(TextUtils.isEmpty((CharSequence)LocalyticsConfiguration.Arg.APP_KEY.getValue()))
        {
            throw new LocalyticsManager.LocalyticsNotInitializedException("App key must be specified in localytics.xml file for String key ll_app_key");
        }
        // Queried once and reused by both the GCM sender check and the push-tracking check below.
        boolean gcmAvailable = PlayServicesUtils.isGCMAvailable();
        if(!TextUtils.isEmpty((CharSequence)LocalyticsConfiguration.Arg.GCM_SENDER_ID.getValue()) && !gcmAvailable)
        {
            com.localytics.android.Localytics.Log.w("Attempting to integrate GCM services without GCM available on device");
        }
        if(((Boolean)LocalyticsConfiguration.Arg.FCM_ENABLED.getValue()).booleanValue() && !PlayServicesUtils.isFCMAvailable())
        {
            com.localytics.android.Localytics.Log.w("Attempting to integrate FCM services without FCM available on device");
        }
        if(((Boolean)LocalyticsConfiguration.Arg.PUSH_TRACKING_ENABLED.getValue()).booleanValue() && !gcmAvailable)
        {
            com.localytics.android.Localytics.Log.w("Attempting to integrate push tracking activity without GCM available on device");
        }
        boolean locationInitAvailable = PlayServicesUtils.isLocationAvailable();
        if(((Boolean)LocalyticsConfiguration.Arg.PLACES_ENABLED.getValue()).booleanValue() && !locationInitAvailable)
        {
            com.localytics.android.Localytics.Log.w("Attempting to integrate Places without location available on device");
        }
    }

    /**
     * Before initialization, any key is buffered without validation. Afterwards the key must match
     * an Arg identifier, or the call only logs an error. A null or empty-string value resets the
     * option to its default through Arg.setOption.
     */
    static void setOption(@NonNull final String key, @Nullable final Object value)
    {
        Localytics.Log.i(String.format("Localytics attempting to update value for key %s with %s.", new Object[] {
                key, String.valueOf(value)
        }));
        if(LocalyticsConfiguration.INSTANCE == null)
        {
            LocalyticsConfiguration.VALUES_BEFORE_INITIALIZATION.put(key, value);
        } else
        if(LocalyticsConfiguration.VALID_ARGUMENTS.containsKey(key))
        {
            LocalyticsConfiguration.VALID_ARGUMENTS.get(key).setOption(value);
        } else
        {
            com.localytics.android.Localytics.Log.e((new StringBuilder("invalid key ")).append(key).append(" passed to setOption()").toString());
        }
    }

    @NonNull
    String getAppKey()
    {
        return (String)LocalyticsConfiguration.Arg.APP_KEY.getValue();
    }

    boolean isFcmEnabled()
    {
        return ((Boolean)LocalyticsConfiguration.Arg.FCM_ENABLED.getValue()).booleanValue();
    }

    boolean isPushTrackingEnabled()
    {
        return ((Boolean)LocalyticsConfiguration.Arg.PUSH_TRACKING_ENABLED.getValue()).booleanValue();
    }

    /**
     * Milliseconds. The SESSION_TIMEOUT converter multiplies the configured seconds by 1000, so
     * the default 15 s gives 15000.
     */
    long getSessionTimeout()
    {
        return ((Long)LocalyticsConfiguration.Arg.SESSION_TIMEOUT.getValue()).longValue();
    }

    /**
     * Milliseconds, converted from configured seconds. The default 90 gives 90000.
     */
    long getBadNetworkUploadInterval()
    {
        return ((Long)LocalyticsConfiguration.Arg.BAD_NETWORK_UPLOAD_INTERVAL.getValue()).longValue();
    }

    /**
     * A value of zero or below disables uploads on this network class, since only a positive
     * interval passes. The same rule holds for the decent, great and wifi checks.
     */
    boolean canUploadOnBadNetwork()
    {
        return getBadNetworkUploadInterval() > 0L;
    }

    long getDecentNetworkUploadInterval()
    {
        return ((Long)LocalyticsConfiguration.Arg.DECENT_NETWORK_UPLOAD_INTERVAL.getValue()).longValue();
    }

    boolean canUploadOnDecentNetwork()
    {
        return getDecentNetworkUploadInterval() > 0L;
    }

    long getGreatNetworkUploadInterval()
    {
        return ((Long)LocalyticsConfiguration.Arg.GREAT_NETWORK_UPLOAD_INTERVAL.getValue()).longValue();
    }

    boolean canUploadOnGreatNetwork()
    {
        return getGreatNetworkUploadInterval() > 0L;
    }

    long getWifiUploadInterval()
    {
        return ((Long)LocalyticsConfiguration.Arg.WIFI_UPLOAD_INTERVAL.getValue()).longValue();
    }

    boolean canUploadOnWifi()
    {
        return getWifiUploadInterval() > 0L;
    }

    /**
     * Returns the smallest enabled interval in milliseconds, or -1 when every interval is zero or
     * negative. With the defaults 5000, 10000, 30000 and 90000 the result is 5000. With wifi,
     * great and decent set to 0 and bad at 90000, only bad is enabled, so the result is 90000.
     */
    long getShortestUploadInterval()
    {
        if(canUploadOnBadNetwork() || canUploadOnDecentNetwork() || canUploadOnGreatNetwork() || canUploadOnWifi())
        {
            // Starting value for the minimum. Each enabled interval below it replaces it, and
            // wifi's interval is assigned directly.
            long l = 0x7fffffffL;
            if(canUploadOnWifi())
            {
                l = getWifiUploadInterval();
            }
            if(canUploadOnGreatNetwork())
            {
                l = Math.min(l, getGreatNetworkUploadInterval());
            }
            if(canUploadOnDecentNetwork())
            {
                l = Math.min(l, getDecentNetworkUploadInterval());
            }
            if(canUploadOnBadNetwork())
            {
                l = Math.min(l, getBadNetworkUploadInterval());
            }
            return l;
        } else
        {
            return -1L;
        }
    }

    /**
     * Same test as the guard in getShortestUploadInterval: true when at least one network class
     * has a positive interval.
     */
    boolean canUseUploadIntervals()
    {
        return canUploadOnWifi() || canUploadOnBadNetwork() || canUploadOnDecentNetwork() || canUploadOnGreatNetwork();
    }

    @Nullable
    String getGcmSenderId()
    {
        return (String)LocalyticsConfiguration.Arg.GCM_SENDER_ID.getValue();
    }

    @NonNull
    String getDefaultPushChannelId()
    {
        return (String)LocalyticsConfiguration.Arg.DEFAULT_PUSH_CHANNEL_ID.getValue();
    }

    @NonNull
    String getDefaultPushChannelName()
    {
        return (String)LocalyticsConfiguration.Arg.DEFAULT_PUSH_CHANNEL_NAME.getValue();
    }

    @NonNull
    String getDefaultPushChannelDescription()
    {
        return (String)LocalyticsConfiguration.Arg.DEFAULT_PUSH_CHANNEL_DESCRIPTION.getValue();
    }

    @NonNull
    String getDefaultPlacesChannelId()
    {
        return (String)LocalyticsConfiguration.Arg.DEFAULT_PLACES_CHANNEL_ID.getValue();
    }

    @NonNull
    String getDefaultPlacesChannelName()
    {
        return (String)LocalyticsConfiguration.Arg.DEFAULT_PLACES_CHANNEL_NAME.getValue();
    }

    @NonNull
    String getDefaultPlacesChannelDescription()
    {
        return (String)LocalyticsConfiguration.Arg.DEFAULT_PLACES_CHANNEL_DESCRIPTION.getValue();
    }

    @NonNull
    String getAnalyticsHost()
    {
        return (String)LocalyticsConfiguration.Arg.ANALYTICS_HOST.getValue();
    }

    @NonNull
    String getProfilesHost()
    {
        return (String)LocalyticsConfiguration.Arg.PROFILES_HOST.getValue();
    }

    @NonNull
    String getManifestHost()
    {
        return (String)LocalyticsConfiguration.Arg.MANIFEST_HOST.getValue();
    }

    @NonNull
    String getMessagingHost()
    {
        return (String)LocalyticsConfiguration.Arg.MESSAGING_HOST.getValue();
    }

    @NonNull
    String getPushApiHost()
    {
        return (String)LocalyticsConfiguration.Arg.PUSH_API_HOST.getValue();
    }

    @NonNull
    String getRpvDeviceInfoHost()
    {
        return (String)LocalyticsConfiguration.Arg.RPV_DEVICE_INFO_HOST.getValue();
    }

    @NonNull
    String getRPVEventsHost()
    {
        return (String)LocalyticsConfiguration.Arg.RPV_DEVICE_EVENTS_HOST.getValue();
    }

    boolean useHttps()
    {
        return ((Boolean)LocalyticsConfiguration.Arg.USE_HTTPS.getValue()).booleanValue();
    }

    boolean ignoreStandardEventCLV()
    {
        return ((Boolean)LocalyticsConfiguration.Arg.IGNORE_STANDARD_EVENT_CLV.getValue()).booleanValue();
    }

    boolean collectAdId()
    {
        return ((Boolean)LocalyticsConfiguration.Arg.COLLECT_ADVERTISING_ID.getValue()).booleanValue();
    }

    boolean collectAndroidId()
    {
        return ((Boolean)LocalyticsConfiguration.Arg.COLLECT_ANDROID_ID.getValue()).booleanValue();
    }

    /**
     * Already clamped to 0..100 by its converter.
     */
    int getMaxNumberOfRegionsToMonitor()
    {
        return ((Integer)LocalyticsConfiguration.Arg.MAX_MONITORING_REGIONS.getValue()).intValue();
    }

    /**
     * Milliseconds, from the configured minutes times 60000.
     */
    long getRegionThrottleTime()
    {
        return ((Long)LocalyticsConfiguration.Arg.REGION_THROTTLE_TIME.getValue()).longValue();
    }

    /**
     * Milliseconds, from the configured seconds times 1000.
     */
    long getMinRegionDwellTime()
    {
        return ((Long)LocalyticsConfiguration.Arg.MIN_REGION_DWELL_TIME.getValue()).longValue();
    }

    /**
     * Milliseconds, from the configured days.
     */
    long getMaxRegionDwellTime()
    {
        return ((Long)LocalyticsConfiguration.Arg.MAX_REGION_DWELL_TIME.getValue()).longValue();
    }

    /**
     * Milliseconds. Never zero or negative, because the converter replaces non-positive minutes
     * with 10.
     */
    long getLocationInterval()
    {
        return ((Long)LocalyticsConfiguration.Arg.LOCATION_UPDATE_INTERVAL.getValue()).longValue();
    }

    long getLocationFastestInterval()
    {
        return ((Long)LocalyticsConfiguration.Arg.LOCATION_FASTEST_UPDATE_INTERVAL.getValue()).longValue();
    }

    /**
     * Returns the configured wait in ms. When the stored value is the -1 marker (set for an unset,
     * zero or negative input), it returns three update intervals instead. With the default
     * 10-minute interval that is 3 × 600000 = 1800000 ms.
     */
    long getLocationMaxWaitTime()
    {
        long l = ((Long)LocalyticsConfiguration.Arg.LOCATION_MAX_WAIT_TIME.getValue()).longValue();

        return ((l <= 0L) ? (getLocationInterval() * 3L) : l);
    }

    /**
     * One of 100, 102, 104 or 105; the converter maps any other value to 102.
     */
    int getLocationPriority()
    {
        return ((Integer)LocalyticsConfiguration.Arg.LOCATION_PRIORITY.getValue()).intValue();
    }

    /**
     * Reads the ll_gdpr_server_integration option, false by default.
     */
    boolean waitForManifestDeliveryForUploadStatus()
    {
        return ((Boolean)LocalyticsConfiguration.Arg.PRIVACY_OPT_IN_STATUS_FROM_SERVER.getValue()).booleanValue();
    }

    /**
     * Each constant is one option: its identifier in localytics.xml, whether a failed resource
     * read may fall back to the default, the default value, and a converter applied to every
     * incoming value before it is stored. Only APP_KEY has canFail set to false. The default's
     * class also decides which resource type is read and which value types setOption accepts.
     */
    private static enum Arg
    {
        APP_KEY("ll_app_key", false, "", new LocalyticsFunction.IdentityFunction()),
        FCM_ENABLED("ll_fcm_push_services_enabled", true, Boolean.valueOf(false), new LocalyticsFunction.IdentityFunction()),
        PUSH_TRACKING_ENABLED("ll_push_tracking_activity_enabled", true, Boolean.valueOf(false), new LocalyticsFunction.IdentityFunction()),
        PLACES_ENABLED("ll_places_enabled", true, Boolean.valueOf(false), new LocalyticsFunction.IdentityFunction()),
        SESSION_TIMEOUT("ll_session_timeout_seconds", true, Integer.valueOf(15), new LocalyticsFunction()
        {


            // Converts seconds to milliseconds; a negative value falls back to 15000 and is
            // logged. For example, 30 gives 30000, -5 gives 15000 and 0 gives 0. The case for
            // exactly 15 differs only in its log message.
            public Object apply(Object obj)
            {
                long seconds = ((Number)obj).longValue();
                long timeout = 15000L;
                if (seconds < 0L)
                {
                    Localytics.Log.d(String.format("Attempted to set invalid custom session timeout duration of: %d seconds. Reverting to default value of %d seconds", Long.valueOf(seconds), Integer.valueOf(15)));
                } else if (seconds != 15L)
                {
                    Localytics.Log.d(String.format("Session timeout set to: %d seconds", Long.valueOf(seconds)));
                    timeout = seconds * 1000L;
                } else
                {
                    Localytics.Log.d(String.format("Session timeout set to default value of %d seconds", Integer.valueOf(15)));
                }
                return Long.valueOf(timeout);
            }
        }),
        BAD_NETWORK_UPLOAD_INTERVAL("ll_bad_network_upload_interval_seconds", true, Integer.valueOf(90), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                // Truncates to int seconds, then multiplies as a long, so 90 becomes 90000 without
                // int overflow. Zero or negative input stays zero or negative and is later read as
                // disabled.
                return Long.valueOf(((Number)obj).intValue() * 1000L);
            }
        }),
        DECENT_NETWORK_UPLOAD_INTERVAL("ll_decent_network_upload_interval_seconds", true, Integer.valueOf(30), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                return Long.valueOf(((Number)obj).intValue() * 1000L);
            }
        }),
        GREAT_NETWORK_UPLOAD_INTERVAL("ll_great_network_upload_interval_seconds", true, Integer.valueOf(10), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                return Long.valueOf(((Number)obj).intValue() * 1000L);
            }
        }),
        WIFI_UPLOAD_INTERVAL("ll_wifi_upload_interval_seconds", true, Integer.valueOf(5), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                return Long.valueOf(((Number)obj).intValue() * 1000L);
            }
        }),
        GCM_SENDER_ID("ll_gcm_sender_id", true, "", new LocalyticsFunction.IdentityFunction()),
        MAX_MONITORING_REGIONS("ll_max_monitoring_regions", true, Integer.valueOf(100), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                // Clamps to 0..100: 250 gives 100 and -5 gives 0.
                return Integer.valueOf(Math.max(0, Math.min(100, ((Number)obj).intValue())));
            }
        }),
        REGION_THROTTLE_TIME("ll_region_throttle_time", true, Integer.valueOf(30), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                // Converts minutes to milliseconds, floored at 0; the default 30 gives 1800000.
                return Long.valueOf(Math.max(0L, 60000L * ((Number)obj).longValue()));
            }
        }),
        MIN_REGION_DWELL_TIME("ll_min_region_dwell_time", true, Integer.valueOf(30), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                // Converts seconds to milliseconds, floored at 0; the default 30 gives 30000.
                return Long.valueOf(Math.max(0L, 1000L * ((Number)obj).longValue()));
            }
        }),
        MAX_REGION_DWELL_TIME("ll_max_region_dwell_time", true, Integer.valueOf(7), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                // 0x5265c00 is 86400000, the milliseconds in a day, so the default 7 gives
                // 604800000. Negative input is floored at 0.
                return Long.valueOf(Math.max(0L, 0x5265c00L * ((Number)obj).longValue()));
            }
        }),
        ANALYTICS_HOST("ll_analytics_host", true, "analytics.localytics.com", new LocalyticsFunction.IdentityFunction()),
        MESSAGING_HOST("ll_messaging_host", true, "analytics.localytics.com", new LocalyticsFunction.IdentityFunction()),
        PROFILES_HOST("ll_profiles_host", true, "profile.localytics.com", new LocalyticsFunction.IdentityFunction()),
        MANIFEST_HOST("ll_manifest_host", true, "manifest.localytics.com", new LocalyticsFunction.IdentityFunction()),
        USE_HTTPS("ll_use_https", true, Boolean.valueOf(true), new LocalyticsFunction.IdentityFunction()),
        IGNORE_STANDARD_EVENT_CLV("ll_ignore_standard_event_clv", true, Boolean.valueOf(false), new LocalyticsFunction.IdentityFunction()),
        COLLECT_ADVERTISING_ID("ll_collect_adid", true, Boolean.valueOf(true), new LocalyticsFunction.IdentityFunction()),
        COLLECT_ANDROID_ID("ll_collect_android_id", true, Boolean.valueOf(true), new LocalyticsFunction.IdentityFunction()),
        DEFAULT_PUSH_CHANNEL_ID("ll_default_push_channel_id", true, "localytics_channel", new LocalyticsFunction.IdentityFunction()),
        DEFAULT_PUSH_CHANNEL_NAME("ll_default_push_channel_name", true, "Default", new LocalyticsFunction.IdentityFunction()),
        DEFAULT_PUSH_CHANNEL_DESCRIPTION("ll_default_push_channel_description", true, "", new LocalyticsFunction.IdentityFunction()),
        DEFAULT_PLACES_CHANNEL_ID("ll_default_places_channel_id", true, "localytics_channel", new LocalyticsFunction.IdentityFunction()),
        DEFAULT_PLACES_CHANNEL_NAME("ll_default_places_channel_name", true, "Default", new LocalyticsFunction.IdentityFunction()),
        DEFAULT_PLACES_CHANNEL_DESCRIPTION("ll_default_places_channel_description", true, "", new LocalyticsFunction.IdentityFunction()),
        PUSH_API_HOST("ll_push_api_host", true, "pushapi.localytics.com", new LocalyticsFunction.IdentityFunction()),
        RPV_DEVICE_INFO_HOST("ll_test_devices_host", true, "dashboard.localytics.com", new LocalyticsFunction.IdentityFunction()),
        RPV_DEVICE_EVENTS_HOST("ll_test_push_events_host", true, "dashboard.localytics.com", new LocalyticsFunction.IdentityFunction()),
        LOCATION_UPDATE_INTERVAL("ll_location_update_interval_minutes", true, Long.valueOf(10L), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                long minutes = ((Number)obj).longValue();
                // Zero or negative minutes fall back to 10; the default 10 gives 600000 ms.
                return Long.valueOf((minutes <= 0L ? 10L : minutes) * 60000L);
            }
        }),
        LOCATION_FASTEST_UPDATE_INTERVAL("ll_location_fastest_update_interval_minutes", true, Long.valueOf(6L), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                long minutes = ((Number)obj).longValue();
                // Zero or negative minutes fall back to 6, so the default gives 360000 ms and the
                // stored value is at least 60000.
                return Long.valueOf((minutes <= 0L ? 6L : minutes) * 60000L);
            }
        }),
        LOCATION_MAX_WAIT_TIME("ll_location_max_wait_time_minutes", true, Integer.valueOf(-1), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                long minutes = ((Number)obj).longValue();
                // Non-positive minutes store -1 as an unset marker, which getLocationMaxWaitTime
                // replaces with three update intervals.
                if (minutes <= 0L)
                {
                    return Long.valueOf(-1L);
                }
                return Long.valueOf(minutes * 60000L);
            }
        }),
        LOCATION_PRIORITY("ll_location_priority", true, Integer.valueOf(102), new LocalyticsFunction()
        {


            public Object apply(Object obj)
            {
                int priority = ((Number)obj).intValue();
                // Keeps 100, 104 and 105 as given. Every other value, including the default 102,
                // becomes 102.
                if (priority != 100)
                {
                    switch (priority)
                    {
                        case 104:
                            return Integer.valueOf(104);
                        case 105:
                            return Integer.valueOf(105);
                        default:
                            return Integer.valueOf(102);
                    }
                }
                return Integer.valueOf(100);
            }
        }),
        PRIVACY_OPT_IN_STATUS_FROM_SERVER("ll_gdpr_server_integration", true, Boolean.valueOf(false), new LocalyticsFunction.IdentityFunction());

        @NonNull
        private final String identifier;
        @NonNull
        private Object defaultValue;
        @NonNull
        private final LocalyticsFunction<Object, Object> processor;
        private boolean canFail;
        /**
         * The converted current value. It stays null until readFromLocalyticsXMLFile or setOption
         * stores one, so the outer getters' casts rely on the constructor having run.
         */
        @NonNull
        private Object value;


        private Arg(@NonNull final String identifier, final boolean canFail, @NonNull final Object defaultValue, @NonNull final LocalyticsFunction<Object, Object> processor)
        {
            this.identifier = identifier;
            this.canFail = canFail;
            this.defaultValue = defaultValue;
            this.processor = processor;
        }

        @NonNull
        String getIdentifier()
        {
            return identifier;
        }

        /**
         * Chooses the resource type from the default's class: string, integer or bool.
         * getIdentifier returns 0 for a missing resource, which falls back to the default without
         * an exception; only a failing read, such as a resource of another type, reaches the
         * catch. The raw value then passes through the converter, so XML values get the same units
         * and clamping as setOption.
         */
        void readFromLocalyticsXMLFile(@NonNull Resources resources, @NonNull String packageName)
        {

                int resId = 0;
                Object newValue = null;

                try
                {
                    if (defaultValue instanceof String)
                    {
                        resId = resources.getIdentifier(this.identifier, "string", packageName);
                        newValue = resId > 0 ? resources.getString(resId) : defaultValue;

                        // An empty string resource counts as unset and falls back to the default.
                        newValue = TextUtils.isEmpty((String) newValue) ? defaultValue : newValue;
                    } else if (defaultValue instanceof Number)
                    {
                        resId = resources.getIdentifier(this.identifier, "integer", packageName);
                        // getInteger yields an Integer even when the default is a Long. The
                        // converters accept any Number, so this still works.
                        newValue = resId > 0 ? resources.getInteger(resId) : defaultValue;
                    } else if (defaultValue instanceof Boolean)
                    {
                        resId = resources.getIdentifier(this.identifier, "bool", packageName);
                        newValue = resId > 0 ? resources.getBoolean(resId) : defaultValue;
                    }

                    Localytics.Log.i(String.format("Localytics initializing with value %s for key %s.", String.valueOf(newValue), identifier));
                } catch (Exception ex)
                {
                    // Only APP_KEY reaches this throw; every other option falls back to its
                    // default.
                    if (!canFail)
                    {
                        throw new LocalyticsManager.LocalyticsNotInitializedException(String.format("Value for %s resource %s not found. This value must be set in the localytics.xml file.", defaultValue.getClass().getSimpleName(), this.identifier));
                    }

                    newValue = defaultValue;
                    Localytics.Log.i(String.format("%s not specified in localytics.xml, falling back to value %s.", identifier, String.valueOf(newValue)));
                }

                setValue(processor.apply(newValue));
        }

        /**
         * Accepts a value of the default's exact class, or any Number when the default is numeric,
         * so an Integer can set an option whose default is a Long. Any other type is logged and
         * dropped, and the current value stays.
         */
        void setOption(@Nullable final Object option)
        {

            if (option != null)
            {
                boolean isSameClassType = option.getClass().equals(defaultValue.getClass());
                boolean isNumberTypeMatching = option instanceof Number && defaultValue instanceof Number;

                if (!isSameClassType && !isNumberTypeMatching)
                {
                    Localytics.Log.e(String.format("Localytics argument set for key %s with value %s " + "has been ignored. The value must be a %s", identifier, String.valueOf(option), defaultValue.getClass().getSimpleName()));

                    return; // Ignore the set option instead of crashing their app.
                }
            }

            Object newValue = option;
            // A null or empty string resets the option to its default, which still runs through
            // the converter. For example, a null SESSION_TIMEOUT stores 15000.
            boolean testCond = option == null || (option instanceof String && TextUtils.isEmpty((String) option));
            if (testCond)
            {
                newValue = defaultValue;
            }

            setValue(processor.apply(newValue));
        }


        /**
         * Stores the value without converting it; callers pass the converter's output.
         */
        void setValue(@Nullable Object newValue)
        {
            Localytics.Log.i(String.format("Localytics argument set with value %s for key %s.", String.valueOf(newValue), identifier));

            value = newValue;
        }

        @NonNull
        Object getValue()
        {
            return value;
        }
    }

}
