/*
 * Builds request URLs for a REST API from optional identifiers set through chained calls. build()
 * chooses one endpoint by checking which fields are set, so the setters can be called in any order
 * before it.
 */
package com.welvavex.buildings.sketchup.cloudimporter.TConnect

import com.welvavex.buildings.sketchup.common.Utils

import java.net.URLEncoder

class UrlBuilder(val baseUrl: String?) {

    companion object {
        private const val kHttps: String = "https:"
        private const val kConnectHost: String = "connect.welvavex.com"
        private const val kApiPath: String = "/tc/app/2.0"
        /**
         * Evaluated once when the companion is initialized, so later results of
         * Utils.useStageUrls() do not change the prefix.
         */
        private val kStagePrefix: String = if (Utils.useStageUrls()) "stage." else ""
    }

    private var mFolderId: String? = null
    private var mProjectName: String? = null
    private var mProjectId: String? = null
    private var mFileId: String? = null

    /**
     * Recomputed on each read, with baseUrl placed directly after "https:" and nothing between
     * them.
     */
    private val mApiUrl: String
        get() = kHttps + baseUrl + kApiPath

    fun projectName(projectName: String): UrlBuilder {
        // Only the project name is URL-encoded because it becomes the path query value, while the
        // ids are inserted verbatim.
        mProjectName = URLEncoder.encode(projectName, "UTF-8")
        return this
    }

    fun projectId(projectId: String): UrlBuilder {
        mProjectId = projectId
        return this
    }

    fun folderId(folderId: String): UrlBuilder {
        mFolderId = folderId
        return this
    }

    fun fileId(fileId: String): UrlBuilder {
        mFileId = fileId
        return this
    }

    /**
     * Checks in fixed priority: a file id wins alone, then project id plus folder id, then project
     * id plus name, else the project list. For example, projectId "p" and folderId "f" give
     * .../folders/f/items?projectId=p even when a name is set. A null baseUrl ignores every field
     * and returns the regions endpoint.
     */
    fun build(): String {
        return if (baseUrl != null) {
            (if (mFileId == null) null else "${mApiUrl}/files/fs/$mFileId/downloadurl")
                ?: (if (mProjectId != null && mFolderId != null) "${mApiUrl}/folders/$mFolderId/items?projectId=$mProjectId" else null)
                ?: (if (mProjectId != null && mProjectName != null) "${mApiUrl}/folders/by_path?projectId=$mProjectId&path=$mProjectName" else null)
                ?: "$mApiUrl/projects"
        } else "$kHttps//app.$kStagePrefix$kConnectHost$kApiPath/regions"
    }
}
