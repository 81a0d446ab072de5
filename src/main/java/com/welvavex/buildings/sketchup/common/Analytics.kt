/*
 * Sends app events to a native analytics layer through the JNI Analytics class and to Firebase
 * Analytics, and keeps the Crashlytics user id in step with sign-in. On first access the init
 * block gets the Firebase instances, sets the session timeout and registers lifecycle callbacks
 * that track the resumed activity in a weak reference, which arSetCurrentScreen later reads on the
 * main thread. Every Firebase event name passes through firebaseName first. logLoggedIn sets the
 * user before logging its event, while logLoggedOut logs with the outgoing tid and only then
 * clears the user.
 */
package com.welvavex.buildings.sketchup.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvavex.buildings.sketchup.entity.User
import com.welvavex.buildings.sketchup.jni.Analytics as JniAnalytics
import com.welvavex.buildings.sketchup.unity.UnityPlayerActivity
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Wrapper that forwards analytics events to the native analytics layer and to Firebase.
 */
object Analytics {

    private val fbCrashlytics: FirebaseCrashlytics
    private val fbAnalytics: FirebaseAnalytics

    /**
     * Runs once, when the object is first touched, and relies on MMVApplication.getInstance()
     * returning the running application.
     */
    init {
        fbCrashlytics = FirebaseCrashlytics.getInstance()

        val app = MMVApplication.getInstance()
        fbAnalytics = FirebaseAnalytics.getInstance(app.applicationContext)

        // Firebase takes this timeout in milliseconds, so 180000 / 1000 / 60 gives the three
        // minutes.
        fbAnalytics.setSessionTimeoutDuration(180000) // 3 minutes

        // keep reference of active activity so that setCurrentScreen can be invoked with it
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            // Set on resume and cleared on pause, so the field is non-null only while an activity
            // is in the foreground; the weak reference does not keep a finished activity alive.
            override fun onActivityResumed(activity: Activity) {
                activeActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                activeActivity = null
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    object ScreenName {
        @JvmField val kHomeScreen = "Home Screen"
        @JvmField val kSearchScreen = "Search Screen"
        @JvmField val kTConnectScreen = "TConnect Screen"
        @JvmField val kDropBoxScreen = "Dropbox Screen"
        @JvmField val kFTAScreen = "FTA Screen"
        @JvmField val kModelViewerScreen = "Model Viewer Screen"
        @JvmField val kModelDetailsScreen = "Model Details Screen"
        @JvmField val kSubscriptionScreen = "Subscription Screen"

    }

    object EventProperty {
        val FILE_TYPE = "file_type"
        val FILE_SIZE = "file_size"
        val SOURCE_TYPE = "source_type"
        val TID = "tid"
    }

    object EventName {
        val LOGGED_IN = "Logged In"
        val LOGGED_OUT = "Logged Out"
        val OPEN_MODEL = "Opened Model - Native"
        val CLOSE_MODEL = "Closed Model - Native"
        val START_AR_SESSION = "Started AR Session"
        val END_AR_SESSION = "Ended AR Session"
    }

    object UserProperty {
        /**
         * setUserProperty reads only fbName here, so a property whose fbName is null, such as
         * WAREHOUSE_ID, sends nothing to Firebase.
         */
        data class Name(val cdpName: String?, val fbName: String?, val laName: String?, val laCustomDimension: Int? = null)

        val VALUE_FREE = "FREE"
        val VALUE_PAID = "PAID"

        val FREE_VS_PAID_USER                   = Name(null, "Free_vs_Paid_User", null, 0)
        val LIFETIME_VALUE                      = Name(null, null, null, 2)

        @JvmField val WAREHOUSE_ID                      = Name(null, null, "WAREHOUSE_ID")
        @JvmField val TOOLBAR_UTILIZED                      = Name(null, null, "ToolBar Utlized")
    }

    object PurchaseItem {
        data class Item(val name: String, val type: String, val value: Long)

        /**
         * The value is per item; updateCustomLTV multiplies it by the purchase count.
         */
        @JvmField val PREMIUM_SUBSCRIPTION = Item("SketchUp Premium Subscription", "Subscription", 10)
    }

    /**
     * Written by the lifecycle callbacks and read inside the MainScope coroutine in
     * arSetCurrentScreen.
     */
    private var activeActivity: WeakReference<Activity>? = null

    /**
     * Example: "Opened Model - Native" becomes "Opened_Model___Native", since the space, hyphen
     * and space each turn into an underscore.
     */
    private fun String.firebaseName() = replace(' ', '_').replace('-', '_') // spaces and hyphens become underscores
    /**
     * These lifecycle calls go only to the native layer; Firebase is not told.
     */
    @JvmStatic
    fun setup() {
        JniAnalytics.setup()
    }

    @JvmStatic
    fun terminate() {
        JniAnalytics.Terminate()
    }

    @JvmStatic
    fun applicationDidEnterBackground() {
        JniAnalytics.ApplicationDidEnterBackground()
    }

    @JvmStatic
    fun applicationDidEnterForeground() {
        JniAnalytics.ApplicationDidEnterForeground()
    }

    @JvmStatic
    fun logLoggedIn(user: User) {
        // Setting the user first means the Logged In event is recorded under the new user id.
        JniAnalytics.LogLoggedIn()

        setUser(user)

        fbAnalytics.logEvent(EventName.LOGGED_IN.firebaseName(), null)
    }

    @JvmStatic
    fun logLoggedOut() {
        // With no signed-in user the tid is an empty string, which is still sent to both backends.
        var user = UserInfoManager.getInstance()?.signedInUser
        val tid = user?.uidstr ?: ""
        JniAnalytics.LogLoggedOut(tid)

        var b = Bundle()
        b.putString(EventProperty.TID, tid)
        fbAnalytics.logEvent(EventName.LOGGED_OUT.firebaseName(), b)

        // Cleared after logging so the Logged Out event still carries the outgoing user id.
        setUser(null)
    }

    @JvmStatic
    fun logOpenModel(fileSize: Int, sourceType: String) {
        // The file type is fixed to "skp" for both the native call and the Firebase bundle.
        val fileType = "skp"
        JniAnalytics.LogOpenModel(fileType, fileSize, sourceType)

        var b = Bundle()
        b.putString(EventProperty.FILE_TYPE, fileType)
        b.putInt(EventProperty.FILE_SIZE, fileSize)
        b.putString(EventProperty.SOURCE_TYPE, sourceType)
        fbAnalytics.logEvent(EventName.OPEN_MODEL.firebaseName(), b)
    }

    @JvmStatic
    fun logCloseModel() {
        JniAnalytics.LogClosedModel()

        fbAnalytics.logEvent(EventName.CLOSE_MODEL.firebaseName(), null)
    }

    @JvmStatic
    fun logStartedARSession() {
        JniAnalytics.LogStartedARSession()

        var b = Bundle()
        b.putString(EventProperty.FILE_TYPE, "skp")
        fbAnalytics.logEvent(EventName.START_AR_SESSION.firebaseName(), b)
    }

    @JvmStatic
    fun logEndedARSession() {
        JniAnalytics.LogEndedARSession()

        fbAnalytics.logEvent(EventName.END_AR_SESSION.firebaseName(), null)
    }

    @JvmStatic
    fun logEvent(name: String, properties: Bundle? = null) {
        fbAnalytics.logEvent(name.firebaseName(), properties)
    }

    @JvmStatic
    fun setCurrentScreen(activity: Activity, screenName: String?) {
        // The screen name is passed through as given, without firebaseName, unlike in
        // arSetCurrentScreen.
        fbAnalytics.setCurrentScreen(activity, screenName, null)
    }

    @JvmStatic
    fun arSetCurrentScreen(screenName: String?) {
        // MainScope runs on the main dispatcher, so the activity read and the Firebase call happen
        // on the main thread whatever thread calls this; the caller returns before it runs. If no
        // activity is resumed, the weak reference was cleared or the activity is not a
        // UnityPlayerActivity, the screen name is dropped.
        MainScope().launch {
            val activity = activeActivity?.get()
            if (activity is UnityPlayerActivity) {
                setCurrentScreen(activity, screenName?.firebaseName())
            }
        }
    }

    @JvmStatic
    fun setUser(user: User?) {
        // A null user or null email gives a null id, which clears the Firebase user id.
        // BigInteger(1, bytes) reads the digest as positive, and "%032x" pads it to 32 hex digits
        // so leading zero bytes are kept.
        val userId =
            user?.emailid
                ?.lowercase()
                ?.toByteArray()
                ?.let {
                    MessageDigest
                        .getInstance("MD5")
                        .digest(it)
                        .let { bytes ->
                            String.format("%032x", BigInteger(1, bytes))
                        }
                }
        fbAnalytics.setUserId(userId)

        // Crashlytics gets the raw uidstr, not the hash; on sign-out it is set to an empty string.
        if(user != null) {
            fbCrashlytics.setUserId(user.uidstr)
        } else {
            fbCrashlytics.setUserId("")
        }

    }

    @JvmStatic
    fun setUserProperty(property: UserProperty.Name, value: Any) {
        property.cdpName?.let { }

        // Any value is sent as its toString() form.
        property.fbName?.let { fbName ->
            fbAnalytics.setUserProperty(fbName, value.toString())
        }
    }

    @JvmStatic
    fun premiumStatusUpdated(isPremium: Boolean) {
        // true maps to "PAID" and false to "FREE" for the Free_vs_Paid_User property.
        val value = if (isPremium) UserProperty.VALUE_PAID else UserProperty.VALUE_FREE

        setUserProperty(UserProperty.FREE_VS_PAID_USER, value)
    }

    @JvmStatic
    fun updateCustomLTV(item: PurchaseItem.Item, count: Long) {
        // Example: PREMIUM_SUBSCRIPTION with value 10 and count 3 gives 30, sent as "30".
        setUserProperty(UserProperty.LIFETIME_VALUE, (item.value * count).toString())
    }

    /**
     * Provide the google analytics event mapping to FB logEvent
     * The event action, label, value combine together as the FB bundle
     * The event category will be the FB event name
     */
    @JvmStatic
    fun logGAEvent(category: String, action: String, label: String, value: Long) {
        // Example: category "Model Viewer" is logged as event "Model_Viewer" with the keys action,
        // label and value in its bundle.
        var b = Bundle()
        b.putString("action", action)
        b.putString("label", label)
        b.putLong("value", value)
        fbAnalytics.logEvent(category.firebaseName(), b)
    }
}
