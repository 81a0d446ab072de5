package com.welvavex.buildings.sketchup.downloads;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Download;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Resource;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.warehouse.search.JSONParser;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.UrlBuilder;
import com.welvavex.buildings.sketchup.warehouse.search.VolleyQueue;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One instance per app.
 */
public class ModelDownloader implements ResourceDownloadStatusListener {
	
	private final String LOG_TAG = "MMV_ModelDownloader";
	private static ModelDownloader sModelDownloader;
	private final DaoWrapper mDaoWrapper;
	private final ResourceHandler mResHandler;
	private Handler mDownloadHandler ;
	private ArrayList<String> privateModels = new ArrayList<String>();
	
	 private Map<String, Integer>mTotalResMap = new HashMap<String,Integer>();
	    private Map<String, Integer>mDownloadedResMap = new HashMap<String,Integer>();
	    private Map<String, Integer>mDownloadStatusMap = new HashMap<String,Integer>();
	    private Map<String, String>mDownloadFailedMap = new HashMap<String,String>();
	    private Map<String, String>mDownloadCancelIDMap = new ConcurrentHashMap<String,String>();
	
	/**
	 * 
	 * @return instance of ModelDownloader. Clients can either keep using the instance or release it when done downloading all the models.
	 */
	public static ModelDownloader getInstance() {
		// The instance is created on the first call and reused until ReleaseInstance clears it.
		if(sModelDownloader == null) {
			sModelDownloader = new ModelDownloader();
		}
		return sModelDownloader;
	}
	
	/**
	 * Quitting the looper stops the download thread. Callers must get a new instance via
	 * getInstance afterwards, because this one has no handler left.
	 */
	public void ReleaseInstance() {
		Log.d(LOG_TAG,"Releasing the ModelDownloader instance");
		mDownloadHandler.getLooper().quit();
		mDownloadHandler = null;
		sModelDownloader = null;
		mDownloadCancelIDMap.clear();
	}
	
	/**
	 * Download the model.
	 * If the model entry is not present in db, then the entry is first added and then the download is initiated.
	 * @param modelData
	 */
	public void downloadModel(ModelData modelData) {
		if(modelData != null) {
			
			Model dbModel = mDaoWrapper.getModel(modelData.modelId);
			if(dbModel == null) {
				//Model entry not present in DB, so add it.
				List<Object> entityList = modelData.convertToModelEntity();
				// Index 0 holds the BaseEntity and index 1 the Model. Any other size leaves
				// dbModel null, and nothing is downloaded.
				if(entityList.size() == 2) {
					
					// The model object at index-1 in entityList is without Id. Need to get a fresh copy.
					BaseEntity baseEntity = (BaseEntity) entityList.get(0);
					Model model = (Model) entityList.get(1);
					mDaoWrapper.addModelToDB(baseEntity, model);
					createModelDirectories(model);
					dbModel = mDaoWrapper.getModel(modelData.modelId);
				}
			}
			
			//check if the model already exists
			if(dbModel != null) {
				//If model is downloaded fully quit else initiate fetching of resources
				if(dbModel.getStatus() == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
					mDaoWrapper.updateModel(dbModel); //called to udpate file size.
					// An already downloaded model still gets a finished broadcast, so listeners
					// treat the request as done.
					sendDownloadFinishedBroadCast(dbModel.getBaseEntity().getWarehouseid(),dbModel.getFilesize().toString());
					return;
				}
				
				downloadModel(dbModel);
			}
		}
	}
	
