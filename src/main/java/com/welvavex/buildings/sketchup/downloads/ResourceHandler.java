/*
 * Drives the downloads of a model's resources through one FileDownloader and mirrors their
 * progress into the database and into a listener registered for each model. downloadResources
 * stores the listener under the model's warehouse id, then queues each resource. Each queued
 * resource gets a new Download row, kept in mResDownloadMap under the resource id. The
 * FileDownloaderListener callbacks look that row up by resource id to update byte counts and
 * resource status, then forward the event to the listener stored for the model id. That listener
 * must therefore be registered before any callback for its model id arrives.
 */
package com.welvavex.buildings.sketchup.downloads;

import android.util.Log;

import com.welvavex.android.wire.DownloadListener;
import com.welvavex.android.wire.FileDownloader;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.Download;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Resource;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles resources downloads and DB operations needed during download
 */
class ResourceHandler {
    private final String LOG_TAG = "MMV_ResourceHandler";

    /**
     * One downloader serves all models. Each download is tagged with its resource id and grouped
     * by model id, which lets stopDownloadsForId stop a whole model at once.
     */
    private FileDownloader mDownloader;
    /**
     * Maps a resource id to its Download row. Entries are added in downloadResource and removed
     * only on failure; success and cancel leave them in place.
     */
    private Map<String, Download> mResDownloadMap = new HashMap<String, Download>();
    private DaoWrapper mDaoWrapper;
    /**
     * Maps a model warehouse id to the listener passed with the latest downloadResources call for
     * that model; a later call replaces it.
     */
    private Map<String, ResourceDownloadStatusListener> mStatusListeners;

    ResourceHandler() {
        mDaoWrapper = DaoWrapper.getInstance();
        mStatusListeners = new HashMap<String, ResourceDownloadStatusListener>();

        mDownloader = new FileDownloader(0);
        // Registering the callback here makes every download started by this handler report
        // through FileDownloaderListener.
        mDownloader.setListener(new FileDownloaderListener());
    }

    /**
    * Downloads all resources for a model
    *
    * @param resources the resources to download
    * @param model the model the resources belong to
    * @param statusListener notified about the download status of the resources
    */
    void downloadResources(List<Resource> resources, Model model, ResourceDownloadStatusListener statusListener) {
        // Null input returns silently, with no listener registered and nothing queued.
        if(resources == null || model == null) {
            return;
        }
        // The warehouse id, not the database id, is the key used for listeners and for the
        // download group.
        String modelId = model.getBaseEntity().getWarehouseid();
        mStatusListeners.put(modelId, statusListener);
        // Removes any stop entry recorded for this model id before new downloads are queued.
        mDownloader.removeStopDownloadEntry(modelId);

        String model_folderpath = model.getResource_folderpath();

        for(Resource resource : resources) {
            downloadResource(resource, modelId, model_folderpath);
        }
    }

    /**
    * Stop resource downloads for this modelId
    *
    * @param modelId stop downloads for this modelId
    */
    void stopDownloadsForId(String modelId) {
       // Uses the group tag, which is the last argument to downloadFile, so it covers every
       // resource queued under this model id.
       mDownloader.stopDownloadByGroup(modelId);
    }

    /**************************************************************************************
     * Private methods
     *************************************************************************************/

