package com.welvavex.buildings.sketchup.cloudimporter;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.entity.BaseEntity;

import java.util.List;

/**
 * Callbacks from a cloud file provider for listing, search, user info, errors, downloads and
 * logout. Most of them report the CloudType that raised the event.
 */
public interface CloudFileProviderListener {

    /**
     * The fileListingStarted method is called when listing query is triggered for files
     * @param serverType The type of the cloud service from which the file listing has started.
     */
    void fileListingStarted(AppEnums.CloudType serverType);

    /**
     * The fileListingFinished method is called when the listing of files is finished.
     * @param cloudFileList Array of CloudFile objects.
     * @param serverType The type of the cloud service from which the files were listed.
     */
    void fileListingFinished(List<CloudFile> cloudFileList, AppEnums.CloudType serverType);

    /**
     * The cloudSearchFinished method is called when the search of files is finished.
     * @param cloudFileList Array of CloudFile objects.
     * @param serverType The type of the cloud service in which the search was done.
     */
    void cloudSearchFinished(List<CloudFile> cloudFileList, AppEnums.CloudType serverType);

    /**
     * onCloudUserInfoFetched method is called when the cloud user info has been fetched.
     */
    void onCloudUserInfoFetched(CloudUserInfo userInfo);

    /**
     * onConnectionError is called when there is a connection error while trying to connect with
     * cloud file provider.
     */
    void onConnectionError(AppEnums.CloudType serverType);

    /**
     * onCloudAccessError is called when there is any authentication error while trying to
     * connect with cloud file provider.
     */
    void onCloudAccessError(AppEnums.CloudType serverType);

    /**
     * The fileDownloadStarted method is called when download is started for a single file.
     *
     * @param cloudFile Object of CloudFile class.
     * @param serverType The type of the cloud service from which the file is downloaded.
     */
    void fileDownloadStarted(CloudFile cloudFile, AppEnums.CloudType serverType);

    /**
     * The fileDownloadProgress method is called when the download of a single file progresses.
     *
     * @param cloudFile Object of CloudFile class.
     * @param serverType The type of the cloud service from which the file is downloaded.
     */
    void fileDownloadProgress(CloudFile cloudFile, AppEnums.CloudType serverType);

    /**
     * The fileDownloadFinished method is called when download is completed for a single file.
     * @param fileId The id of the file that has been downloaded.
     * @param serverType The type of the cloud service from which the file has been downloaded.
     * @param status The status of the downloaded model.
     */
    void fileDownloadFinished(String fileId, AppEnums.CloudType serverType, AppEnums.ModelStatus status);

    /**
     * The fileDownloadCancelled method is called when download of cloud file is cancelled.
     *
     * @param cloudFile Object of CloudFile class for which the download is cancelled.
     * @param serverType The type of the cloud service from which the file download has been cancelled.
     */
    void fileDownloadCancelled(CloudFile cloudFile, AppEnums.CloudType serverType);

    /**
     * The loggedOut method is called when user is logged out from Cloud.
     *
     *  @param serverType The type of the cloud service the user has been logged out from.
     */
    void loggedOut(AppEnums.CloudType serverType);

    /**
     * Called once a model has been imported, with the resulting BaseEntity.
     */
    void onModelImported(BaseEntity baseEntity);

    /**
     * Unlike the other download callbacks, this one passes no CloudType. CloudFile carries its own
     * serverType field.
     */
    void fileDownloadFailed(CloudFile cloudFile);
}
