package com.welvavex.buildings.sketchup.cloudimporter;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.entity.BaseEntity;

import java.util.List;

/**
 * Interface which provides implementation of the methods which needs to get notified while downloading of
 * file via different stages or through user operations like cancel, logout or login
 */
public interface FileProviderListener {
    /**
     * Providers call these methods from worker threads, so UI updates must be posted to the main
     * thread.
     */
    void searchFinished(List<CloudFile> fileList, AppEnums.CloudType cloudType);

    void fileListingStarted(AppEnums.CloudType cloudType);

    void fileListingFinished(List<CloudFile> fileList, AppEnums.CloudType cloudType);

    void fileDownloadFinished(CloudFile file, AppEnums.CloudType cloudType);

    void fileDownloadStarted(CloudFile file, AppEnums.CloudType cloudType);

    /**
     * The Dropbox provider also sends this when the download request or body write throws.
     */
    void fileDownloadFailed(CloudFile file);

    void fileDownloadCancelled(CloudFile file, AppEnums.CloudType cloudType);

    void loggedOut(AppEnums.CloudType cloudType);

    void onCloudInvalidSession(AppEnums.CloudType cloudType);

    void fileDownloadProgress(CloudFile file, AppEnums.CloudType cloudType);

    void onConnectionError(AppEnums.CloudType cloudType);

    void onUserInfoFetched(CloudUserInfo userInfo);

    /**
     * baseEntity is null when the import failed.
     */
    void onModelImported(BaseEntity baseEntity);
}
