/*
 * A single shared instance that brings the local database in line with the warehouse.
 * checkForModelsUpdate starts a background thread. That thread first syncs the signed-in user's
 * models and collections (fetch the server list, add or refresh each entry, then delete local
 * leftovers). It then checks the default user's downloaded public models one request at a time.
 * Progress reaches the registered listener through uiHandler, so a listener must be registered
 * before checkForModelsUpdate runs. The thread state, the working entity list and the volatile
 * connection-error flag are shared between the worker and callers. updateModel separately
 * refreshes one model and re-downloads it when its SKP resource changed.
 */
package com.welvavex.buildings.sketchup.updatemanager;

import android.os.Handler;
import android.util.Log;

import com.welvavex.android.utils.Connectivity;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.HTTPClient;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DBEntityType;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.downloads.ModelDownloader;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Resource;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.warehouse.search.JSONParser;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.UrlBuilder;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This UpdateManager class handles all the update processes for our application.
 */
public class UpdateManager {
  private final String LOG_TAG = "MMV_UpdateManager";
  private static UpdateManager updateManager;
  private DaoWrapper daoWrapper = null;
  private UserInfoManager userInfoManager = null;
  private HTTPClient client = null;
  private final JSONParser jsonParser;
  private final ModelDownloader downloader;
  /**
   * The user's local entities, loaded when a sync starts. Each entity matched on the server is
   * removed, so whatever remains is what deleteModelsNotinSever considers.
   */
  private List<BaseEntity> myEnitites;
  private Thread updateThread;
  private UIUpdateManagerListener listener;
  /**
   * The no-argument Handler binds to the looper of the thread that first calls getInstance. All
   * listener callbacks run there.
   */
  private final Handler uiHandler;
  /**
   * Written by the worker thread and read by other threads through getConnectionCheck, hence
   * volatile.
   */
  private volatile boolean isConnectionError = false;

  private UpdateManager() {
    daoWrapper = DaoWrapper.getInstance();
    userInfoManager = UserInfoManager.getInstance();
    client = new HTTPClient();
    jsonParser = new JSONParser();
    downloader = ModelDownloader.getInstance();
    uiHandler = new Handler();
  }

  public static synchronized UpdateManager getInstance() {
    if (updateManager == null) {
      updateManager = new UpdateManager();
    }
    return updateManager;
  }

  public void registerUpdateListener(UIUpdateManagerListener listener) {
    this.listener = listener;
  }

  public void cancelUpdateAsyncTask() {
    // Interrupting only sets the flag. The loops check updateThread.isInterrupted for each entity
    // and skip the remaining work, but the thread still runs to its end and posts
    // onUpdateFinished.
    if (updateThread != null)
      updateThread.interrupt();
  }

  public void setConnectionCheck(boolean value) {
    isConnectionError = value;
  }

  public boolean getConnectionCheck() {
    return isConnectionError;
  }

  public boolean getUpdateTaskStatus() {
    if (updateThread != null) {
      return updateThread.isAlive();
    }
    return false;
  }

  /**
   * This method checks for the update of models for the logged in user and also check for updates to
   * server sync
   */
  public void updateCheckforModelsandServerSync(final User user) {
    // The application-wide flag prevents overlapping checks. The worker clears it when it
    // finishes. When offline, nothing starts and the listener hears nothing.
    if (!MMVApplication.getInstance().isUpdateCheckInProgress() && Connectivity.isConnected()) {
      MMVApplication.getInstance().setUpdatecheckInProgress(true);
      checkForModelsUpdate(user);
    }
  }

