/*
 * Holds the three strings read from a successful native update check.
 */
package com.welvavex.buildings.sketchup.appupdate

data class ApplicationUpdateInfo(
    val latestVersion: String,
    val latestMinSdk: String,
    val latestDownloadUrl: String,
)
