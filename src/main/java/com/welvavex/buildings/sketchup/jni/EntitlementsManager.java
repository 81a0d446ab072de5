/*
 * Wraps a native entitlements object behind a singleton. init() reads the device ID and the Remote
 * Config entitlements URL, then creates the native object under SkoreLock. The heartbeat is
 * started and stopped through native calls, using the signed-in user's auth key and UUID.
 * Authorization results come in through EntitlementsClient into onAuthorizationChanged, which
 * stores the feature code that isPaidUser looks up. Native integer failure codes become
 * EEntitlementsFailure constants, which hold string resource IDs for the message and buttons.
 * getInstance returns null until init has run.
 */
package com.welvavex.buildings.sketchup.jni;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.firebase.FirebaseRCCommunicator;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.HashMap;
import java.util.Random;

public final class EntitlementsManager {

    private static final String LOG_TAG = "MMV_EntitlementsManager";

    public interface InitListener {
        void onInitFinished();
    }
    /**
     * Fixed set of failure constants, compared by identity. A resource ID of 0 means there is no
     * text, and the matching getter then returns null. For example, eInvalidAuthToken has no
     * dismiss button.
     */
    public static class EEntitlementsFailure {
        public static final EEntitlementsFailure eNoFailure =
            new EEntitlementsFailure(0, 0, 0, 0, "eNoFailure");
        public static final EEntitlementsFailure eInvalidAuthToken =
            new EEntitlementsFailure(1, R.string.SessionExpired, R.string.Sign_In, 0,
            "eInvalidAuthToken");
        public static final EEntitlementsFailure eFailureClockWindback =
            new EEntitlementsFailure(2, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eFailureClockWindback");
        public static final EEntitlementsFailure eOfflineExpired =
            new EEntitlementsFailure(3, R.string.OfflineExpired, R.string.OK_Got_It, 0,
            "eOfflineExpired");
        public static final EEntitlementsFailure eCorruptCachedLicense =
            new EEntitlementsFailure(4, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eCorruptCachedLicense");
        public static final EEntitlementsFailure eCorruptLicense =
            new EEntitlementsFailure(5, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eCorruptLicense");
        public static final EEntitlementsFailure eExpiredLicense =
            new EEntitlementsFailure(6, R.string.ExpiredLicense, R.string.Try_Again, R.string
                .Continue, "eExpiredLicense");
        public static final EEntitlementsFailure eEMSFailure =
            new EEntitlementsFailure(7, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eEMSFailure");
        public static final EEntitlementsFailure eShimFailure =
            new EEntitlementsFailure(8, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eShimFailure");
        public static final EEntitlementsFailure eRequestMalformed =
            new EEntitlementsFailure(9, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eRequestMalformed");
        public static final EEntitlementsFailure eInvalidServerResponse =
            new EEntitlementsFailure(10, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eInvalidServerResponse");
        public static final EEntitlementsFailure eDeviceDeauthorized =
            new EEntitlementsFailure(11, R.string.DeviceDeauthorized, R.string.Sign_out, R.string
                .Continue, "eDeviceDeauthorized");
        public static final EEntitlementsFailure eDeviceLimitReached =
            new EEntitlementsFailure(12, R.string.DeviceLimitReached, R.string.Try_Again, R.string
                .Continue, "eDeviceLimitReached");
        public static final EEntitlementsFailure eUnknownError =
            new EEntitlementsFailure(-1, R.string.GenericEntitlementsError, R.string.Try_Again, R
                .string.Dismiss, "eUnknownError");

        private final int nativeValue;
        private final int messageResId;
        private final int buttonResId;
        private final int dismissButtonResId;
        private final String analyticsLabel;
        /**
         * Resolved when the class is first initialized, so MMVApplication.getInstance() must
         * already return the running application by then.
         */
        private static final Resources res =
            MMVApplication.getInstance().getApplicationContext().getResources();

        /**
         * Native codes 0 through 12 return the constant with that value. Any other code, including
         * negatives and values above 12, returns eUnknownError, whose own native value is -1.
         */
        static EEntitlementsFailure fromNative(final int nativeValue) {
            switch (nativeValue) {
                case 0:
                    return eNoFailure;
                case 1:
                    return eInvalidAuthToken;
                case 2:
                    return eFailureClockWindback;
                case 3:
                    return eOfflineExpired;
                case 4:
                    return eCorruptCachedLicense;
                case 5:
                    return eCorruptLicense;
                case 6:
                    return eExpiredLicense;
                case 7:
                    return eEMSFailure;
                case 8:
                    return eShimFailure;
                case 9:
                    return eRequestMalformed;
                case 10:
                    return eInvalidServerResponse;
                case 11:
                    return eDeviceDeauthorized;
                case 12:
                    return eDeviceLimitReached;
                default:
                    return eUnknownError;
            }
        }

        public int getNativeValue() {
            return nativeValue;
        }

        public String getMessage() {
            return messageResId == 0 ? null : res.getString(messageResId);
        }

        public String getButtonTitle() {
            return buttonResId == 0 ? null : res.getString(buttonResId);
        }

        public String getDismissButtonTitle() {
            return dismissButtonResId == 0 ? null : res.getString(dismissButtonResId);
        }

        public String getAnalyticsLabel() {
            return analyticsLabel;
        }

        private EEntitlementsFailure(
            final int nativeValue,
            final int messageResId,
            final int buttonResId,
            final int dismissButtonResId,
            final String analyticsLabel
        ) {
            this.nativeValue = nativeValue;
            this.messageResId = messageResId;
            this.buttonResId = buttonResId;
            this.dismissButtonResId = dismissButtonResId;
            this.analyticsLabel = analyticsLabel;
        }
    }

    /**
     * Access flags for one external feature code.
     */
    private static class InternalFeature {
        private final Boolean premiumViewFeatures;
        private final Boolean editFeatures;

        private InternalFeature(Boolean premiumViewFeatures, Boolean editFeatures) {
            this.premiumViewFeatures = premiumViewFeatures;
            this.editFeatures = editFeatures;
        }
    }

    /**
     * Maps external feature codes to access flags. FREE has neither flag. PAID, SLVR, GOLD and
     * PLTN each get premium viewing without editing. Codes not in the map, including the empty
     * string, give null lookups.
     */
    private static final HashMap<String, InternalFeature> sExternalFeatureMap = new HashMap<>();
    // Initialize the hash map
    static {
        Boolean premiumViewFeatures = false;
        Boolean editFeatures = false;
        sExternalFeatureMap.put("FEA-SKP-MV-FREE",
            new InternalFeature(premiumViewFeatures, editFeatures));

        premiumViewFeatures = true;
        editFeatures = false;
        sExternalFeatureMap.put("FEA-SKP-MV-PAID",
            new InternalFeature(premiumViewFeatures, editFeatures));
        sExternalFeatureMap.put("FEA-SKP-MV-SLVR",
            new InternalFeature(premiumViewFeatures, editFeatures));
        sExternalFeatureMap.put("FEA-SKP-MV-GOLD",
            new InternalFeature(premiumViewFeatures, editFeatures));
        sExternalFeatureMap.put("FEA-SKP-MV-PLTN",
            new InternalFeature(premiumViewFeatures, editFeatures));
    }

    private static EntitlementsManager sInstance;

    /**
     * Handle to the native object. Zero means it has not been created or has already been
     * released.
     */
    public long native_ptr = 0;
    /**
     * Set by fastHeartBeat; while it is true in dev mode, getEntitlementsFailure may inject
     * simulated failures.
     */
    private boolean inFastHeartBeat;
    /**
     * Feature code from the latest authorization, or "" when not authorized; isPaidUser reads it.
     */
    private String authorizedFeature = "";

    private EntitlementsManager(final String EntitlementsApiUrl, final String deviceId) {
        synchronized (SkoreLock.syncObj) {
            native_ptr = CreateNative(EntitlementsApiUrl, deviceId);
        }
    }

    public static EntitlementsManager getInstance() {
        return sInstance;
    }

    /**
     * ANDROID_ID can come back null and is replaced with "" before it reaches native code. Calling
     * init again replaces the singleton; the old native object is only freed when the old instance
     * is finalized.
     */
    public static void init(final Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
        final String EntitlementsApiUrl =
            FirebaseRCCommunicator.getInstance().getEntitlementsApiUrl();
        if (deviceId == null) {
            deviceId = "";
        }
        sInstance = new EntitlementsManager(EntitlementsApiUrl, deviceId);
    }

    /**
     * The zero check and the reset happen under the lock, so a second call, including one from
     * finalize, does nothing.
     */
    private void releaseNative() {
        synchronized (SkoreLock.syncObj) {
            if (native_ptr != 0) {
                ReleaseNative(native_ptr);
                native_ptr = 0;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        releaseNative();

        super.finalize();
    }

    private native String GetFailureMessage(long native_ptr);

    private native int GetFailureReason(long native_ptr);

    public void initHeartBeat() {
        initHeartBeat(null);
    }

    /**
     * A missing user, or a user without a UUID, sends an empty UUID. The listener is handed to
     * native code together with the handle.
     */
    public void initHeartBeat(final InitListener listener) {
        final User user = UserInfoManager.getInstance().getSignedInUser();
        final String userUUID = user != null && user.getUidstr() != null
            ? user.getUidstr() : "";
        InitHeartBeat(UserInfoManager.getInstance().getAuthKey(), userUUID, native_ptr, listener);
    }

    /**
     * Runs the listener's callback only when the listener is not null, so initHeartBeat() with no
     * listener is allowed.
     */
    public static void initCallback(final InitListener listener) {
        if (listener != null) {
            listener.onInitFinished();
        }
    }

    /**
     * Looks up the stored code. Unknown codes and "" give false; otherwise the result is the
     * premium flag, so every PAID-tier code gives true and FREE gives false.
     */
    public boolean isPaidUser() {
        final InternalFeature feature = sExternalFeatureMap.get(authorizedFeature);
        return feature != null && feature.premiumViewFeatures;
    }

    public EEntitlementsFailure getEntitlementsFailure() {
        EEntitlementsFailure failure =
            EEntitlementsFailure.fromNative(GetFailureReason(native_ptr));

        // This only applies in dev mode after fastHeartBeat, and only when native code reports no
        // failure; real failures pass through unchanged.
        if (Utils.isInDevMode() && inFastHeartBeat
            && failure == EEntitlementsFailure.eNoFailure) {
            // nextInt(15) returns 0 to 14. 0 keeps eNoFailure, 1 to 12 pick their matching
            // constant, and 13 or 14 map to eUnknownError. For example, a draw of 6 gives
            // eExpiredLicense.
            failure = EEntitlementsFailure.fromNative(new Random().nextInt(15));

            // A simulated failure revokes the authorized feature
            if (failure != EEntitlementsFailure.eNoFailure) {
                authorizedFeature = "";
            }
        }

        return failure;
    }

    private native void InitHeartBeat(
        String authToken,
        String userUUID,
        final long native_ptr,
        final InitListener listener
    );

    private native void FastHeartbeat(final long native_ptr, long durationSeconds);

    private native void UninitHeartBeat(final long native_ptr);

    private native void ReleaseNative(final long native_ptr);

    private native long CreateNative(String text, String deviceId);

    public void uninitHeartBeat() {
        UninitHeartBeat(native_ptr);
    }

    /**
     * The order matters: set the flag, stop the current heartbeat, set the fast interval natively,
     * then restart without a listener.
     */
    public void fastHeartBeat(final long durationSeconds) {
        inFastHeartBeat = true;
        uninitHeartBeat();
        FastHeartbeat(native_ptr, durationSeconds);
        initHeartBeat();
    }

    /**
     * Called through EntitlementsClient. An unauthorized result clears the feature. An
     * invalid-auth-token failure then marks the session expired and stops the heartbeat. In dev
     * mode, the failure check itself may clear the feature that was just set.
     */
    void onAuthorizationChanged(final boolean authorized, final String feature) {
        authorizedFeature = authorized ? feature : "";
        if (getEntitlementsFailure() == EEntitlementsFailure.eInvalidAuthToken) {
            UserInfoManager.getInstance().setSessionExpired();
            uninitHeartBeat();
        }
    }
}
