package com.welvavex.buildings.sketchup.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welvavex.licensing.checker.LicenseCallback;
import com.welvavex.licensing.checker.LicenseChecker;

public final class AccountManagerHelper {
    private static final String LOG_TAG = "AccountManagerHelper";

  /**
   * Checks the license of this application if license checking is enabled and the user is not
   * licensed yet, or always when {@code force} is set. Beta builds are checked against the beta key.
   */
  public static void checkLicense(Context ctx, LicenseCallback licCb, boolean force){
    // License checking is skipped entirely when it is disabled; in that case the callback is never
    // invoked.
    if(!Utils.checkForLicense())
      return;

    // force re-checks even a user already marked licensed.
    if(!Utils.isUserLicensed()||force){
      try {
       String packageName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).packageName;
       // The package name suffix picks the key, so beta builds validate against the beta key.
       if(packageName.endsWith(".beta")) {
        Log.d(LOG_TAG, "Checking for beta license");
        LicenseChecker.checkLicense(ctx, "YOUR_BETA_LICENSE_PUBLIC_KEY", licCb);
       } else {
        LicenseChecker.checkLicense(ctx, "YOUR_LICENSE_PUBLIC_KEY", licCb);
       }
      } catch (PackageManager.NameNotFoundException e){
        // On lookup failure no check starts and the callback is never invoked.
        Log.d(LOG_TAG, "NameNotFoundException caught in checkLicense");
      }
    }
  }

}
