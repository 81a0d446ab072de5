/*
 * Opens one URL in a Chrome Custom Tab by binding to the Chrome Custom Tabs service and launching
 * the tab once the client arrives. startCustomTabsActivity starts the bind, the ServiceConnection
 * then calls onServiceConnected, which stores the client and shows the tab, and later calls launch
 * directly. Navigation and disconnect events go to a listener held only weakly, as is the context.
 * A separate static context, set through setContext, serves the static check of whether Chrome
 * offers the service.
 */
package com.welvavex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSession;

import com.welvavex.android.utils.customtabs.ServiceConnection;
import com.welvavex.android.utils.customtabs.ServiceConnectionCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomTabsServiceHelper extends CustomTabsCallback 
	implements ServiceConnectionCallback {
	
	public interface CustomTabsServiceHelperCallback {
		public void onCustomTabsNavigationEvent(int navStatus);
		public void onCustomTabsServiceDisconnected();
	}
	
	public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
	private CustomTabsSession mCustomTabsSession = null;
	private CustomTabsClient mCustomTabsClient = null;
	private ServiceConnection mCustomTabsConnection = null;
	private String mUrl = null;
	/**
	 * Used only by supportsChromeCustomTabs; setContext must be called before that check, since
	 * the reference is read without a null test.
	 */
	private static WeakReference<Context> sContext; 
	private WeakReference<CustomTabsServiceHelperCallback> mCallback;
	private WeakReference<Context> mContext;

	/**
	 * The context must be an Activity, because showCustomTabActivity casts it to launch the tab;
	 * it and the callback are held weakly, so they can be collected while this helper still lives.
	 */
	public CustomTabsServiceHelper(Context context, 
					CustomTabsServiceHelperCallback cb, String url) {
		mCallback = new WeakReference<CustomTabsServiceHelperCallback>(cb);
		mContext = new WeakReference<Context>(context);
		mUrl = url;
	}
	
	public static void setContext(Context context) {
		sContext = new WeakReference<Context>(context);
	}
	
	/**
	 * The first call only starts the bind, and the tab opens from onServiceConnected; a call made
	 * while the bind is pending and the client is still null does nothing.
	 */
	public void startCustomTabsActivity() {
		if (mCustomTabsConnection == null) {
			bindCustomTabsService();
		} else if (mCustomTabsClient != null) {
			showCustomTabActivity();
		}
	}
	
	public void stopCustomTabsActivity() {
		unbindCustomTabsService();
	}
	
	/**
	 * Returns true at once when already connected; otherwise the result only says whether binding
	 * could be started, not whether it has finished.
	 */
	public boolean bindCustomTabsService() {
		if (mCustomTabsClient != null) {
			return true;
		}
		mCustomTabsConnection = new ServiceConnection(this);
		return CustomTabsClient.bindCustomTabsService(mContext.get(), 
					CUSTOM_TAB_PACKAGE_NAME, mCustomTabsConnection);
	}
	
	public void unbindCustomTabsService() {
		if (mCustomTabsConnection == null) {
			return;
		}
		mContext.get().unbindService(mCustomTabsConnection);
		// Clearing all three fields lets the next start bind again from scratch.
		mCustomTabsConnection = null;
		mCustomTabsClient = null;
		mCustomTabsSession = null;
	}
	
	/**
	 * True only if some app that both handles web links and offers the Custom Tabs service has
	 * exactly the Chrome package name.
	 */
	public static boolean supportsChromeCustomTabs() {
		ArrayList<ResolveInfo> activityList = getCustomTabsPackages(sContext.get());
		for (ResolveInfo info : activityList) {
		    if (info.activityInfo.packageName.contentEquals(CUSTOM_TAB_PACKAGE_NAME)) {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
     * Goes through all apps that handle VIEW intents and collects those that
     * also provide a Custom Tabs service.
     *
     * @param context {@link Context} to use for accessing {@link PackageManager}.
     * @return The activities of the apps that support custom tabs.
     */
    private static ArrayList<ResolveInfo> getCustomTabsPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        // A generic http URI makes the query return the activities that can open web links.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, 
        		Uri.parse("http://www.example.com"));

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        ArrayList<ResolveInfo> packagesSupportingCustomTabs = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also resolves the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info);
            }
        }
        return packagesSupportingCustomTabs;
    }
    
    private CustomTabsSession getSession() {

        if (mCustomTabsClient == null) {
        	mCustomTabsSession = null;
        }

        // One session is made per client and reused for later launches; this helper is passed as
        // its callback, so navigation events reach onNavigationEvent.
        if (mCustomTabsSession == null) {
        	mCustomTabsSession = mCustomTabsClient.newSession(this);
        }
        return mCustomTabsSession;
    }
    
    private void showCustomTabActivity() {
    	CustomTabsSession custTabsSesh = getSession();
    	CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(custTabsSesh);
    	CustomTabsIntent intent = builder.build();
    	intent.launchUrl((Activity)mContext.get(), Uri.parse(mUrl));
    }
    
    @Override
    public void onNavigationEvent(int navMinMax, Bundle savedInstanceState) {
        CustomTabsServiceHelperCallback cb = mCallback.get();
        if (cb != null) {
        	cb.onCustomTabsNavigationEvent(navMinMax);
        }
    }
	
	@Override
	public void onServiceConnected(CustomTabsClient theClient) {
		mCustomTabsClient = theClient;
		showCustomTabActivity();
	}
	
	@Override
	public void onServiceDisconnected() {
		CustomTabsServiceHelperCallback cb = mCallback.get();
        if (cb != null) {
        	cb.onCustomTabsServiceDisconnected();
        }
	}
	
}
