/*
 * Runs the app's one-time process setup and holds process-wide state for the rest of the code.
 * onCreate publishes a weak static instance, gives the application context to many static helpers,
 * initializes networking, database, analytics and entitlements, and starts an asynchronous license
 * check and an AR availability query. After that it holds flags that callers set and read across
 * screens. Process lifecycle events drive the update check and analytics foreground and background
 * reporting.
 */
package com.welvavex.buildings.sketchup.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.ar.core.ArCoreApk;
import com.google.firebase.FirebaseApp;
import com.welvavex.android.utils.CustomTabsServiceHelper;
import com.welvavex.buildings.sketchup.appupdate.ApplicationUpdateManager;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.jni.AppService;
import com.welvavex.buildings.sketchup.jni.ClientInfo;
import com.welvavex.buildings.sketchup.jni.EntitlementsManager;
import com.welvavex.buildings.sketchup.jni.Preferences;
import com.welvavex.buildings.sketchup.jni.SUNetworking;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.lang.ref.WeakReference;

public class MMVApplication extends MultiDexApplication implements LifecycleObserver {

    private static final String LOG_TAG = MMVApplication.class.getSimpleName();

    /**
     * Weak so the static field does not keep the Application alive; getInstance returns null
     * before onCreate runs and after onTerminate clears it.
     */
    private static WeakReference<MMVApplication> sInstance = null;

