/*
 * Base activity for the app's screens. On create it gets the DAO wrapper and the local broadcast
 * manager, adds a lifecycle observer and builds one GIF progress dialog, themed for tablet or
 * phone. While it is resumed, a subclass that sets isNetworkCheckNeeded gets a connectivity
 * receiver, which onPause removes again. The alert helpers pass a request code through to
 * AlertManager. onActivityResult acts on some of those same codes (103, 300, 301, 504) according
 * to the result code, 200 or 201. On destroy it detaches background drawables and empties the view
 * tree before asking for garbage collection.
 */
package com.welvavex.buildings.sketchup.ui;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvavex.android.utils.UpdateChecker;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AlertManager;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.ConnectionFailureListener;
import com.welvavex.buildings.sketchup.common.EMailSender;
import com.welvavex.buildings.sketchup.common.LocalyticsHelper;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.NetworkChangeReceiver;
import com.welvavex.buildings.sketchup.common.SPManager;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.ui.fragment.GIFDialogFrag;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SketchUpBaseActivity extends AppCompatActivity{

    private final static String LOG_TAG = "MMV_BaseActivity";
    public LocalBroadcastManager mBroadCastMgr;
    /**
     * Subclasses must set this before onResume runs. When it is true, onResume registers the
     * connectivity receiver; SplashActivity sets it to false.
     */
    protected boolean isNetworkCheckNeeded;
    /**
     * Assigned in onCreate, so a subclass can use it only after calling super.onCreate.
     */
    protected transient DaoWrapper daoWrapper = null;

    private NetworkChangeReceiver receiver;
    private ConnectionFailureListener connectionFailureListener = null;
    /**
     * One dialog per activity, reused by every show and cancel call. Its gifShown flag, not only
     * isVisible, decides whether the fragment may be added again.
     */
    private GIFDialogFrag gifDialog = null;
    /**
     * Dismissing the connection-error alert (request 103, result 200) calls the listener's
     * handleUINetworkFailure only when this is true and a listener is registered.
     */
    protected boolean isNetworkFailureToBeHandled = false;
    /**
     * Passed to every AlertManager call made by the showAlertDialog overloads.
     */
    protected boolean isInViewerScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.daoWrapper = DaoWrapper.getInstance(this);
        mBroadCastMgr = LocalBroadcastManager.getInstance(getApplicationContext());
        // The rating alerts of a Localytics survey (300, 301 below) open on the resumed screen.
        getLifecycle().addObserver(LocalyticsHelper.getInstance());
        // Shared static flag: it is cleared on every create and set by onUserLeaveHint, so it
        // tells whether the user left through Home since this screen was created.
        Utils.homePressed = false;

        if (Utils.isTablet(this)) {
            // Instantiate Gif Dialog for tablet.
            gifDialog = GIFDialogFrag.newInstance(android.R.style.Theme_Translucent, false);
        } else {
            // Instantiate Gif Dialog for smartphone.
            gifDialog = GIFDialogFrag.newInstance(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, false);
        }
    }

    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "Onresume called");
        super.onResume();
        
        // The receiver is created once and then reused. It is registered again on each resume
        // because onPause unregisters it.
        if (isNetworkCheckNeeded) {
            if (receiver == null) {
                receiver = new NetworkChangeReceiver(this);
            }
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause called");
        super.onPause();
        // The receiver field stays non-null after its first creation, even if no registration
        // followed. Unregistering a receiver that is not registered throws
        // IllegalArgumentException, so that case is caught here.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and walks the content root, so background drawables drop
        // their callbacks and the child views are removed.
        unbindDrawables(getRootView());
        super.onDestroy();

        // Asks for a collection, then finalization, then a second collection. The runtime treats
        // these only as requests.
        System.gc();
        System.runFinalization();
        System.gc();
    }

    @Override
    protected void onUserLeaveHint() {
        // A departure through Home or the task switcher marks the shared flag that onCreate
        // resets.
        Utils.homePressed = true;
        super.onUserLeaveHint();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "requestCode" + requestCode);
        // A request code with no case here, such as 101, 107, 111, 115, 116, 302 or 401, causes no
        // action.
        switch (requestCode) {
            case 103: {
				
                // 200 is the result code this class checks for the connection-error alert raised
                // by showConnectionErrorDialog.
                if (resultCode == 200) {
                    Log.d(LOG_TAG, "resultCode AlertResult Neutral" + resultCode);
                    if (isNetworkFailureToBeHandled && connectionFailureListener != null) {
                        Log.d(LOG_TAG, "requestCode" + requestCode);
                        connectionFailureListener.handleUINetworkFailure();
                    }
                }
                break;
            }
            case 301: {
                Log.d(LOG_TAG, "onActivityResult called");
                if (resultCode == 201) {
                    // The rating to send comes from LocalyticsHelper, not from the result Intent.
                    sendFeedback(LocalyticsHelper.getInstance().getNPSRating());
                }
                
                break;
            }
            case 300: {
                if (resultCode == 201) {
                    // Opens the store listing for this package through a market URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName())));
                }
                
                break;
            }

            case 504: {
                if (resultCode == 200) {
                    // 504 comes from displaySettingsScreenForPermission and opens this app's
                    // details page in system settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    private View getRootView() {
    	return findViewById(android.R.id.content);
    }    
    
	 /**
	  * Depth first: each view's background callback is cleared before its children are visited,
	  * and a group's children are removed only after each child has been handled. Some groups,
	  * such as AdapterView, throw UnsupportedOperationException from removeAllViews; the catch
	  * logs it and leaves that group's children in place.
	  */
	 private void unbindDrawables(View view) {
	        if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i =0; i < ((ViewGroup) view).getChildCount(); i++) {
	                unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            try {
	                ((ViewGroup) view).removeAllViews();
	            } catch (UnsupportedOperationException e) {
	                Log.d(LOG_TAG, "unBindDrawables - caught exception", e);
	                return;
	            }
	        }
	    }

    /**
     * Only one slot exists, so registering a listener replaces the one before it.
     */
    public void registerConnectionFailureListener(ConnectionFailureListener listener) {
        connectionFailureListener = listener;
    }

    public void unregisterConnectionFailureListener() {
        connectionFailureListener = null;
    }


    public void cancelGIFProgressDialog() {
        Log.d(LOG_TAG, "CancelGif called");
        if(gifDialog != null) {
            // The dialog is dismissed if it is visible or flagged as shown. The flag is cleared
            // first so that a later showGIFProgressDialog can add it again.
            // dismissAllowingStateLoss also works after the state has been saved.
            if (gifDialog.isVisible() || gifDialog.isGifShown()) {
                gifDialog.setGifShown(false);
                Log.d(LOG_TAG, "Dismissing the gif prog");
                gifDialog.dismissAllowingStateLoss();
            } else {
                Log.d(LOG_TAG, "GIF is invisible");
            }
        }else{
            Log.d(LOG_TAG, "GIF is null");
        }




    }

    // show GIF Progress
    public void showGIFProgressDialog() {
        try {
            if (gifDialog != null) {
                // The flag is set before the asynchronous commit because isVisible stays false
                // until the fragment is attached. Without the flag, a second call in that gap
                // would add the same fragment twice.
                if (!gifDialog.isGifShown()) {
                    if (!gifDialog.isVisible()) {
                        gifDialog.setGifShown(true);
                        FragmentTransaction fg = getFragmentManager().beginTransaction();
                        gifDialog.setCancelable(false);
                        // commitAllowingStateLoss permits this after onSaveInstanceState. Other
                        // IllegalStateExceptions, such as adding a fragment that is already added,
                        // are logged below.
                        fg.add(gifDialog, "Dialog").commitAllowingStateLoss();
                        Log.d(LOG_TAG, "GIF DIALOG in Showing is" + gifDialog.isVisible());
                    } else {
                        Log.d(LOG_TAG, "GIF DIALOG is" + gifDialog.isVisible());
                    }
                }
            }
        }
        catch (IllegalStateException e)
        {
            Log.d(LOG_TAG, "IllegalStateException" + e.getMessage());
        }

    }
    
    /**
     * time is in milliseconds, and a value of zero or less does nothing. Each call makes its own
     * Timer, which posts the cancel to the UI thread.
     */
    public void showGIFDialogForTime(long time){
    	// For example, showGIFDialogForTime(2000) shows the dialog now and, 2000 ms later, posts
    	// cancelGIFProgressDialog to the UI thread. run executes on the Timer's own thread, which
    	// timer.cancel() ends after this single run.
    	if(time > 0){
    		showGIFProgressDialog();
    		final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
               @Override
               public void run() {
            	   timer.cancel();
            	   runOnUiThread(new Runnable() {
            	       @Override
            	       public void run() {
            	           cancelGIFProgressDialog();
            	       }
            	   });
               }
            }, time);
    	}
    }
    
    public void setGIFTheme(AppEnums.CloudType type){
    	if(gifDialog != null){
    		// Dropbox, the three local-type sources, and TConnect each set a color and logo. Any
    		// CloudType not listed leaves the current theme unchanged.
    		switch(type){
    		case kDropbox:
    			 gifDialog.setGIFThemeColor(getResources().getColor(R.color.gif_dropbox_color));
    			 gifDialog.setGIFLogoBackground(R.drawable.dropbox_loading);
    			 break;		
    		case kLocal:
    		case kSearchWareHouse:
    		case kSDCard:
    	    		 gifDialog.setGIFThemeColor(getResources().getColor(R.color.gif_sketchup_color));
    				 gifDialog.setGIFLogoBackground(R.drawable.search_results_loading);
    				 break;
    		case kTConnect:
   	    		 gifDialog.setGIFThemeColor(getResources().getColor(R.color.gif_tconnect_color));
   				 gifDialog.setGIFLogoBackground(R.drawable.connect_loading);
   				 break;
    		}
    	}
    }
 

    /**
     * Returns true only when a 401 led to an alert. When local sign-in info exists and responseURL
     * equals the stored userId, it returns false with no alert; a different value shows the
     * wrong-user alert. With no local sign-in info, it shows the sign-in alert. Any non-401 call
     * returns false.
     */
    public boolean showCustomUnAuthorizedAccess(boolean is401Error, String responseURL) {
        // "" is the default when no userId is stored.
        String userName = SPManager.getStringFromSP(this, "userId", "");
        if (is401Error) {
            if (((MMVApplication) getApplicationContext()).getCloudSignedInfo(AppEnums.CloudType.kLocal) != null) {
               if(responseURL.equals(userName)){
                   return false;
               }else{
                   showWrongUserAlert();
               }

            } else {
                showUnAuthorizeAlertDialog();
            }
            return true;
        }
        return false;
    }
    
    public void showConnectionErrorDialog(int messageID, int positiveButtonID, int titleID) {
    	// The progress GIF is cancelled before the alert is raised. Request 103 ties the dismissal
    	// to the listener handling in onActivityResult.
    	cancelGIFProgressDialog();
    	showAlertDialog(103, titleID, messageID, positiveButtonID);
    }
    
    /**
     * 111, and 116, 115, 401, 101 and 302 below, have no case in this class's onActivityResult.
     */
    public void showNotEnoughStorageAlert(){
    	 showAlertDialog(111, R.string.sdcard_low_memory_title, R.string.sdcard_low_memory_msg, R.string.Dismiss);
    }

    public void showWrongUserAlert() {
        showAlertDialog(116, R.string.Unauthorized_Access, R.string.Other_User_Signed_In_Message, R.string.Dismiss);
    }

    public void showUnAuthorizeAlertDialog() {
        showAlertDialog(115, R.string.Unauthorized_Access, R.string.unauthorized_msg, R.string.Cancel, R.string.Sign_In);
    }
    
    public void showBuyLicenseAlert(){
    	showAlertDialog(401,
    			R.string.unlicensed_dialog_title, R.string.unlicensed_dialog_body,
    			R.string.Dismiss);
    }
    
    public void showReImportAlert(String[] extraData){
    	 // extraData is forwarded as the varargs extra values of the two-button overload.
    	 showAlertDialog(101, R.string.Update_Model, R.string.Reimport_From_Cloud_Screen, R.string.Go_to_Cloud,
                 R.string.No_thanks, extraData);
    }

    /**
     * A signed-in user's mail carries the account's details; anyone else fills in the feedback
     * form, which asks for a contact address.
     */
    public void sendFeedback(String npsRating) {
        if (UserInfoManager.getInstance().getSignedInUser() != null) {
            new EMailSender().sendWith(this, npsRating);
        } else {
            startActivity(new Intent(this, FeedbackActivity.class).putExtra("NPS_RESPONSE", npsRating));
        }
    }

    public void showAppUpdateAlertDialog() {
        showAlertDialog(302, R.string.app_update_title, R.string.app_update_msg, R.string.Yes, R.string.No);
    }

    /**
     * Every overload forwards this activity and isInViewerScreen to AlertManager. They differ only
     * in the negative button, the extra values, the cancelable flag, or a message given as a
     * String.
     */
    public void showAlertDialog(int requestCode, int titleID, int messageID, int positiveButtonID, int negativeButtonID) {
        AlertManager.showAlertDialog(this, isInViewerScreen, requestCode, titleID, messageID, positiveButtonID, negativeButtonID);
    }

    public void showAlertDialog(int requestCode, int titleID, int messageID, int positiveButtonID, int negativeButtonID, String... extraValues) {
        AlertManager.showAlertDialog(this, isInViewerScreen, requestCode, titleID, messageID, positiveButtonID, negativeButtonID, extraValues);
    }

    public void showAlertDialog(int requestCode, int titleID, int messageID, int positiveButtonID, int negativeButtonID, boolean isCancelable) {
        AlertManager.showAlertDialog(this, isInViewerScreen, requestCode, titleID, messageID, positiveButtonID, negativeButtonID, isCancelable);
    }

    public void showAlertDialog(int requestCode, int titleID, int messageID, int positiveButtonID) {
        AlertManager.showAlertDialog(this, isInViewerScreen, requestCode, titleID, messageID, positiveButtonID);
    }

    public void showAlertDialog(int requestCode, int titleID, String messageID, int positiveButtonID) {
        AlertManager.showAlertDialog(this, isInViewerScreen, requestCode, titleID, messageID, positiveButtonID);
    }
    
    public void showAlertDialog(int requestCode, int titleID, int messageID, int positiveButtonID, String... extraValues) {
        AlertManager.showAlertDialog(this, isInViewerScreen, requestCode, titleID, messageID, positiveButtonID, extraValues);
    }

    public void checkForAppStoreUpdate(final String appId, Context context, final Handler handler){
        // Nothing happens when appId or handler is null.
        if(appId == null || handler == null){
            return;
        }

        // The update lookup runs on a new thread for each call and uses getPackageName(). Any
        // exception is logged and dropped. handler must be tied to the main looper, because the
        // Runnable it receives shows a dialog.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                  try{
                      if ((UpdateChecker.isUpdateAvailable(getPackageName(),
                              getApplicationContext()))) {
                          handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  showAppUpdateAlertDialog();
                              }
                          });

                      }
                  }catch(Exception e){
                      Log.d(LOG_TAG,"Exception caught "+e.getMessage());
                  }
            }
        };

        Thread streamThread = new Thread(runnable);
        streamThread.start();

    }

    protected void showCloudServerError(AppEnums.CloudType cloudType){
        cancelGIFProgressDialog();

        // Dropbox and TConnect raise alert 107 with the cloud's display name as an extra value.
        // Any other type only cancels the progress dialog.
        if(cloudType == AppEnums.CloudType.kDropbox)
            showAlertDialog(107, R.string.connection_error_title, R.string.Cloud_Error_Message, R.string.Dismiss, getResources().getString(R.string.Dropbox));
       else if(cloudType == AppEnums.CloudType.kTConnect)
            showAlertDialog(107, R.string.connection_error_title, R.string.Cloud_Error_Message, R.string.Dismiss, getResources().getString(R.string.Welvavex_Connect));

    }

    public void displaySettingsScreenForPermission(String permissionName){
        // Only WRITE_EXTERNAL_STORAGE has a case; other permission names do nothing. Its alert
        // uses -1 as the title ID and request 504, which onActivityResult turns into the settings
        // page.
        switch (permissionName){
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                showAlertDialog(504, -1, R.string.storage_perm_msg, R.string.goto_settings, R.string.Cancel);
                break;
            }
        }
    }
  	    
}
