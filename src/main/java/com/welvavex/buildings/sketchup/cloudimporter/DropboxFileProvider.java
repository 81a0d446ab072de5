/*
 * Adapts the static DropBoxHelper to the FileProvider contract: constructing it initializes the
 * helper, and each operation forwards to the helper and reports the outcome to the single
 * registered listener. Listing, search, user info, cancel and logout each run on a new thread,
 * while downloadfile runs on the caller's thread. registerListener must be called before any
 * operation, because every callback goes through the listener field without a null check.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

import android.content.Context;
import android.util.Log;

import com.welvavex.buildings.sketchup.common.AppEnums;

import java.util.List;

public class DropboxFileProvider extends FileProvider {

    private static final String LOG_TAG = "MMV_DropboxFileProvider";
    private FileProviderListener listener = null;

    /**
     * With a null context the helper is not initialized, so later calls depend on an earlier
     * initialization having set its client and maps.
     */
    DropboxFileProvider(Context context) {
        if (context != null) {
            DropBoxHelper.intialize(context);
        }
    }

    @Override
    public void registerListener(FileProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void getFilesFromSource(final CloudFile file, final CloudConstants.FileType filetype) {
        // fileListingStarted fires on the caller's thread before the worker starts; the finished
        // or error callback later arrives from the worker thread.
        listener.fileListingStarted(AppEnums.CloudType.kDropbox);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path;
                // An empty path lists the Dropbox root; otherwise the folder's fileUrl is used,
                // which the helper's parser fills with the Dropbox display path.
                if (filetype == CloudConstants.FileType.kRoot)
                    path = "";
                else
                    path = file.fileUrl;

                List<CloudFile> dropboxCloudFileList = DropBoxHelper.getFiles(path);
                // getFiles returns null only when the Dropbox call throws, so an empty folder is
                // still reported as a finished listing with an empty list.
                if (dropboxCloudFileList != null) {
                    listener.fileListingFinished(dropboxCloudFileList, AppEnums.CloudType.kDropbox);
                } else {
                    listener.onConnectionError(AppEnums.CloudType.kDropbox);
                }
            }
        }).start();
    }

    @Override
    public void downloadfile(final CloudFile file) {
        Log.d(LOG_TAG, "Download file - " + file.name);
        // This blocks the calling thread until the transfer ends; a second request for an id
        // already fetching or downloading returns with no callback at all.
        DropBoxHelper.downloadFile(file, listener);
    }

    @Override
    public void cancelDownload(final CloudFile file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fileDownloadCancelled is sent as soon as cancelDownloadFile returns, whether it
                // closed a running downloader or only marked the id for cancellation.
                DropBoxHelper.cancelDownloadFile(file.id);
                listener.fileDownloadCancelled(file, AppEnums.CloudType.kDropbox);
            }
        }).start();
    }

    @Override
    public void logout(final AppEnums.CloudType cloudType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loggedOut is reported even when token revocation fails, because the helper
                // catches that error and still clears the stored keys.
                DropBoxHelper.logout();
                listener.loggedOut(cloudType);
            }
        }).start();
    }


    @Override
    public void searchCloud(final String searchString, final AppEnums.CloudType cloudType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CloudFile> cloudFileList = DropBoxHelper.searchCloud(searchString);
                if (cloudFileList != null) {
                    listener.searchFinished(cloudFileList, cloudType);
                } else {
                    listener.onConnectionError(cloudType);
                }
            }
        }).start();
    }

    @Override
    public void getUserInfo(final AppEnums.CloudType cloudType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudUserInfo cloudUserInfo = DropBoxHelper.getUserInfo();
                if (cloudUserInfo != null) {
                    listener.onUserInfoFetched(cloudUserInfo);
                } else {
                    listener.onConnectionError(cloudType);
                }
            }
        }).start();
    }

    @Override
    public void importSkpFile(String path) {

    }
}
