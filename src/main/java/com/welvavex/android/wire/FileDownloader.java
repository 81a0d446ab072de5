package com.welvavex.android.wire;

import android.util.Log;

import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File Downloader class that uses a queue and number of threads to which the
 * jobs will be added. The jobs was added in queue as and when we reach the
 * number of threads remaining threads will be kept in waiting state and will be
 * picked up from the queue as and when the threads complete its job.
 */
public class FileDownloader {

    private final String LOG_TAG = "Wire_FileDownloader";

    // This is the maximum number of worker threads used to download/upload the files.
    private static final int MAX_DOWNLOAD_WORKER_THREADS = 4;

    // Maximum download retry
    private static final int MAX_DOWNLOAD_RETRY_COUNT = 1;

    /**
     * Default read buffer of 8192 bytes. It is kept when the constructor is given zero or a
     * negative size.
     */
    private int mBufferSize = 1024 * 8;

    private ExecutorService mJobExecutorService = null;

    /**
     * Holds the ids of groups whose downloads should stop. Only the presence of a key matters, and
     * the key and value are the same id.
     */
    private Map<String, String> mDownloadCancelIDMap = null;

    private DownloadListener mListener = null;

    public FileDownloader(int buffferSize) {
        setBufferSize(buffferSize);
        // The pool size is fixed, so jobs beyond four running ones wait in the executor's queue in
        // submission order.
        mJobExecutorService = Executors.newFixedThreadPool(4);
        mDownloadCancelIDMap = Collections.synchronizedMap(new HashMap<String, String>());
    }

    private void setBufferSize(int buffferSize) {
        if (buffferSize > 0) {
            this.mBufferSize = buffferSize;
        }
    }

    /**
     * A null listener is ignored and the earlier one stays set. Workers call the listener without
     * a null check, so set it before queueing jobs.
     */
    public void setListener(DownloadListener listener) {
        if (listener != null)
            this.mListener = listener;
    }

    /**
     * This <code>downloadFile</code> is used to add the FileDownloadJob in the
     * queue
     *
     * @param url          response download url
     * @param outputFile   File descriptor
     * @param byteExpected expected bytes
     * @param jobId        id of the download job
     * @param groupId      id of the group the job belongs to
     */
    public void downloadFile(String url, File outputFile, int byteExpected, String jobId, String groupId) {
        // Invalid input is dropped with no listener callback. A negative expected size is
        // rejected, but zero is accepted.
        if (url == null || outputFile == null || byteExpected < 0 || groupId == null)
            return;

        DownloadJob job = new DownloadJob(url, outputFile, byteExpected, jobId, groupId);
        Log.d(LOG_TAG, "Added job to queue");
        mJobExecutorService.execute(new DownloadExecutor(job));
    }

    /**
     * Stops every job of the group: queued jobs quit when they start, and running jobs stop after
     * the current chunk. The entry stays until removeStopDownloadEntry, so jobs added to the group
     * later are skipped too.
     */
    public void stopDownloadByGroup(String group_id) {
        mDownloadCancelIDMap.put(group_id, group_id);
    }

    public void removeStopDownloadEntry(String group_id) {
        mDownloadCancelIDMap.remove(group_id);
    }

    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * DownloadExecutor - Thread that will be responsible to download the given
     * file
     */
    private class DownloadExecutor implements Runnable {

        private DownloadJob mJob = null;
        /**
         * Allocated once per job and reused on the retry.
         */
        private byte[] mBuffer = null;

        public DownloadExecutor(DownloadJob job) {
            this.mJob = job;
        }

