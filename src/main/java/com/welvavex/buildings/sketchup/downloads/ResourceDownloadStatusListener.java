/*
 * Callback contract ModelDownloader implements and hands to ResourceHandler.downloadResources,
 * reporting per-resource byte progress, final status and cancellation for a model.
 */
package com.welvavex.buildings.sketchup.downloads;

import com.welvavex.buildings.sketchup.common.AppEnums;

interface ResourceDownloadStatusListener {
    void onResourceDownloadedBytes (String modelId, String resId, int downloadedBytes);
    void onResourceDownloadStatus (String modelId, String resId, AppEnums.DownloadStatus status, String errorType);
    /**
     * ModelDownloader subtracts these bytes from the model's stored downloaded-byte count.
     */
    void onResourceDownloadCancel(String modelId, String resId, int downloadedByte);
}
