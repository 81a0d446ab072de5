/*
 * Loads warehouse entities from the local database off the main thread and hands them to one
 * registered listener. getDBModels runs an AsyncTask. Its background step picks a DaoWrapper query
 * from three inputs: whether a collection id is given, whether a user is signed in, and the filter
 * type. It then returns a task-local list. onPostExecute refills the shared modelstobeShown list
 * on the main thread and passes that same list to the listener. The singleton, its listener and
 * its current task are shared by all callers, so registering a listener replaces the previous one.
 */
package com.welvavex.buildings.sketchup.modelfetcher;

import android.os.AsyncTask;
import android.util.Log;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.db.DBEntityType;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class ModelFetcher {

    private final String LOG_TAG = "MMV_ModelFetcher";
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static ModelFetcher modelFetcher;
    /**
     * Created once in the constructor and afterwards only cleared and refilled, so any reference
     * obtained earlier keeps tracking the latest results.
     */
    private ArrayList<BaseEntity> modelstobeShown = null;
    /**
     * The most recent task; null before the first fetch and after cancelAsyncTask.
     */
    private AsyncTask<Void, Void, List<BaseEntity>> task;
    /**
     * Holds a single listener. After it is set to null, completed fetches still refill the shared
     * list but notify no one.
     */
    private ModelFetcherListener listener;

    private ModelFetcher() {
        modelstobeShown = new ArrayList<BaseEntity>();
    }

    /**
     * Synchronized so that two threads making the first call together still create only one
     * instance.
     */
    public static synchronized ModelFetcher getInstance() {
        if (modelFetcher == null) {
            modelFetcher = new ModelFetcher();
        }
        return modelFetcher;
    }

    public void registerModelFetcherListener(ModelFetcherListener listener) {
        this.listener = listener;
    }

    public void unRegisterModleFetcherListener() {
        this.listener = null;
    }

    /**
     * cancel(true) may interrupt the background thread, and AsyncTask then skips onPostExecute.
     * Clearing the field means the next getDBModels starts a new task instead of checking the
     * cancelled one.
     */
    public void cancelAsyncTask() {
        if (task != null) {
            Log.d(LOG_TAG, "Cancelling modelfetch async task");
            task.cancel(true);
            task = null;
        }
    }

    public void getDBModels(final AppEnums.WareHouseFilterType wareHouseFilterType, final boolean isSortByRecent, final String collectionId, boolean forceRefresh) {
        // Only a RUNNING task blocks. The new request's parameters are dropped, not queued, while
        // a finished task is simply replaced.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d(LOG_TAG, "getDBModel already running so quitting");
            return;
        }
        task = new AsyncTask<Void, Void, List<BaseEntity>>() {
            @Override
            protected List<BaseEntity> doInBackground(Void... params) {
                Log.d(LOG_TAG, "AsyncTest getDBModels asynctask " + wareHouseFilterType.toString());
                // The shared list is not touched here. It is replaced on the main thread in
                // onPostExecute.
                List<BaseEntity> children = null;
                // With no collection id, entities are chosen by owner. When someone is signed in,
                // the queries take both the default and the signed-in user; otherwise they take
                // the default user alone.
                if (collectionId == null) {
                    UserInfoManager userInfoManager = UserInfoManager.getInstance();
                    User defaultUser = userInfoManager.getDefaultUser();
                    User signedInUser = userInfoManager.getSignedInUser();
                    if (signedInUser != null) {   //user models
                        Log.d(LOG_TAG, "User models");
                        // Checking cancellation before querying avoids database work for a task
                        // that has already been cancelled.
                        if (!isCancelled()) {
                            // Filter mapping: Collection uses kCollection, Model uses kModel, and
                            // Any uses kBoth.
                            switch (wareHouseFilterType) {
                                case WarehouseEntityTypeCollection:
                                    children = getUserCollection(defaultUser, signedInUser, isSortByRecent);
                                    break;
                                case WarehouseEntityTypeModel:
                                    children = getUserModels(defaultUser, signedInUser, isSortByRecent);
                                    break;
                                case WarehouseEntityTypeAny:
                                    children = getUserEntities(defaultUser, signedInUser, isSortByRecent);
                                    break;
                                // An unknown filter leaves children null, so the task returns an
                                // empty list.
                                default:
                                    Log.d(LOG_TAG, "Invalid filter option");
                                    break;
                            }
                        }
                    } else {  //default user models
                        Log.d(LOG_TAG, "Deafult user models");
                        if (!isCancelled()) {
                            switch (wareHouseFilterType) {
                                case WarehouseEntityTypeCollection:
                                    children = getDefaultCollections(defaultUser, isSortByRecent);
                                    break;
                                case WarehouseEntityTypeModel:
                                    children = getDefaultModels(defaultUser, isSortByRecent);
                                    break;
                                case WarehouseEntityTypeAny:
                                    children = getDefaultEntities(defaultUser, isSortByRecent);
                                    break;
                                default:
                                    Log.d(LOG_TAG, "Invalid filter option");
                                    break;
                            }
                        } else {
                            Log.d(LOG_TAG, "Skipping fetching models as asynctask is cancelled");
                        }
                    }
                } else {
                    // Inside a collection the signed-in state is not consulted; the query selects
                    // that collection's children by type.
                    switch (wareHouseFilterType) {
                        case WarehouseEntityTypeCollection:
                            children = getSortedRecentBaseEntityChildCollection(isSortByRecent, collectionId);
                            break;
                        case WarehouseEntityTypeModel:
                            children = getSortedRecentBaseEntityChildModels(isSortByRecent, collectionId);
                            break;
                        case WarehouseEntityTypeAny:
                            children = getSortedRecentBaseEntityChildEntities(isSortByRecent, collectionId);
                            break;
                        default:
                            break;
                    }
                }
                // Results from a cancelled task are not added, so the returned list stays empty.
                List<BaseEntity> fetched = new ArrayList<BaseEntity>();
                if (children != null && !isCancelled()) {
                    fetched.addAll(children);
                }
                // Returns a task-local list. The shared list is refilled from it on the main thread.
                return fetched;
            }

            @Override
            protected void onPostExecute(List<BaseEntity> result) {
                // Runs on the main thread. Cancelled tasks deliver nothing to the listener.
                // The listener and getModels() see the same shared instance, refilled here.
                if (!isCancelled()) {
                    // Example: the previous fetch left 12 entities and this one returns 5. The
                    // list is emptied first and ends with exactly those 5, not 17.
                    if (modelstobeShown != null && result != null) {
                        modelstobeShown.clear();
                        modelstobeShown.addAll(result);
                    }
                    // The listener receives the shared list rather than result, so a later
                    // completed fetch changes the contents it was given.
                    if (listener != null && result != null) {
                        Log.d(LOG_TAG, "Model grid size" + result.size());
                        listener.returnModels(modelstobeShown, isSortByRecent);
                    } else if (listener == null) {
                        Log.d(LOG_TAG, "Listenr is null");
                    }
                }
                Log.d(LOG_TAG, "AsyncTest finished getDBModels asynctask");
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the live shared list. It is empty until a fetch completes and changes with each
     * later completed fetch.
     */
    public ArrayList<BaseEntity> getModels() {
        return modelstobeShown;
    }

    /**
     * Top-level fetch with no collection, newest first.
     */
    public void getDBModelsSortedByRecent(AppEnums.WareHouseFilterType wareHouseFilterType) {
        getDBModels(wareHouseFilterType, true, null, true);
    }

    /**
     * Fetches the children of collectionId, filtered by type.
     */
    public void getEntitiesinCollectiion(AppEnums.WareHouseFilterType wareHouseFilterType, boolean isSortByRecent, String collectionId) {
        getDBModels(wareHouseFilterType, isSortByRecent, collectionId, true);
    }

    /**
     * For the signed-in case, both the recent-ordered and the plain query receive the default and
     * the signed-in user; the DBEntityType argument limits the kind of entity returned.
     */
    private List<BaseEntity> getUserModels(User deafultUser, User signedInUser, boolean isSortByRecent) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getUserBaseEntitiesByRecent(deafultUser, signedInUser, DBEntityType.kModel);
        }
        return DaoWrapper.getInstance().getUserBaseEntities(deafultUser, signedInUser, DBEntityType.kModel);
    }

    private List<BaseEntity> getUserCollection(User deafultUser, User signedInUser, boolean isSortByRecent) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getUserBaseEntitiesByRecent(deafultUser, signedInUser, DBEntityType.kCollection);
        }
        return DaoWrapper.getInstance().getUserBaseEntities(deafultUser, signedInUser, DBEntityType.kCollection);
    }

    private List<BaseEntity> getUserEntities(User deafultUser, User signedInUser, boolean isSortByRecent) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getUserBaseEntitiesByRecent(deafultUser, signedInUser, DBEntityType.kBoth);
        }
        return DaoWrapper.getInstance().getUserBaseEntities(deafultUser, signedInUser, DBEntityType.kBoth);
    }

    /**
     * For the default user, the recent order reuses getUserBaseEntitiesByRecent with only that
     * user, while the plain order uses getDefaultUserBaseEntities.
     */
    private List<BaseEntity> getDefaultModels(User deafultUser, boolean isSortByRecent) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getUserBaseEntitiesByRecent(deafultUser, DBEntityType.kModel);
        }
        return DaoWrapper.getInstance().getDefaultUserBaseEntities(deafultUser, DBEntityType.kModel);
    }

    private List<BaseEntity> getDefaultCollections(User deafultUser, boolean isSortByRecent) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getUserBaseEntitiesByRecent(deafultUser, DBEntityType.kCollection);
        }
        return DaoWrapper.getInstance().getDefaultUserBaseEntities(deafultUser, DBEntityType.kCollection);
    }

    private List<BaseEntity> getDefaultEntities(User deafultUser, boolean isSortByRecent) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getUserBaseEntitiesByRecent(deafultUser, DBEntityType.kBoth);
        }
        return DaoWrapper.getInstance().getDefaultUserBaseEntities(deafultUser, DBEntityType.kBoth);
    }

    /**
     * isSortByRecent chooses between the recent-sorted children query and the plain children query
     * for the given collection id.
     */
    private List<BaseEntity> getSortedRecentBaseEntityChildModels(boolean isSortByRecent, String collectionId) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getSortedRecentBaseEntityChildren(collectionId, DBEntityType.kModel);
        }
        return DaoWrapper.getInstance().getBaseEntityChildren(collectionId, DBEntityType.kModel);
    }

    private List<BaseEntity> getSortedRecentBaseEntityChildCollection(boolean isSortByRecent, String collectionId) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getSortedRecentBaseEntityChildren(collectionId, DBEntityType.kCollection);
        }
        return DaoWrapper.getInstance().getBaseEntityChildren(collectionId, DBEntityType.kCollection);
    }

    private List<BaseEntity> getSortedRecentBaseEntityChildEntities(boolean isSortByRecent, String collectionId) {
        if (isSortByRecent) {
            return DaoWrapper.getInstance().getSortedRecentBaseEntityChildren(collectionId, DBEntityType.kBoth);
        }
        return DaoWrapper.getInstance().getBaseEntityChildren(collectionId, DBEntityType.kBoth);
    }
}
