package com.welvavex.android.wire;

/**
 * Interface used to give callbacks to Caller
 */

public interface DownloadListener {
    /**
     * Called when the file has been downloaded successfully
     */
    public void onDownloadSucess(String group_id, String job_id);

    /**
     * Called when the download of the group has been cancelled
     */
    public void onDownloadCancel(int downloadedBytes, String group_id, String job_id);

    /**
     * Current download progress
     */
    public void onProgress(int bytesWritten, int contentLength, String group_id, String job_id);

    /**
     * @param reason reason of the failure
     */
    public void onDownloadFailed(String reason, String groupId, String id);
}