    private StoreAccountManager mStoreManager;
    private ApplicationUpdateManager mAppUpdateManager;
    /**
     * Only changed and read through getErrorDialogCondition and setErrorDialogCondition; this
     * class never acts on it.
     */
    private boolean isConnectionErrorDialogshown = false;
	private ArCoreApk.Availability arAvailability;
	private boolean isUpdateCheckingBeingDone = false;
    /**
     * Set true in onCreate and stays true until a caller clears it with setNewLaunch(false), so it
     * marks the first pass after the process starts.
     */
    private boolean isnewLaunch = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Published first so code run during the rest of onCreate can already reach getInstance.
        MMVApplication.sInstance = new WeakReference<>(this);
        ClientInfo.setup(this);
        AppService.setupLocalization(this);
        Preferences.setupPreferencesPaths(this);
        // Re-runs localization setup whenever the device locale changes; registered on the
        // application itself, the receiver lives as long as the process.
        this.registerReceiver(
		        new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        AppService.setupLocalization(context);
                    }
                },
		        new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        isnewLaunch = true;
        Log.d(LOG_TAG, "Application onCreate called");
        CustomTabsServiceHelper.setContext(this);
        // These helpers keep the context in static fields; ModelViewerEnums name lookups and
        // SPManager's short-form methods need it, and getCloudSignedInfo reads through SPManager.
        AppEnums.setContext(this);
        ModelViewerEnums.setContext(this);
        SPManager.setAppContext(this);
        Utils.setContext(this);
        Utils.saveDefaultFilterOptionsFromPref(this);
        Utils.saveDefaultSortOptionsFromPref(this);
        FileUtils.setContext(this);
        FirebaseApp.initializeApp(this);
        LocalyticsHelper.initialize(this);
		createFontType();
        DaoWrapper.init(this);
        UserInfoManager.init(this);
		// Queried during startup so arAvailability is set before isARSupported is ever called.
		checkForARSupported();
        SUNetworking.init(this);
        EntitlementsManager.init(this);
        EntitlementsManager.getInstance().initHeartBeat();
        Analytics.setup();
        // Observing the process lifecycle makes the annotated methods below fire for the app as a
        // whole, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The license check answers through a callback, so isAppLicensed reads false until that
        // callback grants the license.
        mStoreManager = new StoreAccountManager(this);
        mStoreManager.checkLicense();
        mAppUpdateManager = new ApplicationUpdateManager();
    }

    @Override
    public void onTerminate() {
        Analytics.terminate();
        SUNetworking.uninit();
        sInstance = null;
        super.onTerminate();
    }

    public static MMVApplication getInstance() {
        return MMVApplication.sInstance == null ? null : MMVApplication.sInstance.get();
    }

    public boolean isAppLicensed() {

        return this.mStoreManager.isAppLicensed();

    }

    /**
     * While ArCore reports a transient state, this re-posts itself every 200 ms on a Handler bound
     * to the calling thread's looper, which is the main thread when called from onCreate; it stops
     * as soon as a non-transient answer arrives.
     */
    public void checkForARSupported(){
		arAvailability = ArCoreApk.getInstance().checkAvailability(this);
		if (arAvailability.isTransient()) {
			// Re-query at 5Hz while compatibility is checked in the background.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkForARSupported();
				}
			}, 200);
		}
	}

    /**
     * True if any supported ABI name contains "64", for example "arm64-v8a" or "x86_64"; a device
     * listing only "armeabi-v7a" yields false.
     */
    private boolean is64Supported() {
	    String[] abis = Build.SUPPORTED_ABIS;
	    for (String abi : abis) {
	        if (abi.contains("64")) {
	            return true;
	        }
	    }
	    return false;
	}
	/**
	 * Both ArCore support and a 64-bit ABI are required.
	 */
	public boolean isARSupported(){
		return arAvailability.isSupported() && is64Supported();
    }

	public boolean getErrorDialogCondition(){
		return isConnectionErrorDialogshown;
	}
	public void setErrorDialogCondition(boolean condition){
		this.isConnectionErrorDialogshown = condition;
	}

	/**
	 * Loads each font once into static Constants fields; Typeface.createFromAsset throws if an
	 * asset path is missing, which would abort startup.
	 */
	private void createFontType() {
		Constants.fontbold = Typeface.createFromAsset(this.getApplicationContext()
				.getAssets(), "fonts/OpenSans-Bold.ttf");
		Constants.fontRegular = Typeface.createFromAsset(this.getApplicationContext()
				.getAssets(), "fonts/OpenSans-Regular.ttf");
		Constants.fontPopupHelper = Typeface.createFromAsset(this.getApplicationContext()
				.getAssets(), "fonts/Flux_Architect_Regular.ttf");
		Constants.openSansSemiBold = Typeface.createFromAsset(this.getApplicationContext()
				.getAssets(), "fonts/OpenSans-Semibold.ttf");
        Constants.muliSemiBold = Typeface.createFromAsset(this.getApplicationContext()
                .getAssets(), "fonts/Muli-SemiBold.ttf");
		
	}
	public void setUpdatecheckInProgress(boolean isUpdateCheckingBeingDone){
		this.isUpdateCheckingBeingDone = isUpdateCheckingBeingDone;
	}
	public boolean isUpdateCheckInProgress(){
		return this.isUpdateCheckingBeingDone;
	}
	
	/**
	 * kLocal and kTConnect come from the signed-in user's display name, null if nobody is signed
	 * in; every other cloud type is read from preferences under its own key, null if never stored.
	 */
	public String getCloudSignedInfo(AppEnums.CloudType cloudType){
        if (cloudType == AppEnums.CloudType.kLocal || cloudType == AppEnums.CloudType.kTConnect) {
            User signedInUser = UserInfoManager.getInstance().getSignedInUser();
            return signedInUser != null ? signedInUser.getDisplayname() : null;
        } else {
            return SPManager.getString(cloudType.getString());
        }
	}

    /**
     * kLocal and kTConnect are ignored here because their value comes from the signed-in user, not
     * from preferences.
     */
    public void setCloudSignedInfo(AppEnums.CloudType cloudType, String info){
        if (cloudType != AppEnums.CloudType.kLocal && cloudType != AppEnums.CloudType.kTConnect) {
            SPManager.putString(cloudType.getString(), info);
        }
    }

    public boolean getNewLaunchInfo() {
        return isnewLaunch;
    }

    public void setNewLaunch(boolean newlaunch) {
        isnewLaunch = newlaunch;
    }

    public void showSideloadUpdateAlert(Activity activity) {
        mAppUpdateManager.showAlert(activity);
    }

    public void handleSideloadUpdateAlertResult(Context context, int resultCode) {
        mAppUpdateManager.handleAlertResult(context, resultCode);
    }

    /**
     * Runs an update check each time the app as a whole comes back to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void lifecycleOnResume() {
        mAppUpdateManager.check();
    }

    /**
     * ON_START fires when the first activity starts; ON_STOP fires some time after the last one
     * stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void lifecycleOnStart() {
        Analytics.applicationDidEnterForeground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void lifecycleOnStop() {
        Analytics.applicationDidEnterBackground();
    }
}
