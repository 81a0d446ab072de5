package com.welvavex.buildings.sketchup.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvavex.android.utils.Connectivity;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.ui.SketchUpBaseActivity;

/**
 * Shows the connection error alert on the activity when the connection is lost. The application's
 * error dialog condition keeps it to one alert until the connection is back.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private final SketchUpBaseActivity activity;

	public NetworkChangeReceiver(SketchUpBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MMVApplication application = MMVApplication.getInstance();
		if (Connectivity.isConnected()) {
			application.setErrorDialogCondition(false);
		} else if (!application.getErrorDialogCondition()) {
			application.setErrorDialogCondition(true);
			activity.showConnectionErrorDialog(R.string.connection_error_msg, R.string.Dismiss, R.string.connection_error_title);
		}
	}
}