	/**
	 * Download the model.
	 * @param dbModel
	 */
	public void downloadModel(final Model dbModel) {
		
		if(dbModel != null) {
			final String modelId = dbModel.getBaseEntity().getWarehouseid();
			
			//If the model is private add it to private model list
			synchronized(privateModels) {
			if(dbModel.getBaseEntity().getIsprivate()  && !privateModels.contains(modelId) ) {
				Log.d(LOG_TAG, "Model added to private list"  + dbModel.getBaseEntity().getTitle());
				privateModels.add(modelId);
			}
			}
			
			// This is checked again because this overload is public and can be called with a Model
			// directly.
			if(isModelDownloaded(dbModel)) {
				Log.d(LOG_TAG, "Model is already downloaded so quitting download");
				removeModelFromPrivateList(dbModel);
				return;
			}
			
			updateDBOnModelDownloadStart(dbModel);
			
			//Since user has initiated download again, remove it from cancelled downloads
			mDownloadCancelIDMap.remove(dbModel.getBaseEntity().getWarehouseid());
			//check if resources to be downloaded are present
			if(allResourcesPresent(dbModel)) {
				Log.d(LOG_TAG, "Model resources are present, so proceeding to download");
				postDownloadToQueue(dbModel);
			}
			// fetch database of resources, then fetch associated resources and post download to the custom thead.
			else {
				Log.d(LOG_TAG, "Model resources are not present, so fetching them " + dbModel.getBaseId());
				UrlBuilder urlBuilder = new UrlBuilder();
				String resourceURL = urlBuilder.searchModel(modelId).build();
				
				//fetch the resources of the model
				JsonObjectRequest jsObjRequest = new JsonObjectRequest(resourceURL, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(LOG_TAG,"Recieved JSON resp for resources");
						Map<String, Object>objectMap = JSONParser.parseResourceJSON(dbModel, response);
						processResourcesAndPostDownloadToQueue(dbModel, objectMap);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.d(LOG_TAG,"Error while fetching resources URL " + volleyError.getMessage());
						// A 403 is reported as "FileNotFound" and a 404 as "ServerError". Other
						// HTTP codes send no broadcast, but the model is still reset below. An
						// error with no response at all is a connection error.
						if(volleyError != null && volleyError.networkResponse != null) {
							if(volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
								sendDownloadFailedBroadCast(dbModel.getBaseEntity().getWarehouseid(), "FileNotFound",dbModel.getFilesize().toString());
							} else if(volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
								sendDownloadFailedBroadCast(dbModel.getBaseEntity().getWarehouseid(), "ServerError",dbModel.getFilesize().toString());
							} else {
								Log.d(LOG_TAG,"Skipping download failed braodcast for " + volleyError.networkResponse.statusCode);
							}
						} else {
							sendConnectionErrorBroadCast(modelId);
						}
						// Every failure path takes the model off the private list and sets it back
						// to NotDownloaded.
						removeModelFromPrivateList(dbModel);
						dbModel.setStatus(AppEnums.ModelStatus.NotDownloaded.ordinal());
						mDaoWrapper.updateModel(dbModel);
					} 
				}) {
					@Override
					public Map<String, String> getHeaders() {
						Map<String, String> parms = new HashMap<String, String>();
						// The request carries the warehouse cookie from UserInfoManager.
						parms.put("Cookie", UserInfoManager.getInstance().getWarehouseCookie());
						return parms;
					}
				};
				VolleyQueue.getQueue().add(jsObjRequest);
			}
		}
	}
	
	/**
	 * @return true if any one of the private model is in progress.
	 */
	public boolean isPrivateModelDownloadInProgress() {
		Log.d(LOG_TAG,"Private model list size" + privateModels.size());
		// This is true while any private model is between the start of its download and its
		// finish, failure or stop.
		synchronized(privateModels) {
			return privateModels.size() != 0;
		}
	}
	
	/**
	 * Stop the download for model
	 * @param dbModel : model to be stopped
	 */
	public void stopDownload(Model dbModel) {
		// Fully downloaded models are left alone. The id goes into the cancel map so that a start
		// already posted to the download thread quits.
		if(dbModel != null && dbModel.getStatus() != AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
			synchronized(mDownloadCancelIDMap) {
			//stop resource downloads from resourcehandler
			String warehouseId = dbModel.getBaseEntity().getWarehouseid();
			Log.d(LOG_TAG,"Cancelling model download for " + warehouseId);
			mResHandler.stopDownloadsForId(warehouseId);
			dbModel.setStatus(AppEnums.ModelStatus.NotDownloaded.ordinal());
			
			mDaoWrapper.updateModel(dbModel);
			removeModelFromPrivateList(dbModel);
			mDownloadCancelIDMap.put(warehouseId, warehouseId);
			}
		}
	}
	
	public void stopAllDownloads() {
		// Models with an entry here have started and not yet had all resources succeed.
		// stopDownload does not change this map itself.
		for(String warehouseId : mDownloadedResMap.keySet()) {
			//fire the cancel request for all in progress models
			Model dbModel = mDaoWrapper.getModel(warehouseId);
			if(dbModel != null) {
				stopDownload(dbModel);
			}
		}
	}
	
	/**
	 * 
	 * @param objectMap : map containing the resources and related data.
	 * @param dbModel : db model
	 * @return true if the SKP resource is found, false otherwise.
	 * @throws SQLException
	 */
	private boolean updateDBWithModelResourcesForModel(Map<String, Object> objectMap, Model dbModel) throws SQLException {
		if(dbModel == null || objectMap == null) {
			return false;
		}
		
		boolean skpPresent = false;
		Resource skpRes = (Resource)objectMap.get("SKP_RESOURCE"); // skpResource will be null when not present
		int downloadFileSize = 0;
		
		if(skpRes != null) {
			skpPresent = true;
			dbModel.setSkp_version(Integer.parseInt((String)objectMap.get("SKP_RESOURCE_VERSION")));
			mDaoWrapper.addResourceToDB(skpRes,dbModel);
			downloadFileSize += skpRes.getRes_filesize(); 
		}
		
		setStatsToModel(dbModel);
		// The model file size is the SKP size only. It is 0 when no SKP resource was parsed.
		dbModel.setFilesize(downloadFileSize);
		mDaoWrapper.updateModel(dbModel);
		
		// A zero or negative SKP file size counts as no SKP, even when the resource object exists.
		if(downloadFileSize <= 0) {
			skpPresent = false;
		}
		
		return skpPresent;
	}
	
	private void checkAndCreateModelRootDirs(String dbModelPath) {
		
		FileUtils.createFolderRelativeToStorage(dbModelPath);
		FileUtils.createFolderRelativeToStorage(dbModelPath + "/model_assets__");
	}
	
	private void postDownloadToQueue(final Model dbModel) {
		// All starts go through one HandlerThread, so they run one at a time in the order posted.
		mDownloadHandler.post(new Runnable() {
			@Override
			public void run() {
				startDownload(dbModel);
			}
		});
	}
	
	private void processResourcesAndPostDownloadToQueue(final Model dbModel,final Map<String, Object>objectMap) {
		if(mDownloadHandler == null) {
			Log.d(LOG_TAG,"Download handler released, so skipping resources processing");
			return;
		}
		mDownloadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				boolean isSkpPresent = false;
				
				try {
					//Check if resources exists and delete any existing resources
					mDaoWrapper.deleteAllResourcesOfModel(dbModel);
					isSkpPresent = updateDBWithModelResourcesForModel(objectMap,dbModel);
					if(isSkpPresent) {
						Log.d(LOG_TAG,"Model resources fetching done, so starting download");
						startDownload(dbModel);
					} else {
						dbModel.setStatus(AppEnums.ModelStatus.NotDownloaded.ordinal());
						mDaoWrapper.updateModel(dbModel);
						removeModelFromPrivateList(dbModel);
						sendSKPNotPresentBroadCast(dbModel.getBaseEntity().getWarehouseid());
					}
					
				} catch (SQLException e) {
					removeModelFromPrivateList(dbModel);
					Log.d(LOG_TAG,"SQLException caught so stoping this model download");
					sendDownloadFailedBroadCast(dbModel.getBaseEntity().getWarehouseid(), "SQLException",dbModel.getFilesize().toString());
				}
			}
		});
	}
	/**
	 *
	 * @param dbModel    model object to be downloaded.
	 * Creates the model folder structure if needed, quits if the download was cancelled, resets the
	 * download tracking counters for the model and posts its resources to ResourceHandler.
	 * Runs on the download thread.
	 */
	private void startDownload(Model dbModel) {
		
		List<Resource> resList = dbModel.getResources();
		if(resList != null) {
			// Models whose folder path was never set get their folders created and the path stored
			// before the resources are posted.
			if(dbModel.getResource_folderpath() == null) {
				createModelDirectories(dbModel);
			}
			
			final String warehouseId = dbModel.getBaseEntity().getWarehouseid();

			// A stop request recorded by stopDownload makes a start already queued on the download
			// thread quit. The entry is consumed here, so it only cancels one start.
			synchronized(mDownloadCancelIDMap) {
			if(null != mDownloadCancelIDMap.get(warehouseId) ) {
				Log.d(LOG_TAG, "Download cancel called at model downloader for " + warehouseId + ". So quitting the download");
				mDownloadCancelIDMap.remove(warehouseId);
				return;
			}
			Log.d(LOG_TAG, "No of resources to downlaod " + resList.size() + " for model : " +dbModel.getId());
			// This makes sure the folders exist even when the path was already stored in the
			// database.
			checkAndCreateModelRootDirs(dbModel.getResource_folderpath());

            // These counters are reset on every start. Total is the resource count, and both the
            // success count and the callback count begin at 0.
            mTotalResMap.put(warehouseId, resList.size());
            mDownloadedResMap.put(warehouseId, 0);
            mDownloadStatusMap.put(warehouseId, 0);

         
			sendDownloadStartedBroadCast(warehouseId);
            mResHandler.downloadResources(resList, dbModel, this);
			}
		}
	}
	
	
	/**
	 * create model directories of the format(/SketchUp_Viewer/models/M:xyz/model_assets__) and update the Model
	 * object in the database with this path. The creation of the model folder and asset directories should be
	 * updated to the Model object before starting downloading the resources.
	 * @param dbModel
	 */
	private void createModelDirectories(Model dbModel)  {
		// The path has the form "/SketchUp_Viewer/models/" + warehouse id, relative to storage,
		// with a "model_assets__" subfolder.
		String resourcePath = "/SketchUp_Viewer/models/" + dbModel.getBaseEntity().getWarehouseid();
		FileUtils.createFolderRelativeToStorage(resourcePath);
		FileUtils.createFolderRelativeToStorage(resourcePath + "/model_assets__");
		dbModel.setResource_folderpath(resourcePath);
		mDaoWrapper.updateModel(dbModel);
	}
	
	private ModelDownloader() {
		// downloads run one after another on this thread
		HandlerThread thread = new HandlerThread("DownloadThread");
		thread.start();
		
		mDownloadHandler = new Handler(thread.getLooper());
		mDaoWrapper = DaoWrapper.getInstance();
		mResHandler = new ResourceHandler();
	}
	
	/**
	 * Check if resources for the model exists
	 * @param dbModel
	 * @return : true if the resources are present, false otherwise
	 */
	private boolean allResourcesPresent(Model dbModel) {
		List<Resource> resourceList = dbModel.getResources();
		return resourceList != null && resourceList.size() > 0;
	}
	
	private boolean isModelDownloaded(Model model) {
		return model.getStatus() == AppEnums.ModelStatus.FullyDownloaded.ordinal();
	}
	
	/**
	 * Callback function for recieving download status from resources handler
	 */
	@Override
	public void onResourceDownloadedBytes(String modelId, String resId, int downloadedBytes) {
		
		if(modelId == null || resId == null) {
			return;
		}
		
		//Fetch the model and update the downloaded bytes.
		Model model = mDaoWrapper.getModel(modelId);
		if(model != null) {
			int currDownloadedBytes = model.getDownloaded_bytes();
			int totalDownloadSize = model.getFilesize();
			int updatedDownloadBytes = currDownloadedBytes + downloadedBytes;
			
			model.setDownloaded_bytes(updatedDownloadBytes);
			mDaoWrapper.updateModel(model);
			
			// The progress is a fraction of the model file size. For example, 500 of 2000 bytes
			// gives 0.25.
			sendDownloadProgressBroadCast(updatedDownloadBytes/(float)totalDownloadSize,modelId);
		}
	}
	
	@Override
	public void onResourceDownloadStatus(String warehouseId, String strResourceId, AppEnums.DownloadStatus snStatus, String errorString) {
		
		if(warehouseId == null || strResourceId == null) {
			return;
		}
		if(mDownloadedResMap == null || mTotalResMap == null || mDownloadFailedMap == null || mDownloadStatusMap == null) {
			Log.d(LOG_TAG,"Maps null in onResourceDownloadStatus callback");
			return;
		}
		//Fetch the model
		Model model = null;
		
		int currDownloadCount = mDownloadStatusMap.get(warehouseId);
		boolean lastUpdate = false;
        // Callbacks are counted per model. With 3 resources, the first two callbacks raise the
        // count to 1 and 2, and the third sees 2 == 3 - 1, so it becomes the last update. On that
        // last callback the count is not raised.
        if (currDownloadCount == (mTotalResMap.get(warehouseId) - 1)) {
        	lastUpdate = true;
        } else {
        	mDownloadStatusMap.put(warehouseId, ++currDownloadCount);
        }
        
        switch (snStatus) {
        case kSuccess:
        	//check if all resource downloads for this model is over
        	Log.d(LOG_TAG,"RESOURCE DOWNLOAD SUCCESS CALLED");

            // Only successes raise this count, so the finished broadcast goes out only when every
            // resource of the model succeeded. Failures are recorded and reported once, on the
            // last callback.
            int currDownloaded = mDownloadedResMap.get(warehouseId) + 1;
            if (currDownloaded == mTotalResMap.get(warehouseId)) {
                Log.d(LOG_TAG, "All resources downloaded " + warehouseId);
                mDownloadedResMap.remove(warehouseId);
                mTotalResMap.remove(warehouseId);
                
                // All resources downloaded, update the db.
                model = mDaoWrapper.getModel(warehouseId);
                // If stopDownload ran meanwhile, the status is NotDownloaded and the model is not
                // marked finished. A model with no SKP version (0) is never marked finished
                // either.
                if(model.getSkp_version() == 0 || model.getStatus() != AppEnums.ModelStatus.InProgress.ordinal()) {
                	//Dont update the model if skp is not present or model status is not in progress
                	break;
                }
                //udpate the downloadFinishedDate in DB
                updateDBOnModelDownloadSuccess(model);
                removeModelFromPrivateList(model);
                sendDownloadFinishedBroadCast(warehouseId,model.getFilesize().toString());
            } else {
                mDownloadedResMap.put(warehouseId, currDownloaded);
            }
            break;
        case kFailed:
            Log.d(LOG_TAG, "Updating download failed error map : " + errorString);
            mDownloadFailedMap.put(warehouseId, errorString);
            break;
        default:
            break;
        } 
	
		// After the last callback, one failure broadcast carries the last recorded error, if any.
		// All tracking for the model is then dropped, so a later start begins from fresh counters.
		if (lastUpdate) {
			String failMsg = mDownloadFailedMap.get(warehouseId);
            if (failMsg != null) {
                model = mDaoWrapper.getModel(warehouseId);
                updateDBOnModelDownloadFailure(model);
                removeModelFromPrivateList(model);
                sendDownloadFailedBroadCast(warehouseId,failMsg,model.getFilesize().toString());
            }
            else {
            	Log.d(LOG_TAG, "No error msg available for this model so skipping");
            }
            mDownloadFailedMap.remove(warehouseId);
            mDownloadStatusMap.remove(warehouseId);
            mTotalResMap.remove(warehouseId);
            mDownloadedResMap.remove(warehouseId);
		}
	}
	
	private void removeModelFromPrivateList(Model model) {
		
		Log.d(LOG_TAG, "Removed Models called ");
		if(model != null) {
			String modelId = model.getBaseEntity().getWarehouseid();
			synchronized(privateModels) {
			if(privateModels.contains(modelId)) { 
				privateModels.remove(modelId);
				Log.d(LOG_TAG, "Removed Model " + model.getBaseEntity().getTitle());
			}
			}
		}
	}
	
	@Override
	public synchronized void onResourceDownloadCancel(String warehouseId, String resId, int bytes) {
		
		if(warehouseId == null || resId == null) {
			return;
		}
		
		//Update the model with the downloadedFileSize
		Log.d(LOG_TAG,"Updating download cancel to model db "+ warehouseId );
		Model model = mDaoWrapper.getModel(warehouseId);
		int currDLBytes = model.getDownloaded_bytes();
		// The bytes of the cancelled resource are taken back off the model total. This method is
		// synchronized, unlike the other callbacks.
		int updateDLBytes = currDLBytes - bytes;
		
		model.setDownloaded_bytes(updateDLBytes);
		mDaoWrapper.updateModel(model);
		Log.d(LOG_TAG,"Updating download cancel to model db "+ updateDLBytes );
	}
	
	private void updateDBOnModelDownloadStart(Model dbModel) {
		
		if(dbModel != null) {
			// Statistics and user links are set only when starting from NotDownloaded. Restarting
			// from another status only sets InProgress.
			if(dbModel.getStatus().intValue() == AppEnums.ModelStatus.NotDownloaded.ordinal()) {
				setStatsToModel(dbModel);
				checkAndAddUserToModel(dbModel);
			}
			//set Status to InProgress
			dbModel.setStatus(AppEnums.ModelStatus.InProgress.ordinal());
			mDaoWrapper.updateModel(dbModel);
		}
	}
	
	private void setStatsToModel(Model model) {
		
		if(model != null) {
			Statistics dbStats = mDaoWrapper.getStatsByBaseId(model.getBaseEntity().getId());
			
			if(dbStats == null) {
				dbStats = new Statistics(null, Utils.getTodaysDate(), null,0,null,Utils.getTodaysDate(), model.getBaseEntity().getId());
				mDaoWrapper.addStatsToDB(dbStats);
			} else {
				//statistics record is present, so only refresh the initiated date
				dbStats.setDownload_initiated_date(Utils.getTodaysDate());
				mDaoWrapper.updateStatisticsToDB(dbStats);
			}
		}
	}
	
	private void checkAndAddUserToModel(Model model) {
		BaseEntity baseEntity = model.getBaseEntity();
		String userName = UserInfoManager.getInstance().getWarehouseId();
		//If user is logged in, then add the model to user table too
		if(userName != null && !baseEntity.getIsprivate()) {
			mDaoWrapper.addModelToUserBase(baseEntity, "0", false);
			mDaoWrapper.addModelToUserBase(baseEntity, userName, false);
			Log.d(LOG_TAG,"Added user to model "+ baseEntity.getWarehouseid());
		}
	}
	
	private void updateDBOnModelDownloadSuccess(Model dbModel) {
		
		if(dbModel != null) {
			//set model status to fully downloaded
			dbModel.setStatus(AppEnums.ModelStatus.FullyDownloaded.ordinal());
			mDaoWrapper.updateModel(dbModel);	
			
			//Udpate the downloadFinishedDate
			Statistics dbStats = mDaoWrapper.getStatsByBaseId(dbModel.getBaseEntity().getId());
			if(dbStats != null) {
				dbStats.setDownload_finished_date(Utils.getTodaysDate());
				mDaoWrapper.updateStatisticsToDB(dbStats);
			}
			
			BaseEntity baseEntity = dbModel.getBaseEntity();
			String userName = UserInfoManager.getInstance().getWarehouseId();
			//If user is logged in, then add the model to user table too
			if(userName != null && baseEntity.getIsprivate()) {
				mDaoWrapper.addModelToUserBase(baseEntity, "0", false);
				mDaoWrapper.addModelToUserBase(baseEntity, userName, false);
			}
		}
	}
	
	private void updateDBOnModelDownloadFailure(Model dbModel) {
		if(dbModel != null) {
			//set model status to not downloaded
			dbModel.setStatus(AppEnums.ModelStatus.NotDownloaded.ordinal());
			mDaoWrapper.updateModel(dbModel);
		}
	}
	
	/**
	 * Recomputes the downloaded bytes of the model, leaving out the bytes of resources whose
	 * download is still in progress.
	 * @param warehouseId
	 * @return the recomputed downloaded bytes, never negative
	 */
	public int recheckDownloadSize(String warehouseId) {
	
		if(warehouseId == null) {
			return 0;
		}
		
		int updatedDownloadedBytes = 0;
		Model dbModel = mDaoWrapper.getModel(warehouseId);
		if(dbModel != null) {
			int currDownloadedBytes = dbModel.getDownloaded_bytes();
			Log.d(LOG_TAG,"Resetting curr downloaded bytes " + currDownloadedBytes);
			List<Resource> resList = dbModel.getResources();
			for(Resource res : resList) {
				// Only resources still in progress with a Download record are subtracted. Finished
				// resources keep their bytes.
				if(res.getRes_status() == AppEnums.DownloadStatus.kInProgress.ordinal()) {
					Download dl = mDaoWrapper.getDownloadByResId(res.getId());
					if(dl != null) {
						currDownloadedBytes -= dl.getDl_bytes_downloaded();
					}
				}
			}

			Log.d(LOG_TAG,"Resetting bytesdownload to " + currDownloadedBytes + "for model " + warehouseId);
			// In-progress bytes can exceed the stored total, so the result is clamped. For
			// example, 1000 - 1200 gives 0, not -200.
			updatedDownloadedBytes = currDownloadedBytes >=0 ? currDownloadedBytes :0;
		}
		
		return updatedDownloadedBytes;
	}
	
	//Below are for communication with app
	private void sendDownloadStartedBroadCast(String modelId) {
		 Bundle data = new Bundle();
    	 data.putInt("DWLD_MSG_TYPE", 700);
    	 data.putString("DWLD_MODELID",modelId);
    	 sendBroadCast(data);
	}
	
	private void sendDownloadProgressBroadCast(float percentComp,String modelId) {
		
		 Bundle data = new Bundle();
    	 data.putInt("DWLD_MSG_TYPE", 702);
    	 data.putString("DWLD_MODELID",modelId);
    	 data.putFloat("DWLD_PROG",percentComp);
    	 sendBroadCast(data);
	}
	
	private void sendDownloadFinishedBroadCast(String modelId, String fileSize) {
		
		Log.d(LOG_TAG, "DOWNLOAD FINISHED BROADCAST SENT");
		 Bundle data = new Bundle();
    	 data.putInt("DWLD_MSG_TYPE", 701);
    	 data.putString("DWLD_MODELID",modelId);
    	 data.putString("DWLD_FILE_SIZE", fileSize);
    	 sendBroadCast(data);
	}
	
	private void sendSKPNotPresentBroadCast(String modelId) {
	
		Bundle data = new Bundle();
		data.putInt("DWLD_MSG_TYPE", 703);
		data.putString("DWLD_MODELID",modelId);
		sendBroadCast(data);
	}
	
	private void sendDownloadFailedBroadCast(String modelId, String errorString, String fileSize) {
		 //send the downloadFailed broadcast
		Bundle data = new Bundle();
    	data.putInt("DWLD_MSG_TYPE", 704);
		data.putString("DWLD_MODELID",modelId);
		data.putString("DWLD_FAIL_ERROR", errorString);
		data.putString("DWLD_FILE_SIZE", fileSize);
		sendBroadCast(data);
	}
	
	private void sendConnectionErrorBroadCast(String modelId) {
		Bundle data = new Bundle();
		data.putInt("DWLD_MSG_TYPE", 705);
		data.putString("DWLD_MODELID",modelId);
		sendBroadCast(data);
	}
	
	/**
	 * Every message goes out as a local broadcast with action MMV_DOWNLOADS_BROADCAST.
	 * DWLD_MSG_TYPE tells them apart: 700 started, 701 finished, 702 progress, 703 SKP missing,
	 * 704 failed, 705 connection error.
	 */
	private void sendBroadCast(Bundle data) {
		Intent responseIntent = new Intent();
		responseIntent.setAction("MMV_DOWNLOADS_BROADCAST");
		responseIntent.putExtras(data);
		LocalBroadcastManager.getInstance(MMVApplication.getInstance()).sendBroadcast(responseIntent);
	}
}
