package com.welvavex.android.wire;

import java.io.File;

/**
 * This entity class is used to give inputs for file download job added to
 * download queue
 */
class DownloadJob {
    private final String url;
    private final File outputFile;
    /**
     * FileDownloader uses this only when the server sends no length and the value is greater than
     * zero.
     */
    private final int bytesExpected;
    private final String groupId;
    /**
     * The job id is not checked by FileDownloader and may be null. It is only passed back in
     * listener callbacks.
     */
    private final String id;

    /**
     * Constructor
     *
     * @param url           download url
     * @param outputFile    file the download is written to
     * @param bytesExpected expected size of the download
     * @param jobId         id of this job
     * @param groupId       id of the group this job belongs to
     */
    DownloadJob(String url, File outputFile, int bytesExpected, String jobId, String groupId) {
        this.id = jobId;
        this.groupId = groupId;
        this.url = url;
        this.outputFile = outputFile;
        this.bytesExpected = bytesExpected;
    }

    /**
     * Get Job ID
     */
    String getJobId() {
        return id;
    }

    /**
     * Get URL
     */
    public String getURL() {
        return this.url;
    }

    /**
     * Get Output file
     */
    File getOutputFile() {
        return this.outputFile;
    }

    /**
     * Get Expected Bytes
     */
    int getBytesExpected() {
        return this.bytesExpected;
    }

    /**
     * Get GroupId
     */
    String getGroupId() {
        return this.groupId;
    }
}
