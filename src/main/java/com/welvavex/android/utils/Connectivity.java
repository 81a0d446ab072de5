/*
 * Answers whether the device has a connected active network, and whether that network is a mobile
 * one. Both checks get the active network through the application singleton, so callers need no
 * Context of their own, and a missing active network gives false.
 */
package com.welvavex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvavex.buildings.sketchup.common.MMVApplication;

public class Connectivity {

	private static NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) MMVApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = getNetworkInfo();
		return (info != null && info.isConnected());
	}

	public static boolean isConnectedMobile() {
		NetworkInfo info = getNetworkInfo();
		return (info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	
}
