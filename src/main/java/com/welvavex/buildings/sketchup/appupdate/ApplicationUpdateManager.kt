/*
 * Checks a fixed update page through a background task and, once results arrive, shows at most one
 * update alert every two days when the reported version is newer than the built-in one. check()
 * must run first: it sets a busy flag that both listener callbacks clear, and showAlert() returns
 * early while that flag or an open alert is pending. handleAlertResult() closes the alert and, on
 * result code 200, opens the stored download URL with an ACTION_VIEW intent.
 */
package com.welvavex.buildings.sketchup.appupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.format.DateUtils
import android.util.Log
import com.welvavex.buildings.sketchup.R
import com.welvavex.buildings.sketchup.common.AlertManager
import com.welvavex.buildings.sketchup.common.SPManager
import com.welvavex.buildings.sketchup.common.Utils

/**
 * For self-hosted apps (i.e. sideloaded, accessed directly with an APK download, not through an App Store)
 * this class handles checking for application updates and alerting the user that an update is available.
 */
class ApplicationUpdateManager : ApplicationUpdateListener {
    private val LOG_TAG = "MMV_AppUpdateManager"
    private var updateCheckInProgress = false
    private var updateInfo: ApplicationUpdateInfo? = null
    private var updateAlertInProgress = false
    /**
     * Copied from the info shown in the alert so handleAlertResult() can still reach it later;
     * null until an alert has been shown.
     */
    private var sideloadDownloadURL: String? = null

    fun check() {
        updateCheckInProgress = true
        val url = getApplicationUpdateURL()
        val updateCheckTask = ApplicationUpdateCheckTask(this@ApplicationUpdateManager, url)
        updateCheckTask.execute()
    }

    fun showAlert(activity: Activity) {
        if (updateCheckInProgress || updateAlertInProgress) {
            Log.v(LOG_TAG, "Skipping update alert because it is already in progress.")
            return
        }

        // Two-day throttle: with a stored time T, the alert may show again only once now reaches T
        // plus 172,800,000 ms.
        val lastAlertTime = SPManager.getLong("LAST_UPDATE_ALERT_TIME")
        val now = System.currentTimeMillis()
        val nextAlertTime = lastAlertTime + DateUtils.DAY_IN_MILLIS * 2
        if (nextAlertTime > now) {
            Log.v(
                LOG_TAG,
                "Skipping update alert because it is not time yet " + (nextAlertTime - now).toFloat() / (DateUtils.HOUR_IN_MILLIS * 1.0f) + "."
            )
            return
        }

        val info = updateInfo
        if (info != null) {
            // Is the current version less than the latest?
            if (compareVersions("5.5.2", info.latestVersion) < 0) {
                // The time is saved before the dialog opens, so whichever button the user picks,
                // the next alert still waits two days.
                SPManager.putLong("LAST_UPDATE_ALERT_TIME", now)

                // Show an alert with an OK response to navigate to the download page.
                updateAlertInProgress = true
                sideloadDownloadURL = info.latestDownloadUrl
                AlertManager.showAlertDialog(
                    activity,
                    false,
                    303,
                    R.string.app_update_title,
                    R.string.app_sideload_update_msg,
                    R.string.LearnMore,
                    R.string.Later
                )
            }
        }
    }

    fun handleAlertResult(context: Context, resultCode: Int) {
        updateAlertInProgress = false
        val downloadURL = sideloadDownloadURL
        if (resultCode == 200 && downloadURL != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL))
            context.startActivity(intent)
        }
    }

    /**
     * Compares dot-separated parts left to right as integers, taking only each part's leading
     * digits and treating a missing or digitless part as 0. For example, "5.5.2" against "5.10"
     * ties on 5, then 5 < 10 gives a negative result, while "5.5" equals "5.5.0".
     */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.trim().split(".")
        val pb = b.trim().split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    private fun isEmulator(): Boolean {
        return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.FINGERPRINT.startsWith(
            "generic"
        ) || Build.FINGERPRINT.startsWith("unknown") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains(
            "ranchu"
        ) || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains(
            "Android SDK built for x86"
        ) || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains(
            "google_sdk"
        ) || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains(
            "vbox86p"
        ) || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator")
    }

    private fun getApplicationUpdateURL(): String {
        return "https://" + (if (Utils.useStageUrls()) "stg-client.sketchup.com/updates/sumobile.html" else "client.sketchup.com/updates/sumobile.html")
    }

    override fun onAppUpdateAvailable(info: ApplicationUpdateInfo) {
        updateInfo = info
        updateCheckInProgress = false
    }

    /**
     * Only logs the message; updateInfo keeps any earlier result, so a failed re-check still lets
     * showAlert() use it.
     */
    override fun onAppUpdateCheckError(info: String) {
        Log.w(LOG_TAG, info)
        updateCheckInProgress = false
    }
}