  /**
   * Checks the warehouse for updates to the models and collections of the given user.
   */
  private void checkUserModelUpdates(User user) {
    if (user != null) {
      myEnitites = daoWrapper.getMyBaseEntities(user, DBEntityType.kBoth);
      UrlBuilder urlBuilder = new UrlBuilder();
      // This first query asks for zero results only to learn the total. The same builder is then
      // rebuilt with that count. For example, a total of 37 leads to a second request for 37
      // items.
      String url = urlBuilder.searchModelAndCollection().filterByUser(user.getWarehouseuserid())
          .showBinaryMetadata(false).returnCount(0)
          .sort(UrlBuilder.SortBy.title, true).build();
      try {
        String response = client.downloadUrl(url, userInfoManager.getWarehouseCookie());
        if (response == null) {
          // A null response is treated as a connection failure. No local entity is added or
          // deleted in that case.
          isConnectionError = true;
          Log.d(LOG_TAG, "HTTP Response(" + client.responseCode + ") " + client.errorMsg);
          return;
        }
        JSONObject categoryParser = new JSONObject(response);
        int count = categoryParser.getInt("total");
        if (count > 0) {
          url = urlBuilder.returnCount(count).build();
          response = client.downloadUrl(url, userInfoManager.getWarehouseCookie());
          if (response != null) {
            //parse json response for models
            jsonParser.convertToJSONObject(response);
            ArrayList<ModelData> modelList = (ArrayList<ModelData>) jsonParser.parseJSON();
            if (modelList != null) {
              Log.d(LOG_TAG, "Update started");
              for (ModelData modeldata : modelList) {
                if (!updateThread.isInterrupted()) {
                  updateDbFromWarehouse(user, modeldata);
                } else {
                  Log.d(LOG_TAG, "Update Thread interrupted");
                }
              }
              Log.d(LOG_TAG, "Update finished for all models");
              // Entities still left in myEnitites were not in the server list.
              deleteModelsNotinSever();
              Log.d(LOG_TAG, "Update finished for signed models");
            }
          } else {
            isConnectionError = true;
            Log.d(LOG_TAG, "HTTP Response(" + client.responseCode + ") " + client.errorMsg);
          }
        } else {
          // With a server total of 0, every local entity of the user is a deletion candidate.
          deleteModelsNotinSever();
        }
      } catch (Exception e) {
        Log.d(LOG_TAG, "Exception caught in checkForSignedUserModelUpdates " + e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * Updates the DB for entity fetched from server.
   */
  private void updateDbFromWarehouse(User user, ModelData modeldata) {
    BaseEntity entity = getBaseEntityWithModelId(modeldata.modelId);
    if (entity == null) {
      Log.d(LOG_TAG, "Model not present" + modeldata.modelTitle);
      entity = addModelDataToDb(user, modeldata);
    } else {
      // Only a missing or empty local thumbnail path is filled from the server data.
      if (entity.getThumbnailpath() == null || entity.getThumbnailpath().equals("")) {
        entity.setThumbnailpath(modeldata.thumbNailType);
        daoWrapper.updateBaseEntity(entity);
      }
    }
    // Collections have no model, so only models go through isEntityUpdate here.
    if (entity != null && entity.getModel() != null) {
      if (isEntityUpdate(entity, modeldata)) {
        notifyUIonUpdate(entity.getWarehouseid());
      }
    }
    // This keeps the matched entity out of the deletion pass. A newly added entity was never in
    // the list, so removing it changes nothing.
    myEnitites.remove(entity);
  }

  private void deleteModelsNotinSever() {
    Log.d(LOG_TAG, "DELETE CALLED IN UPDATEMANGER");
    if (myEnitites != null) {
      for (BaseEntity entity : myEnitites) {
        if (!updateThread.isInterrupted()) {
          // The && binds tighter than ||, so the test reads: collection, or a model that is not
          // fully downloaded. Local collections are always removed, but fully downloaded models
          // are kept.
          if ((entity.getCollection() != null) || (entity.getModel() != null) &&
              (entity.getModel().getStatus().intValue() !=
                  AppEnums.ModelStatus.FullyDownloaded.ordinal())) {
            daoWrapper.deleteBaseEntityFromDB(entity);
          }
        }
      }
    }
  }

  /**
   * This method checks for the update for the check for models in the user library.
   *
   * @param user user for which the models need to be updated.
   */
  public void checkForModelsUpdate(final User user) {
    // This call runs synchronously on the caller's thread, before the worker starts.
    listener.onUpdateStarted();
    // Start lengthy operation in a background thread
    updateThread = new Thread(new Runnable() {
      @Override
      public void run() {
        Log.d(LOG_TAG, "Update check started");
        checkUserModelUpdates(user);
        // The default user has warehouse id "0". Only its fully downloaded, non-private models of
        // server type kLocal are checked, each with its own request.
        User defaultUser = daoWrapper.getUserFromWarehouseId("0");
        List<BaseEntity> entities = daoWrapper.getDefaultUserBaseEntities(defaultUser, DBEntityType.kBoth);
        if (entities != null) {
          for (BaseEntity entity : entities) {
            if (!updateThread.isInterrupted()) {
              if (entity != null && entity.getCollection() == null) {
                Model model = entity.getModel();
                if (model != null &&
                    model.getStatus().intValue() == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
                  BaseEntity baseEntity = model.getBaseEntity();
                  if (baseEntity != null) {
                    if ((!baseEntity.getIsprivate()) && baseEntity.getServertype().intValue() == AppEnums.CloudType.kLocal.ordinal()) {
                      boolean isUpdateAvailable = checkForModelUpdate(model);
                      if (isUpdateAvailable) {
                        String warehouseId = model.getBaseEntity().getWarehouseid();
                        notifyUIonUpdate(warehouseId);
                        // Finding an update means a response arrived, so an error flagged earlier
                        // in this run is cleared.
                        if (isConnectionError) {
                          isConnectionError = false;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        // The time is recorded and the progress flag cleared before the finish callback is posted,
        // so the listener can start a new check.
        Utils.setLastUpdateCheckTime(new Date(System.currentTimeMillis()));
        MMVApplication.getInstance().setUpdatecheckInProgress(false);
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            listener.onUpdateFinished();
          }
        });
      }
    });
    updateThread.start();
  }

  private void notifyUIonUpdate(final String warehouseId) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onUpdateFinishedForModel(warehouseId);
      }
    });
  }

  /**
   * This method checks for the update for the given model.
   *
   * @param model model for which the data needs to be updated.
   */
  public boolean checkForModelUpdate(Model model) {
    // Returns false for a null model, a null response (which also sets the error flag) or
    // unparsable JSON.
    if (model != null) {
      UrlBuilder urlBuilder = new UrlBuilder();
      String url = urlBuilder.searchModel(model.getBaseEntity().getWarehouseid()).build();
      try {
        String response = client.downloadUrl(url, userInfoManager.getWarehouseCookie());
        if (response != null) {
          JSONObject mainObject = new JSONObject(response);
          ModelData modeldata = JSONParser.parseJsonforModelData(mainObject);
          return isEntityUpdate(model.getBaseEntity(), modeldata);
        } else {
          isConnectionError = true;
          Log.d(LOG_TAG, "HTTP Response(" + client.responseCode + ") " + client.errorMsg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  private boolean isEntityUpdate(BaseEntity entity, ModelData modelData) {
    // No update is reported when the server gives no data or date. None is reported either when
    // the dates match, the file size is non-zero and skj_version is 0. For example, matching dates
    // with skj_version 1 still count as an update.
    if (modelData == null || modelData.modelUpdateDate == null ||
        (modelData.modelUpdateDate.compareTo(entity.getUpdatedate()) == 0
            && entity.getModel().getFilesize().intValue() != 0
            && entity.getModel().getSkj_version().intValue() == 0)) {
      return false;
    }
    // A non-zero model id marks a model, and zero marks a collection.
    if (entity.getModelId() != 0) {
      Log.d(LOG_TAG, "Updating model" + entity.getTitle() + entity.getIsprivate());
      Model model = entity.getModel();
      entity.setIsprivate(modelData.isPrivate);
      if (model.getStatus().intValue() == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
        // A downloaded model whose date equals the server's deviceDefaultDate is only refreshed in
        // place. Otherwise it is flagged as having an update available, which updateModel acts on
        // later.
        if (entity.getUpdatedate().compareTo(modelData.deviceDefaultDate) == 0
            && entity.getModel().getSkj_version().intValue() == 0) {
          Utils.updateBaseInDb(entity, modelData);
        } else {
          entity.setIsupdateavailable(true);
          entity.setUpdatedate(modelData.modelUpdateDate);
          daoWrapper.updateBaseEntity(entity);
        }
      } else {
        Utils.updateModelInDB(modelData, entity);
      }
    } else {
      Utils.updateCollectionInDB(modelData, entity);
      Log.d(LOG_TAG, "Updating collection" + entity.getTitle());
    }
    return true;
  }

  /**
   * Drops the resource rows, resets the download progress and deletes the model's folder under the
   * external files directory, keyed by its warehouse id.
   */
  private void deleteResources(Model model) {
    daoWrapper.deleteAllResourcesOfModel(model);
    model.setDownloaded_bytes(0);
    model.setResource_folderpath(null);
    daoWrapper.updateModel(model);
    String modelfolderPath = FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer/models";
    FileUtils.deleteDirectory(modelfolderPath + "/" + model.getBaseEntity().getWarehouseid());
  }

  /**
   * This method updates the model with the for given model.
   *
   * @param model model for which the data needs to be updated.
   */
  public Model updateModel(Model model) {
    // Returns the model after refreshing its metadata. It returns null for a null model, a failed
    // request or bad JSON.
    if (model != null) {
      UrlBuilder urlBuilder = new UrlBuilder();
      String url = urlBuilder.searchModel(model.getBaseEntity().getWarehouseid()).build();
      try {
        String response = client.downloadUrl(url, userInfoManager.getWarehouseCookie());
        if (response != null) {
          JSONObject mainObject = new JSONObject(response);
          ModelData modeldata = JSONParser.parseJsonforModelData(mainObject);
          Utils.updateModelInDB(modeldata, model.getBaseEntity());
          Map<String, Object> map = JSONParser.parseResourceJSON(model, mainObject);
          if (map != null) {
            Resource newSkpResource = (Resource) map.get("SKP_RESOURCE");
            if (newSkpResource != null) {
              List<Resource> allModelResources = model.getResources();
              Resource oldSkpResource = null;
              // Uses the first resource of type kSkp as the current SKP file.
              for (Resource resource : allModelResources) {
                if (resource.getRes_type().intValue() == AppEnums.ResourceType.kSkp.ordinal()) {
                  oldSkpResource = resource;
                  break;
                }
              }
              // A re-download happens when there is no old SKP resource, the old resource has no
              // date, the dates differ, or skj_version is non-zero.
              if (oldSkpResource == null || oldSkpResource.getRes_update_date() == null ||
                  oldSkpResource.getRes_update_date().compareTo(newSkpResource.getRes_update_date()) != 0 ||
                  model.getSkj_version().intValue() != 0) {
                // Old files and state are cleared and saved before the downloader starts, so it
                // begins from the NotDownloaded state.
                deleteResources(model);
                setUpdateAvailableFalse(model);
                model.setStatus(AppEnums.ModelStatus.NotDownloaded.ordinal());
                model.setSkj_version(0);
                daoWrapper.updateModel(model);
                downloader.downloadModel(model);
              }
            }
          }
          // The update flag is cleared whether or not a re-download began.
          setUpdateAvailableFalse(model);
          return model;
        } else {
          isConnectionError = true;
          Log.d(LOG_TAG, "HTTP Response(" + client.responseCode + ") " + client.errorMsg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private void setUpdateAvailableFalse(Model model) {
    model.getBaseEntity().setIsupdateavailable(false);
    daoWrapper.updateBaseEntity(model.getBaseEntity());
  }

  /**
   * A linear scan for the first local entity whose warehouse id equals the given id. It returns
   * null when the list is unset or has no match.
   */
  private BaseEntity getBaseEntityWithModelId(String id) {
    BaseEntity base = null;
    if (myEnitites != null) {
      for (BaseEntity entity : myEnitites) {
        if (entity.getWarehouseid().equals(id)) {
          base = entity;
          break;
        }
      }
    }
    return base;
  }

  /**
   * Creates a model or a collection from isModel. On success, it creates the entity's Statistics
   * or refreshes their import date, then links the entity to the user. On failure, it returns
   * null.
   */
  private BaseEntity addModelDataToDb(User user, ModelData modelData) {
    Log.d(LOG_TAG, "Base entity added to db");
    //add BaseEntity
    BaseEntity entity = new BaseEntity(null, null,
        modelData.modelAuthorId,
        modelData.modelAuthorName, null, null, modelData.modelSummary,
        modelData.thumbNailType, modelData.modelTitle, modelData.modelId,
        modelData.isPrivate, false,
        modelData.modelPublishDate, modelData.modelUpdateDate,
        0, modelData.modelLikedCount, modelData.modelPopularity,
        0L, 0L);
    boolean created = false;
    if (modelData.isModel) {
      //add Model to DB
      Model model = new Model(null, 0, modelData.modelFileSize, modelData.materialsCount,
          modelData.polygonsCount, AppEnums.ModelStatus.NotDownloaded.ordinal(), null, 0, 0, null);
      created = daoWrapper.addModelToDB(entity, model);
    } else {
      Log.d(LOG_TAG, "Adding collection to db " + modelData.modelTitle);
      Collection collection = new Collection(null, null, modelData.entityCount,
          modelData.collectionCount);
      created = daoWrapper.addCollectionToDB(entity, collection);
    }
    //add Statistics to DB
    if (created) {
      Date lastImportDate = Utils.getTodaysDate();
      // The lookup uses the entity's id as it stands after the add call above.
      Statistics stats = daoWrapper.getStatsByBaseId(entity.getId());
      if (stats == null) {
        stats = new Statistics(null, lastImportDate, null, 0, null, null, entity.getId());
      } else {
        stats.setImported_date(lastImportDate);
      }
      daoWrapper.addStatsToDB(stats);
      daoWrapper.updateLikedBaseEntityToUser(entity, user, false);
    } else {
      Log.d(LOG_TAG, "Update BaseEntity not added to DB");
      entity = null;
    }
    return entity;
  }
}