        /**
         * Download the file
         */
        public void run() {
            if (mJob != null) {
                boolean isDone = false;
                boolean isDownloadComplete = false;
                int err_count = 0;

                // Runs once, and runs again only when an exception allows a retry.
                while (!isDone) {
                    HttpURLConnection con = null;
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;
                    try {
                        String group_id = mJob.getGroupId();

                        // A job whose group was cancelled before it ran quits without any listener
                        // callback.
                        if (mDownloadCancelIDMap.get(group_id) != null) {
                            Log.d(LOG_TAG, "Cancel Download is triggered for " + group_id + "so quitting");
                            return;
                        }

                        if (mBuffer == null) {
                            mBuffer = new byte[mBufferSize];
                        }

                        String fileUrl = mJob.getURL();
                        File outputFile = mJob.getOutputFile();

                        if (fileUrl != null && outputFile != null) {
                            URL url = new URL(fileUrl);
                            con = (HttpURLConnection) url.openConnection();

                            con.setRequestProperty("Cookie",
                                    UserInfoManager.getInstance().getWarehouseCookie());
                            con.connect();

                            int totalBytes = 0;
                            // A 404 is reported as "FileNotFound" and is not retried.
                            if (con.getResponseCode()== 404){
                                Log.d(LOG_TAG, "404 Error caught");
                                mListener.onDownloadFailed("FileNotFound", mJob.getGroupId(), mJob.getJobId());
                                return;
                            } else {
                                // A value of -1 means the server sent no length. The job's
                                // expected size is used if positive; otherwise totalBytes stays -1
                                // and the size check below fails.
                                totalBytes = con.getContentLength();
                                if (totalBytes == -1 && mJob.getBytesExpected() > 0) {
                                    totalBytes = mJob.getBytesExpected();
                                }
                            }

                            // Opening this stream truncates any existing file at outputFile,
                            // including one from a failed first attempt.
                            fos = new FileOutputStream(outputFile);
                            bis = new BufferedInputStream(con.getInputStream());
                            int read = 0;
                            int bytesDownloaded = 0;

                            while ((read = bis.read(mBuffer)) != -1) {
                                bytesDownloaded += read;
                                fos.write(mBuffer, 0, read);
                                // The first argument is the size of this chunk, not a running
                                // total, so listeners must sum it. For example, three full
                                // 8192-byte reads give three calls with 8192.
                                mListener.onProgress(read, totalBytes, mJob.getGroupId(), mJob.getJobId());
                                // Checked after each chunk is written, so a cancelled download
                                // leaves a partial file on disk.
                                if (mDownloadCancelIDMap.get(mJob.getGroupId()) != null) {
                                    Log.d(LOG_TAG, "Cancel Download is triggered for " + mJob.getGroupId()
                                            + "so quitting");
                                    mListener.onDownloadCancel(bytesDownloaded,
                                            mJob.getGroupId(), mJob.getJobId());
                                    isDone = true;
                                    break;
                                }
                            }

                            // Check if binary has downloaded successfully, by comparing actual size to
                            // totalBytes expected size. Skipped when the download was cancelled.
                            if (!isDone) {
                                // A 10000-byte expected size with 9000 bytes read fails as "Binary
                                // Error", and the file is deleted.
                                if (bytesDownloaded == totalBytes) {
                                    Log.d(LOG_TAG, "File download is successful"
                                            + "Job Id " + mJob.getJobId() + " " + Thread.currentThread().getId());
                                    mListener.onDownloadSucess(mJob.getGroupId(), mJob.getJobId());
                                    isDownloadComplete = true;
                                } else {
                                    Log.d(LOG_TAG, "Downloaded size is not equal expected size");
                                    // Delete the incomplete file.
                                    mListener.onDownloadFailed("Binary Error", mJob.getGroupId(), mJob.getJobId());
                                    outputFile.delete();
                                    isDone = true;
                                }
                            }

                            fos.flush();
                            bis.close();
                            fos.close();

                            if (isDownloadComplete) {
                                isDone = true;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception lands here, including a bad URL or a file error. The retry
                        // reopens the connection and rewrites the file from the start.
                        Log.d(LOG_TAG, "Exception caught " + e.getMessage() + " " + e.toString());
                        if (!isDownloadComplete) {
                            // With MAX_DOWNLOAD_RETRY_COUNT at 1, a job runs at most twice.
                            if (err_count < MAX_DOWNLOAD_RETRY_COUNT) {
                                err_count++;
                                Log.d(LOG_TAG, "Going for retry " + mJob.getJobId());
                                isDone = false;
                                continue;
                            }

                            String err = e.getMessage() != null ? e.getMessage() : "";
                            // An exception with no message is reported as a general failure.
                            // Otherwise the message maps to a short reason, and the first match
                            // wins in the order timeout, EBUSY, Socket.
                            if (err != null) {
                                err = (err.contains("Connection timed out") ? "Connection timed out" : ((err
                                        .contains("EBUSY") ? "Device/SDCard Busy"
                                        : ((err.contains("Socket") ? "Socket Error" : "Download failed for this model")))));
                                mListener.onDownloadFailed(err, mJob.getGroupId(), mJob.getJobId());
                            }
                        }
                        isDone = true;
                    } finally {
                        closeQuietly(bis);
                        closeQuietly(fos);
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }
            }
        }
    }
}
