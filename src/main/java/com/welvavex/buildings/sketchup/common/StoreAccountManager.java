/*
 * Runs an asynchronous license check through LicenseValidator and keeps its outcome in three
 * fields. checkLicense resets the fields, then a callback object writes the result. Each callback
 * path shuts the validator down after recording, so each check ends once an answer arrives.
 */
package com.welvavex.buildings.sketchup.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welvavex.android.utils.LicenseValidateListener;
import com.welvavex.android.utils.LicenseValidator;

import java.lang.ref.WeakReference;

public final class StoreAccountManager {

    private static final String LOG_TAG = "StoreAccountManager";

    /**
     * RETRY is the value both before an answer arrives and after a retry-type refusal.
     */
    enum FailureReason {
        LICENSED,
        NOT_LICENSED,
        RETRY
    }

    private int mErrorCode = 0;
    private boolean mIsAppLicensed = false;
    private FailureReason mReason = FailureReason.RETRY;
    private String mPackageName;
    /**
     * Weak so this manager does not keep the context alive on its own.
     */
    private WeakReference<Context> mContext;

    /**
     * Only the package name and context are captured here; nothing is checked until checkLicense
     * is called.
     */
    public StoreAccountManager(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mPackageName = pi.packageName;
            mContext = new WeakReference<>(context);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, "NameNotFoundException");
        }
    }

    /**
     * Checks the license for the application with the licensing service on the device by sending a
     * request and having the response handled by an object implementing the LicenseValidateListener
     * interface.
     */
    public void checkLicense() {
        // The reset means isAppLicensed reads false for the whole time a check is pending, even if
        // an earlier check had allowed it.
        mErrorCode = 0;
        mIsAppLicensed = false;
        mReason = FailureReason.RETRY;
        LicenseValidateListener callback = new PlayStoreValidateListener();
        String encodedPublicKey = "YOUR_LICENSE_PUBLIC_KEY";
        LicenseValidator.checkLicense(mContext.get(), encodedPublicKey, callback);
    }

    public boolean isAppLicensed() {
        return mIsAppLicensed;
    }

    public FailureReason getFailureReason() {
        return mReason;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * An inner class, so its callbacks write directly into the enclosing manager's fields.
     */
    private class PlayStoreValidateListener implements LicenseValidateListener {

        public PlayStoreValidateListener() {}

        @Override
        public void allow(int reason) {

            mErrorCode = 0;
            mIsAppLicensed = true;
            mReason = FailureReason.RETRY;
            LicenseValidator.ShutDown();
        }

        @Override
        public void dontAllow(int reason) {
            // Only the retry code keeps RETRY; any other refusal code becomes NOT_LICENSED.
            mErrorCode = 0;
            mIsAppLicensed = false;
            // 291 is the licensing service's retry response
            if (reason == 291) {
                mReason = FailureReason.RETRY;
            }
            else {
                mReason = FailureReason.NOT_LICENSED;
            }
            LicenseValidator.ShutDown();
        }

        @Override
        public void applicationError(int reason) {
            mErrorCode = reason;
            mIsAppLicensed = false;
            mReason = FailureReason.NOT_LICENSED;
            LicenseValidator.ShutDown();
        }
    }


}
