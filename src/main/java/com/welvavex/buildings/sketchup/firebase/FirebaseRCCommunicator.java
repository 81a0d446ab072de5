package com.welvavex.buildings.sketchup.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Utils;

public class FirebaseRCCommunicator {

    private static FirebaseRCCommunicator firebaseRCCommunicator = null;

    private static final String LOG_TAG = "FirebaseRemoteConfig";

    private static final String SKETCHUP_URL_HOST = "sketchup_url_host";
    private static final String WAREHOUSE_URL_HOST = "warehouse_url_host";
    private static final String ACCOUNTS_URL_HOST = "accounts_url_host";
    private static final String ENTITLEMENTS_URL_HOST = "entitlements_url_host";
    private static final String SKETCHUP_URL_EULA_PATH = "sketchup_url_eula_path";
    private static final String WAREHOUSE_URL_TOS_PATH = "warehouse_url_tos_path";

    private static final String kStageUrlPrefix = "stg-";
    private static final String kStageTCUrlPrefix = "stage";
    private static final String kHttps = "https://";

    private FirebaseRemoteConfig firebaseRemoteConfig;

    private FirebaseRCCommunicator() {
        // Get Remote Config instance.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // No options are set on the builder, so the library's default settings apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .build();
        // This call is asynchronous and is not waited on; the defaults and the fetch below are
        // issued right after it.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config values from the xml resource; fetched values
        // override them once activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Fetch remote config.
        fetchData();
    }

    /**
     * The first call builds the instance, which also starts the fetch; later calls return that
     * same object. Getters can run before the fetch completes and then read default values.
     */
    public static FirebaseRCCommunicator getInstance() {
        if (firebaseRCCommunicator == null) {
            firebaseRCCommunicator = new FirebaseRCCommunicator();
        }
        return firebaseRCCommunicator;
    }

    /**
     * Completion callback for the fetch. A fetch on its own does not change what getString
     * returns; only activate() does.
     */
    private class FetchOnCompleteListener implements OnCompleteListener {

        @Override
        public void onComplete(Task task) {
            if (task.isSuccessful()) {
                Log.d(LOG_TAG, "Fetch Succeeded");

                // Once the config is successfully fetched it must be activated before
                // newly fetched values are returned.
                firebaseRemoteConfig.activate();
            } else {
                Log.d(LOG_TAG, "Fetch Failed");
            }
        }
    }

    /**
     * The cache expiration is in seconds. Outside dev mode, 3600 means a cached config up to one
     * hour old is reused instead of fetching again.
     */
    private void fetchData() {

        // In dev mode the cache expires immediately so fetches are not throttled.
        long cacheExpiration = Utils.isInDevMode() ? 0 : 3600;

        // fetch() fetches configs, but doesn't activate them.
        // Call activate() to make fetched config values available to your app.
        firebaseRemoteConfig
            .fetch(cacheExpiration)
            .addOnCompleteListener(new FetchOnCompleteListener());
    }

    /**
     * The staging prefix goes on the host only. The EULA path read in getSketchUpEULAUrl stays
     * unchanged.
     */
    private String getSketchUpUrlHost() {
        String sketchUpUrlHost = firebaseRemoteConfig.getString(SKETCHUP_URL_HOST);

        if (Utils.useStageUrls()) {
            sketchUpUrlHost = kStageUrlPrefix + sketchUpUrlHost;
        }
        return sketchUpUrlHost;
    }

    private String getWarehouseUrlHost() {
        String warehouseUrlHost = firebaseRemoteConfig.getString(WAREHOUSE_URL_HOST);

        if (Utils.useStageUrls()) {
            warehouseUrlHost = kStageUrlPrefix + warehouseUrlHost;
        }
        return warehouseUrlHost;
    }

    public String getWarehouseUrl() {
        return kHttps + getWarehouseUrlHost();
    }

    private String getAccountsUrlHost() {
        String accountsUrlHost = firebaseRemoteConfig.getString(ACCOUNTS_URL_HOST);
        if (Utils.useStageUrls()) {
            accountsUrlHost = kStageUrlPrefix + accountsUrlHost;
        }
        return accountsUrlHost;
    }

    public String getAccountsUrl() {
        return kHttps + getAccountsUrlHost();
    }

    private String getEntitlementsUrlHost() {
        String entitlementsUrlHost = firebaseRemoteConfig.getString(ENTITLEMENTS_URL_HOST);
        if (Utils.useStageUrls()) {
            entitlementsUrlHost = kStageUrlPrefix + entitlementsUrlHost;
        }
        return entitlementsUrlHost;
    }
    
    public String getEntitlementsApiUrl() {
        return kHttps + getEntitlementsUrlHost();
    }

    public String getSketchUpEULAUrl() {
        return kHttps + getSketchUpUrlHost() + "/" + firebaseRemoteConfig.getString
            (SKETCHUP_URL_EULA_PATH);
    }

    /**
     * Built the same way as the EULA URL, but from the warehouse host and the TOS path key.
     */
    public String getWarehouseTOSUrl() {
        return kHttps + getWarehouseUrlHost() + "/" + firebaseRemoteConfig.getString
            (WAREHOUSE_URL_TOS_PATH);
    }
}
