/*
 * Receives an update check's outcome: parsed update info or an error message.
 */
package com.welvavex.buildings.sketchup.appupdate

interface ApplicationUpdateListener {
    fun onAppUpdateAvailable(info: ApplicationUpdateInfo)

    fun onAppUpdateCheckError(info: String)
}
