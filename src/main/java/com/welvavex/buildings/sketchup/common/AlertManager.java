/*
 * Builds an intent for AlertDialogActivity carrying the title and button string resource IDs plus
 * the message as resolved text. It starts that activity for a result, so the caller's
 * onActivityResult receives the outcome under its own request code. The overloads differ only in
 * how the message is formatted and in whether the "Negative" and "Back" extras are added.
 */
package com.welvavex.buildings.sketchup.common;

import android.app.Activity;
import android.content.Intent;

import com.welvavex.buildings.sketchup.ui.AlertDialogActivity;

/**
 * Starts AlertDialogActivity for a result under the given request code. A titleID of -1 shows no
 * title. Extra values fill the format slots of the message.
 */
public class AlertManager {

	public static void showAlertDialog(Activity activity, boolean isInViewerScreen, int requestCode, int titleID, int messageID, int positiveID) {
		// The message resource is resolved here, so the dialog activity always receives text
		// rather than a message ID.
		showAlertDialog(activity, isInViewerScreen, requestCode, titleID, activity.getString(messageID), positiveID);
	}

	public static void showAlertDialog(Activity activity, boolean isInViewerScreen, int requestCode, int titleID, String message, int positiveID) {
		activity.startActivityForResult(createIntent(activity, isInViewerScreen, titleID, message, positiveID), requestCode);
	}

	public static void showAlertDialog(Activity activity, boolean isInViewerScreen, int requestCode, int titleID, int messageID, int positiveID, String... extraValues) {
		// The cast makes the strings the format argument list itself. Example: a message "%1$s of
		// %2$s" with the values "3" and "5" gives "3 of 5".
		showAlertDialog(activity, isInViewerScreen, requestCode, titleID, activity.getString(messageID, (Object[]) extraValues), positiveID);
	}

	public static void showAlertDialog(Activity activity, boolean isInViewerScreen, int requestCode, int titleID, int messageID, int positiveID, int negativeID) {
		Intent intent = createIntent(activity, isInViewerScreen, titleID, activity.getString(messageID), positiveID);
		intent.putExtra("Negative", negativeID);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showAlertDialog(Activity activity, boolean isInViewerScreen, int requestCode, int titleID, int messageID, int positiveID, int negativeID, String... extraValues) {
		Intent intent = createIntent(activity, isInViewerScreen, titleID, activity.getString(messageID, (Object[]) extraValues), positiveID);
		intent.putExtra("Negative", negativeID);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A cancelable alert reports the back key as result 203.
	 */
	public static void showAlertDialog(Activity activity, boolean isInViewerScreen, int requestCode, int titleID, int messageID, int positiveID, int negativeID, boolean isCancelable) {
		Intent intent = createIntent(activity, isInViewerScreen, titleID, activity.getString(messageID), positiveID);
		intent.putExtra("Negative", negativeID);
		intent.putExtra("Back", isCancelable);
		activity.startActivityForResult(intent, requestCode);
	}

	private static Intent createIntent(Activity activity, boolean isInViewerScreen, int titleID, String message, int positiveID) {
		Intent intent = new Intent(activity, AlertDialogActivity.class);
		// -1 means no title, and in that case no "Title" extra is put at all.
		if (titleID != -1) {
			intent.putExtra("Title", titleID);
		}
		intent.putExtra("AlertMessageText", message);
		intent.putExtra("Positive", positiveID);
		// The full-screen extra is added only for viewer screens; other callers send no such
		// extra.
		if (isInViewerScreen) {
			intent.putExtra("Alert_FullScreen", true);
		}
		return intent;
	}
}