     /**
      * Downloads a single texture, thumbnail or skp resource of a model
      *
      * @param modelId the model the resource belongs to
      */
    private void downloadResource(Resource resource, String modelId, String folderpathinternalstorage) {
        if(resource == null || modelId == null || folderpathinternalstorage == null) {
            return;
        }
        // A resource already marked kSuccess is not fetched again, but its model's listener still
        // receives a kSuccess event for it.
        if(resource.getRes_status() == AppEnums.DownloadStatus.kSuccess.ordinal()) {
            Log.d(LOG_TAG, "Resource already downloaded so skipping " + resource.getRes_id());
            updateStatusListenersForModelId(modelId, resource.getRes_id(), AppEnums.DownloadStatus.kSuccess, null);
            return;
        }
        // New tracking row with attempts 1, zero bytes downloaded, the resource's file size and
        // both dates set to now. It is written to the DB before the resource type is checked.
        Download download = new Download(null, new Date(), 1, null, 0, null, resource.getRes_filesize(), null, new Date(), resource.getId());
        mDaoWrapper.addDownloadToDB(download);

        int resource_type = resource.getRes_type();
        if(resource_type == AppEnums.ResourceType.kTexture.ordinal() || resource_type == AppEnums.ResourceType.kThumbnail.ordinal()) {
            String resId = resource.getRes_id();
            // Textures and thumbnails are saved as PNG under res_name. For a resource named brick,
            // a texture goes to model_assets__/brick.png under the model folder and a thumbnail
            // goes to brick.png.
            String downloadFilePath = resource.getRes_name() + ".png";

            mResDownloadMap.put(resId, download);

            if(resource_type == AppEnums.ResourceType.kTexture.ordinal()) {
                // For textures fill the relative path
                downloadFilePath = "model_assets__/" + downloadFilePath;
            }
            else {
                Log.d(LOG_TAG, "Downloading thumbnail to path " + downloadFilePath);
            }

            File filePath = FileUtils.createFileRelativeToStorage(folderpathinternalstorage + "/" + downloadFilePath);
            // The resource id and model id given here come back in every FileDownloaderListener
            // callback. They are the only link back to the Download row and the listener.
            mDownloader.downloadFile(resource.getRes_url(), filePath, resource.getRes_filesize(), resId, modelId);

            // The stored path is relative to the model folder and does not include the folder
            // itself.
            resource.setRes_filepath(downloadFilePath);
            // The resource is saved as kInProgress right after queuing. A later success, failure
            // or cancel callback overwrites that status.
            resource.setRes_status((short)AppEnums.DownloadStatus.kInProgress.ordinal());
            mDaoWrapper.updateResourceToDB(resource);
        }
        else if(resource_type == AppEnums.ResourceType.kSkp.ordinal()) {

            String resId = resource.getRes_id();
            mResDownloadMap.put(resId, download);

            // The skp file is named after the model id rather than the resource name. For model
            // abc it is stored as abc.skp in the model folder.
            File filePath = FileUtils.createFileRelativeToStorage(folderpathinternalstorage + "/" + modelId + ".skp");
            mDownloader.downloadFile(resource.getRes_url(), filePath, resource.getRes_filesize(), resId, modelId);

            resource.setRes_filepath("");   // model.skp is always relative to folderpathinternalstorage
            resource.setRes_status((short)AppEnums.DownloadStatus.kInProgress.ordinal());
            mDaoWrapper.updateResourceToDB(resource);
        }
    }

    /**************************************************************************************
     * DB/Listener update methods
     *************************************************************************************/

    private void updateDBOnResourceDownloadProgress(int bytesdownloaded, String resId) {
        if(resId == null) {
            return;
        }
        // Each callback's byte count is added to the stored total, so the value is treated as an
        // increment. For example, 0 + 400 + 600 gives 1000.
        Download download = mResDownloadMap.get(resId);
        if(download != null) {
            download.setDl_bytes_downloaded(download.getDl_bytes_downloaded() + bytesdownloaded);
            mDaoWrapper.updateDownloadToDB(download);
        }
    }

    /**
     * Failure clears the file path, resets the row's bytes to 0 and marks the resource kFailed. It
     * also takes the bytes the row had counted off the model's downloaded_bytes: a model at 5000
     * whose failed resource had 1200 drops to 3800.
     */
    private void updateDBOnResourceDownloadFailed(String resId) {
        if(resId == null) {
            return;
        }
        Download download = mResDownloadMap.get(resId);
        if(download != null) {
            Resource resource = download.getResource();

            download.setDl_filepath(null);
            int downloadedbytes = download.getDl_bytes_downloaded();
            download.setDl_bytes_downloaded(0);
            mDaoWrapper.updateDownloadToDB(download);

            if(resource != null) {
                resource.setRes_status((short) AppEnums.DownloadStatus.kFailed.ordinal());
                mDaoWrapper.updateResourceToDB(resource);

                // The model is looked up through the resource's own modelId, not through the model
                // id passed to the callback.
                Model model = mDaoWrapper.getModel(resource.getModelId());
                if(model != null) {
                    model.setDownloaded_bytes(model.getDownloaded_bytes() - downloadedbytes);
                    mDaoWrapper.updateModel(model);
                }
            }
        }
        // The entry is removed even when no row was found, so later callbacks for this resource id
        // find nothing to update.
        mResDownloadMap.remove(resId);
    }

