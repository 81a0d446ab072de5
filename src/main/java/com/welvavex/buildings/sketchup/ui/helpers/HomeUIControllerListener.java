/*
 * Callbacks through which controller logic reports events to the home screen: model download,
 * update and delete progress, search results and failures, breadcrumb navigation, and cloud file
 * listing and transfer. Cloud callbacks take an AppEnums.CloudType so that one implementer can
 * tell the cloud sources apart. Some methods hand over state for later use, such as the model to
 * download once authentication completes or whether a launch is needed.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import com.android.volley.VolleyError;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.cloudimporter.CloudUserInfo;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.ScreenContent;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;

public interface HomeUIControllerListener {
    void cancelProgressDialog();
    void onModelDeleted(String modelId);
    /**
     * Overloaded: a cancellation is reported either by model id or by the CloudFile being
     * downloaded.
     */
    void onDownloadCancelled(String modelId);
    void onDownloadCancelled(CloudFile cloudfile);
    void onUpdateFinished();
    void onUserModelAddedtoDB();
    void onUpdateCompletedInDB(Model model);
    void onUpdateFinishedForModel(String modelId);
    /**
     * This and seModelToDownloadAfterAuth both set the download pending after authentication, one
     * from search ModelData and one from a stored Model.
     */
    void setModelDataToDownloadAfterAuth(ModelData mdl);
    void setIsLaunchNeeded(boolean isLaunchNeeded);
    void seModelToDownloadAfterAuth(Model mdl);
    void onSearchFinished();
    void onUserSearchStarted();
    void onWrongUser();
    void onUserSearchFailed(VolleyError error);
    void onUnAuthorizedAccess();
    void onUserSearchConnectionError();
    /**
     * Delivers the breadcrumb label of the collection whose search has finished, along with its
     * cloud type.
     */
    void onCollectionSearchFinished(BreadCrumbContent breadCrumbLabel, AppEnums.CloudType cloudType);
    void launchViewer(String modelId, AppEnums.CloudType cloudType, int position);
    void onModelDownloadStart(String modelId, Model entity);
    void onNotEnoughStorage();
    void updateCloudUserInfoUI(CloudUserInfo cloudUserInfo);
    void onModelImported(BaseEntity mdl);
    void onModelDeleteClicked(AppEnums.CloudType cloudType);
    void showCloudModelUpdateDialog(int position);
    void onLaunchingNotDownloadedModel(int position);
    void onCloudconnectionError(AppEnums.CloudType cloudType);
    void onModelUpdateStart(BaseEntity modelEntity);
    void onUpdateStarted();
    void onConnectionError();
    void onUpdateConnectionError();
    void onBundledModelDeleteClicked();
    void showProgressDialog();
    void showInvalidModelAlert();
    void revertUpdateStatus(String modelID);
    void cloudDuplicateModelAlert();
    void addBreadCrumb(BreadCrumbContent breadCrumbLabel, AppEnums.CloudType cloudType);
    void initializeBreadCrumbView(ScreenContent content);
    void updateViewEntityContent(AppEnums.CloudType cloudType);
    void cloudFileListingStarted(AppEnums.CloudType cloudType);
    void cloudfileListingFinished(AppEnums.CloudType cloudType);
    void cloudfileDownloadProgress(CloudFile cloudfile, AppEnums.CloudType cloudType);
    void cloudfileDownloadStarted(CloudFile cloudfile, AppEnums.CloudType cloudType);
    void cloudfileDownloadFinished(CloudFile cloudfile, AppEnums.CloudType cloudType);
    void cloudfileDownloadCancelled(CloudFile cloudfile, AppEnums.CloudType cloudType);
    void cloudloggedOut(AppEnums.CloudType cloudType);
    void onCloudAccountAccessError(AppEnums.CloudType cloudType);
    void showFileImportErrorAlert();
    /**
     * The item that hit the cellular limit is passed as a plain Object, so implementers must check
     * its type themselves.
     */
    void onCellularLimitAlert(Object object, AppEnums.CloudType cloudType);
}
