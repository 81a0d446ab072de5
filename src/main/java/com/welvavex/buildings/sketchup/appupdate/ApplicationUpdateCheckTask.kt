/*
 * Runs one update check off the main thread through a native object. It creates the object, asks
 * it to check the given URL, and then reads either the latest version, minimum API and download
 * URL, or the error text. It then releases the object. The outcome reaches the listener on the
 * main thread.
 */
package com.welvavex.buildings.sketchup.appupdate

import android.os.AsyncTask

internal class ApplicationUpdateCheckTask(
    private val listener: ApplicationUpdateListener,
    private val url: String
) : AsyncTask<Void, Void, ApplicationUpdateInfo?>() {
    private var errorStr: String = "None"

    override fun doInBackground(vararg params: Void?): ApplicationUpdateInfo? {
        var updateInfo: ApplicationUpdateInfo? = null
        // A zero handle means creation failed, so the check is skipped and null is returned, which
        // makes onPostExecute report the message set below.
        val nativePtr = CreateNative()
        if (nativePtr != 0L) {
            if (CheckForUpdate(nativePtr, url)) {
                updateInfo = ApplicationUpdateInfo(
                    GetLatestVersion(nativePtr),
                    GetLatestMinAPI(nativePtr),
                    GetLatestDownloadUrl(nativePtr)
                )
            } else {
                errorStr = GetCheckError(nativePtr)
            }
        } else {
            errorStr = "Unable to create native ApplicationUpdateManager"
        }
        ReleaseNative(nativePtr)
        return updateInfo
    }

    /**
     * Exactly one listener callback runs: a non-null result is passed on as is, and null sends
     * whatever errorStr doInBackground last set.
     */
    override fun onPostExecute(result: ApplicationUpdateInfo?) {
        super.onPostExecute(result)
        result?.let {
            listener.onAppUpdateAvailable(it)
        } ?: listener.onAppUpdateCheckError(errorStr)
    }

    private external fun CreateNative(): Long

    private external fun ReleaseNative(nativePtr: Long)

    private external fun CheckForUpdate(nativePtr: Long, url: String): Boolean
    private external fun GetLatestVersion(nativePtr: Long): String
    private external fun GetLatestMinAPI(nativePtr: Long): String
    private external fun GetLatestDownloadUrl(nativePtr: Long): String
    private external fun GetCheckError(nativePtr: Long): String
}