    /**
     * Success stamps the end date, sets the bytes to the resource's full size rather than the
     * summed progress, and marks the resource kSuccess. The map entry is kept.
     */
    private void updateDBOnResourceDownloadSuccess(String resId) {
        if(resId == null) {
            return;
        }
        Download download = mResDownloadMap.get(resId);
        if(download != null) {
            Resource resource = download.getResource();

            download.setDl_end_date(new java.util.Date());
            download.setDl_bytes_downloaded(resource.getRes_filesize());
            mDaoWrapper.updateDownloadToDB(download);


            resource.setRes_status((short)AppEnums.DownloadStatus.kSuccess.ordinal());
            mDaoWrapper.updateResourceToDB(resource);
        }
    }

    /**
     * Cancel resets the row's bytes to 0 and marks the resource kCancelled. Unlike failure, it
     * leaves the model's downloaded_bytes and the map entry unchanged.
     */
    private void updateDBOnResDownloadCancel(int downloadedbytes, String resId) {
        if(resId == null) {
            return;
        }
        Download download = mResDownloadMap.get(resId);
        if(download != null) {
            Resource resource = download.getResource();

            download.setDl_bytes_downloaded(0);
            mDaoWrapper.updateDownloadToDB(download);

            resource.setRes_status((short)AppEnums.DownloadStatus.kCancelled.ordinal());
            mDaoWrapper.updateResourceToDB(resource);
        }
    }

    /**************************************************************************************
     * Listener methods
     *************************************************************************************/

    private void updateStatusListenersForModelId(String modelId, String resourceId, AppEnums.DownloadStatus status, String message) {
        if(modelId == null || resourceId == null) {
            return;
        }
        // Requires a listener stored for modelId by downloadResources, since the lookup result is
        // called directly.
        mStatusListeners.get(modelId).onResourceDownloadStatus(modelId, resourceId, status, message);
    }

    private void updateDownloadedBytesForModelId(String modelId, String resourceId, int downloadedbytes) {
        if(modelId == null || resourceId == null) {
            return;
        }
        // Forwards the same per-callback byte count that updateDBOnResourceDownloadProgress adds
        // to the row.
        mStatusListeners.get(modelId).onResourceDownloadedBytes(modelId, resourceId, downloadedbytes);
    }

    private void updateDownloadCancelForModelId(String modelId, String resourceId, int downloadedbytes) {
        if(modelId == null || resourceId == null) {
            return;
        }
        mStatusListeners.get(modelId).onResourceDownloadCancel(modelId, resourceId, downloadedbytes);
    }

    /**************************************************************************************
     * Download call back
     *************************************************************************************/

    public class FileDownloaderListener implements DownloadListener
    {

        @Override
        public void onProgress(int downloadedbytes, int filesize, String modelId, String resId) {
            // Every callback updates the DB before notifying the model's listener, so the listener
            // sees the state already written.
            updateDBOnResourceDownloadProgress(downloadedbytes, resId);
            updateDownloadedBytesForModelId(modelId, resId, downloadedbytes);
        }

        @Override
        public void onDownloadSucess(String modelId, String resId) {
            // The callback name onDownloadSucess is kept as it stands because it overrides the
            // DownloadListener method of that name.
            updateDBOnResourceDownloadSuccess(resId);
            updateStatusListenersForModelId(modelId, resId, AppEnums.DownloadStatus.kSuccess, null);
        }

        @Override
        public void onDownloadFailed(String message, String modelId, String resId) {
            Log.d(LOG_TAG, "Res Download failureModelId " + modelId + "ResId " + resId);
            updateDBOnResourceDownloadFailed(resId);
            updateStatusListenersForModelId(modelId, resId, AppEnums.DownloadStatus.kFailed, message);
        }

        @Override
        public void onDownloadCancel(int downloadedbytes, String modelId, String resId) {
            updateDBOnResDownloadCancel(downloadedbytes, resId);
            updateDownloadCancelForModelId(modelId, resId, downloadedbytes);
        }
    }
}
