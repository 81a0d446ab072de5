/*
 * Process-wide controller that sits between the home, search and cloud tabs and the model, search,
 * update and import managers. It keeps one ScreenContent per CloudType in screenContentMap,
 * holding a master list, a visible list, sort and filter options, a search string and a breadcrumb
 * stack. UI calls (launch, download, delete, sort, filter, breadcrumb clicks) either change that
 * state at once or start work in a manager. Managers report back through the inner listener
 * classes, which rewrite the matching ScreenContent and then call HomeUIControllerListener or
 * SearchUIControllerListener. registerListener has to run before managers report back, because
 * most paths call the home listener without a null check.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.welvavex.android.utils.Connectivity;
import com.welvavex.android.utils.ExternalStorage;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.cloudimporter.CloudConstants;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFileProviderListener;
import com.welvavex.buildings.sketchup.cloudimporter.CloudUserInfo;
import com.welvavex.buildings.sketchup.cloudimporter.ImportManager;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.SortHelper;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.downloads.ModelDownloader;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.modelfetcher.ModelFetcher;
import com.welvavex.buildings.sketchup.modelfetcher.ModelFetcherListener;
import com.welvavex.buildings.sketchup.ui.helpers.BreadCrumbContent;
import com.welvavex.buildings.sketchup.ui.helpers.HomeUIControllerListener;
import com.welvavex.buildings.sketchup.ui.helpers.SearchUIControllerListener;
import com.welvavex.buildings.sketchup.updatemanager.UIUpdateManagerListener;
import com.welvavex.buildings.sketchup.updatemanager.UpdateManager;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;
import com.welvavex.buildings.sketchup.warehouse.search.UserModelSearch;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUIController {

    private final static String LOG_TAG = "MMV_AppUIController";
    /**
     * Manager references are filled from each manager's getInstance in the constructor and are the
     * targets of the inner listeners that registerListener attaches.
     */
    private ModelFetcher modelFetcher;
    private UserModelSearch userSearchMgr;
    private final DaoWrapper daoWrapper;
    private UpdateManager updateManager;
    private ModelSearch searchMgr;
    private ImportManager importManager;
    /**
     * Per-view state keyed by CloudType. initializeScreenMap adds an entry for every enum value,
     * so lookups by any CloudType find a ScreenContent.
     */
    private final Map<AppEnums.CloudType, ScreenContent> screenContentMap;
    /**
     * Home-tab callbacks set by registerListener. Unlike searchViewListener, most paths call it
     * without checking for null.
     */
    private HomeUIControllerListener listener;
    /**
     * Search-tab callbacks. It may stay null, and each use in this class checks it first.
     */
    private SearchUIControllerListener searchViewListener;
    /**
     * Read by ModelSearchListener.searchFinished: when true, even first-page warehouse results are
     * appended to the existing list instead of replacing it.
     */
    private boolean isExtendedSearch;
    /**
     * Set by launchEntity when it starts a server query for a home-tab collection. Cleared by
     * UserSearchListener on finish, failure or connection error. While it is set, per-model DB
     * addition notices are not forwarded, and searchFinished takes its collection branch.
     */
    private boolean bCollectionSearchInProg;
    /**
     * Breadcrumb for a collection opened with no children stored locally. It is only pushed onto
     * the kLocal breadcrumb stack once the server search for it finishes.
     */
    private BreadCrumbContent currCollSearchID;

    /**
     * Private so that instances come only from getInstance. The fields are assigned before
     * initializeScreenMap because that method reads modelFetcher.getModels() for the kLocal entry.
     */
    private AppUIController() {
        Log.d(LOG_TAG, "AppUIController object constructor");
        // The map must exist before initializeScreenMap fills it.
        screenContentMap = new HashMap<AppEnums.CloudType, ScreenContent>();
        modelFetcher = ModelFetcher.getInstance();
        userSearchMgr = UserModelSearch.getInstance();
        daoWrapper = DaoWrapper.getInstance();
        updateManager = UpdateManager.getInstance();
        searchMgr = ModelSearch.getInstance();
        importManager = ImportManager.getInstance();
        initializeScreenMap();
    }

    /**
     * Creates the controller on the first call and returns the same object until destroy clears
     * uiController. A later call then builds a fresh controller with new screen state.
     */
    public static AppUIController getInstance(Context context) {
        if (uiController == null)
            uiController = new AppUIController();
        return uiController;
    }

    /**
     * 
     * @param listn
     *            HomeUIControllerListener object which contains the callbacks for UI events on HOME TAB
     */

    public void registerListener(HomeUIControllerListener listn) {
        listener = listn;
        // The listeners are inner classes, so they read this controller's listener field and
        // screen map. The field is assigned first so callbacks arriving from the managers find it
        // set.
        modelFetcher.registerModelFetcherListener(new OnModelFetchListener());
        userSearchMgr.registerSearchListener(new UserSearchListener());
        updateManager.registerUpdateListener(new UpdateManagerListener());
        searchMgr.registerSearchListener(new ModelSearchListener());
        importManager.registerListener(new CloudFileProvider());
    }

    /**
     * 
     * @param listener
     *            SearchUIControllerListener object which contains the callbacks for UI events on SEARCH tab
     */

    public void registerSearchViewListener(SearchUIControllerListener listener) {
        searchViewListener = listener;
    }

    /**
     * Receives results of collection queries on the home tab from UserModelSearch.
     */
    private class UserSearchListener implements UserModelSearch.Listener {

        @Override
        public void sendNotificationForUserModelAdditionToDB() {
            // During a collection query, single additions are not forwarded; the grid is refreshed
            // once from searchFinished instead.
            if (!bCollectionSearchInProg) {
                Log.d(LOG_TAG, "USER MODEL ADDITION NOTIFIED");
                listener.onUserModelAddedtoDB();
            }


        }

        @Override
        public void onSearchFailed(VolleyError error) {
            // Dropping the flag and the pending breadcrumb lets the next collection open start
            // from a clean state.
            bCollectionSearchInProg = false;
            currCollSearchID = null;
            listener.onUserSearchFailed(error);

        }

        @Override
        public void onConnectionError() {
            bCollectionSearchInProg = false;
            currCollSearchID = null;
            listener.onUserSearchConnectionError();

        }

        @Override
        public void searchFinished() {
            // The pending breadcrumb is pushed before updateHomeGrid, so updateHomeGrid sees a
            // non-empty stack and queries that collection's entities instead of the root models.
            // Example: opening a collection with 0 stored children pushes nothing in launchEntity;
            // when the query ends, it is pushed here and the grid loads its contents.
            if (bCollectionSearchInProg) { // collection search finished.
                Log.d(LOG_TAG, "searchFinished bCollectionSearchInProg is  called");
                ScreenContent hcontent = screenContentMap.get(AppEnums.CloudType.kLocal);
                if (currCollSearchID != null) {
                    hcontent.breadcrumbContent.add(currCollSearchID);
                    listener.onCollectionSearchFinished(currCollSearchID, AppEnums.CloudType.kLocal);
                }
                updateHomeGrid();
                // The flag and pending id are cleared only after the grid refresh has been
                // requested.
                bCollectionSearchInProg = false;
                currCollSearchID = null;
            } else {
                Log.d(LOG_TAG, "SEARCH FINISHED CALLED");
                listener.onSearchFinished();
            }

        }

        @Override
        public void searchStarted() {
            listener.onUserSearchStarted();

        }

    }

    /**
     * Forwards update-manager events straight to the home listener without touching screen state.
     */
    private class UpdateManagerListener implements UIUpdateManagerListener {

        @Override
        public void onUpdateFinished() {
            listener.onUpdateFinished();
        }

        @Override
        public void onUpdateStarted() {
            listener.onUpdateStarted();
        }

        @Override
        public void onConnectionError() {
            listener.onUpdateConnectionError();
        }

        @Override
        public void onUpdateFinishedForModel(String id) {
            listener.onUpdateFinishedForModel(id);
        }

    }

    /**
     * Receives 3D Warehouse search results for the search tab and keeps the kSearchWareHouse
     * entity list.
     */
    private class ModelSearchListener implements ModelSearch.Listener {

        @Override
        public void onConnectionError() {
            if (searchViewListener != null)
                searchViewListener.onWareHouseSearchConnectionError();

        }

        @Override
        public void searchFinished(List<ModelData> modelResults, String requestUrl) {
            // The page's first row is read from the request URL, the offset between "&offset="
            // and "&count=" plus one. For example "...&offset=20&count=30" gives 21. A URL without
            // "&offset=" is treated as the first page, row 1.
            int startIndex = 1; // default to first item in search request

            final String startRow = "&offset=";
            final String endRow = "&count=";

            // The substring below runs from just after "&offset=" to the first "&count=". The
            // offset must therefore appear before count in the URL, and a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            int nStartIndx = requestUrl.indexOf(startRow);

            if (requestUrl.contains(startRow)) {
                int nStartIndxTemp = nStartIndx + startRow.length();
                int nEndIndx = requestUrl.indexOf(endRow);
                String szStart = requestUrl.substring(nStartIndxTemp, nEndIndx);

                startIndex = Integer.parseInt(szStart) + 1;
            }

            ScreenContent wcontent = screenContentMap.get(AppEnums.CloudType.kSearchWareHouse);
            // The warehouse entry gets no list in initializeScreenMap, so it is created on the
            // first result.
            if (wcontent.entityContent == null) {
                wcontent.entityContent = new ArrayList<BaseEntity>();
            }
            // A first page of a normal search replaces the old results. Later pages or extended
            // searches append. Example: offset=20 gives startIndex 21, so the results are
            // appended; no offset gives 1, so they replace the list unless isExtendedSearch is
            // set.
            if (!isExtendedSearch && startIndex == 1) {
                wcontent.entityContent.clear();
                wcontent.entityContent.addAll(modelResults);
                Log.d(LOG_TAG, "Search Results added");
            } else {
                Log.d(LOG_TAG, "Search REsults appended");
                wcontent.entityContent.addAll(modelResults);
            }

            if (searchViewListener != null)
                searchViewListener.onWareHouseSearchFinished();
        }

        @Override
        public void onSearchFailed(VolleyError error) {
            if (searchViewListener != null)
                searchViewListener.onWareHouseSearchFailed(error);

        }
    }

    /**
     * Receives ImportManager callbacks for cloud and SD card views: folder listings, search
     * results, download progress, login state and imports. It updates the matching ScreenContent
     * and reports to the home listener.
     */
    private class CloudFileProvider implements CloudFileProviderListener {


        @Override
        public void fileListingStarted(AppEnums.CloudType type) {
            listener.cloudFileListingStarted(type);

        }


        @Override
        public void fileListingFinished(List<CloudFile> fileList, AppEnums.CloudType type) {
            // The progress dialog is dismissed even when fileList is null, in which case the
            // view's lists are left unchanged.
            listener.cancelProgressDialog();
            ScreenContent vcontent = getScreenContentForView(type);
            if (fileList != null) {
                // Existing lists are reused only when both exist; otherwise a fresh pair is
                // created. Either way the master list is refilled below.
                if (vcontent.entityContent != null && vcontent.masterEntityContent != null) {

                    vcontent.entityContent.clear();
                } else {
                    vcontent.entityContent = new ArrayList<BaseEntity>();
                    vcontent.masterEntityContent = new ArrayList<BaseEntity>();

                }
                vcontent.masterEntityContent.clear();
                // The master list holds the full listing. filterEntitiesInView then rebuilds the
                // visible list from it using the filter the view already had.
                vcontent.masterEntityContent.addAll(fileList);
                Object filterOption = vcontent.currentFilterOption;
                filterEntitiesInView(type, filterOption);
                Log.d(LOG_TAG, "Cloudfile list size" + fileList.size());
                sortEntitiesInView(type);
                listener.cloudfileListingFinished(type);
            }

        }

        @Override
        public void fileDownloadStarted(CloudFile cloudFile, AppEnums.CloudType type) {
            // The progress counter restarts at zero for each download that begins.
            cloudFile.downloadedBytes = 0;
            listener.cloudfileDownloadStarted(cloudFile, type);
        }

        @Override
        public void fileDownloadProgress(CloudFile cloudFile, AppEnums.CloudType type) {
            // The view is chosen by the file's own serverType, while the listener receives the
            // type argument.
            ScreenContent vcontent = getScreenContentForView(cloudFile.serverType);
            if (vcontent.entityContent != null) {
                // Progress is copied onto the listed entry with the same id, so the object the
                // grid shows carries the new byte count. Only the first matching file entry is
                // updated.
                for (CloudFile cFile : (List<CloudFile>) vcontent.entityContent) {
                    if (cFile.isFile && cFile.id.equals(cloudFile.id)) {
                        cFile.downloadedBytes = cloudFile.downloadedBytes;
                        cFile.status = AppEnums.ModelStatus.InProgress;
                        listener.cloudfileDownloadProgress(cFile, type);
                        return;
                    }
                }
            }

        }

        @Override
        public void fileDownloadFinished(String fileId, AppEnums.CloudType type, AppEnums.ModelStatus modelStatus) {
            // The enum travels as its ordinal; updateEntityAfterDownload maps it back with
            // CloudType.values().
            updateEntityAfterDownload(fileId, type.ordinal(), modelStatus);

        }

        @Override
        public void fileDownloadCancelled(CloudFile cloudFile, AppEnums.CloudType type) {
            // A cancelled file shows as not downloaded again.
            cloudFile.status = AppEnums.ModelStatus.NotDownloaded;
            listener.cloudfileDownloadCancelled(cloudFile, type);
        }

        @Override
        public void fileDownloadFailed(CloudFile cloudFile) {
            Log.d(LOG_TAG, "fileDownloadFailed called");
            // A failure resets the file as a cancel would: isCancel false and status
            // NotDownloaded. It is reported through the cancel callback with the file's own
            // serverType.
            cloudFile.isCancel = false;
            cloudFile.status = AppEnums.ModelStatus.NotDownloaded;
            listener.cloudfileDownloadCancelled(cloudFile, cloudFile.serverType);
        }

        @Override
        public void loggedOut(AppEnums.CloudType cloudType) {
            // Logging out empties that view's breadcrumbs, visible list and master list before the
            // UI is told.
            clearViewTypeBreadCrumbContent(cloudType);
            clearViewTypeEntityContent(cloudType);
            listener.cloudloggedOut(cloudType);
        }


        @Override
        public void cloudSearchFinished(List<CloudFile> fileList, AppEnums.CloudType type) {
            listener.cancelProgressDialog();
            ScreenContent vcontent = getScreenContentForView(type);
            if (fileList != null) {
                if (vcontent.entityContent != null) {
                    vcontent.entityContent.clear();
                    vcontent.masterEntityContent.clear();
                } else {
                    vcontent.entityContent = new ArrayList<BaseEntity>();
                    vcontent.masterEntityContent = new ArrayList<BaseEntity>();
                }
                clearViewTypeBreadCrumbContent(type);
                clearViewTypeEntityContent(type);
                vcontent.entityContent.addAll(fileList);
                vcontent.masterEntityContent.addAll(fileList);
                Log.d(LOG_TAG, "Cloudfile list size" + fileList.size());
                Object filterOption = vcontent.currentFilterOption;
                filterEntitiesInView(type, filterOption);
                sortEntitiesInView(type);
                listener.cloudfileListingFinished(type);
            }

        }


        @Override
        public void onCloudUserInfoFetched(CloudUserInfo cloudUserInfo) {
            // A null user info is ignored and the UI is not called.
            if (cloudUserInfo != null) {
                Log.d(LOG_TAG, "USERINFO FETCHED" + cloudUserInfo.getUserName());
                listener.updateCloudUserInfoUI(cloudUserInfo);
            }

        }

        @Override
        public void onConnectionError(AppEnums.CloudType type) {
            listener.onCloudconnectionError(type);
        }

        @Override
        public void onCloudAccessError(AppEnums.CloudType type) {
            listener.onCloudAccountAccessError(type);
        }

        @Override
        public void onModelImported(BaseEntity baseEntity) {
            listener.onModelImported(baseEntity);

        }
    }


    /**
     * Receives home-tab database query results from ModelFetcher.
     */
    private class OnModelFetchListener implements ModelFetcherListener {

        @Override
        public void returnModels(List<BaseEntity> entities, boolean forSorting) {
            Log.d(LOG_TAG, "BAse entities to be shown" + entities.size());
            // With forSorting set, the delivered order is kept and is only reversed for
            // SortByLocalRecentOldToNew. Otherwise invalidateHomeGridData stores the entities and
            // applies the current sort.
            if (forSorting) {
                addDbModelsToScreenContent(entities);
                ScreenContent screenContent = getScreenContentForView(AppEnums.CloudType.kLocal);
                AppEnums.LocalSortType type = (AppEnums.LocalSortType) screenContent.currentSortOption;
                if (type == AppEnums.LocalSortType.SortByLocalRecentOldToNew) {
                    sortByRecentOldToNewInHome(screenContent);
                }
            } else {
                invalidateHomeGridData(entities);
            }
            // Reapplies the stored home search string to the new master list, so a text filter
            // typed earlier survives each refresh. A null string leaves the visible list as just
            // set.
            homeScreenSearch((String) getScreenContentForView(AppEnums.CloudType.kLocal).searchString);
        }

    }

    /**
     * Rebuilds the kLocal visible list from the master list by a case-insensitive substring match
     * on title. Example: key "Tow" keeps "Eiffel tower" and drops "Bridge". Titles are read
     * without a null check.
     */
    void homeScreenSearch(final String searchKey) {
        if (searchKey == null) {
            return;
        }
        Predicate<BaseEntity> filterByTitle = new Predicate<BaseEntity>() {

            public boolean apply(BaseEntity baseEntity) {
                boolean result = false;
                if (baseEntity.getTitle().toLowerCase().contains(searchKey.toLowerCase())) {
                    result = true;
                }

                return result;
            }
        };
        ScreenContent screenContent = getScreenContentForView(AppEnums.CloudType.kLocal);
        // Collections2.filter returns a live view over the master list. addAll copies the matching
        // entries into entityContent at this moment, so later master changes do not show until the
        // next search.
        Collection<BaseEntity> filteredEntity = Collections2.filter(screenContent.masterEntityContent, filterByTitle);
        screenContent.searchString = searchKey;
        screenContent.entityContent.clear();
        screenContent.entityContent.addAll(filteredEntity);
        if (listener != null) {
            listener.updateViewEntityContent(AppEnums.CloudType.kLocal);
        }
    }

    /**
     * Every CloudType gets an entry, so the map's get does not return null for an enum value. The
     * code here uses breadcrumbContent without null checks, so it must come from ScreenContent's
     * constructor. Only kLocal, kDropbox and kTConnect get entity lists here; the warehouse list
     * is created in searchFinished, the SD card lists by its first listing (it gets only a sort and
     * filter), and kStorageAccessFramework keeps what the constructor sets.
     */
    private void initializeScreenMap() {

        // Runs once per CloudType, so each view gets its own ScreenContent.
        for (AppEnums.CloudType cloudType : AppEnums.CloudType.values()) {

            ScreenContent screenContent = new ScreenContent(cloudType);
            screenContentMap.put(cloudType, screenContent);
            // Resources come from the application instance when it exists. Without it, query hints
            // become null.
            Resources resources = null;
            MMVApplication instance = MMVApplication.getInstance();
            if (instance != null) {
                resources = instance.getResources();
            }


            if (cloudType == AppEnums.CloudType.kLocal) {
                screenContent.entityContent = new ArrayList<BaseEntity>();
                screenContent.masterEntityContent = new ArrayList<BaseEntity>();
                screenContent.currentSortOption = Utils.defaultHomeSortType;
                screenContent.currentFilterOption = Utils.defaultHomeFilterType;
                screenContent.searchString = "";
                screenContent.queryHint = resources != null ? resources.getString(R.string.Search_Home) : null;
                // The home view starts with whatever models modelFetcher already holds and is then
                // sorted with the default home sort. This is why modelFetcher is assigned before
                // this method runs.
                screenContent.entityContent.addAll(modelFetcher.getModels());
                screenContent.masterEntityContent.addAll(modelFetcher.getModels());
                sortEntitiesInView(cloudType);
            } else if (cloudType == AppEnums.CloudType.kSearchWareHouse) {
                screenContent.currentSortOption = Utils.defaultSearchSortType;
                screenContent.currentFilterOption = Utils.defaultSearchFilterType;
                screenContent.searchString = "";
                screenContent.queryHint = resources != null ? resources.getString(R.string.Search_3D_Warehouse) : null;
            } else if (cloudType == AppEnums.CloudType.kDropbox) {
                screenContent.currentSortOption = Utils.defaultDropBoxSortType;
                screenContent.currentFilterOption = Utils.defaultDropBoxFilterType;
                screenContent.searchString = "";
                screenContent.queryHint = resources != null ? resources.getString(R.string.Search_Dropbox) : null;
                screenContent.masterEntityContent = new ArrayList<BaseEntity>();
                screenContent.entityContent = new ArrayList<BaseEntity>();
            } else if (cloudType == AppEnums.CloudType.kTConnect) {
                screenContent.currentSortOption = Utils.defaultTConnectSortType;
                screenContent.currentFilterOption = Utils.defaultTConnectFilterType;
                screenContent.searchString = "";
                screenContent.queryHint = "";
                screenContent.masterEntityContent = new ArrayList<BaseEntity>();
                screenContent.entityContent = new ArrayList<BaseEntity>();
            } else if (cloudType == AppEnums.CloudType.kSDCard) {
                // The SD card view reuses the cloud sort and filter enums, and its lists are
                // created by its first listing.
                screenContent.currentSortOption = AppEnums.LocalSortType.SortByLocalTitleAscending;
                screenContent.currentFilterOption = AppEnums.CloudFilterType.CloudBoth;
            }

        }

        Log.d(LOG_TAG, "ScreenContentMap size" + screenContentMap.size());

    }

    /**
     * AppUiController is stored internally in a static variable.
     * This method gives chance to reset the variable to null.
     */
    public void destroy() {
        // After this, getInstance builds a new controller with empty screen state, and
        // registerListener has to be called on that new object.
        uiController = null;
    }

    /**
     * Gives the {@code ScreenContent} kept for the given view type. It holds
     * the view's entities, sort and filter options, search string and
     * breadcrumb list.
     */
    public ScreenContent getScreenContentForView(AppEnums.CloudType cloudType) {
        return screenContentMap.get(cloudType);
    }

    /**
     * The four cancel helpers forward to their managers; each field is set in the constructor, and
     * the null checks only guard the call.
     */
    void cancelModelFetcher() {
        if (modelFetcher != null) {
            modelFetcher.cancelAsyncTask();
        }
    }

    void cancelUserSearcher() {
        if (userSearchMgr != null) {
            userSearchMgr.cancelCollEntityFetchAsyncTask();
        }
    }

    void cancelUpdateManager() {
        if (updateManager != null) {
            updateManager.cancelUpdateAsyncTask();
        }
    }

    void cancelCloudDownloads() {
        if (importManager != null) {
            importManager.stopAllDownloads();
        }
    }

    /**
     * Both recent-order sorts fetch rows through getDBModelsSortedByRecent; every other sort uses
     * getDBModels. Results in both cases return through OnModelFetchListener.returnModels.
     */
    private void getDbModels(
            final AppEnums.WareHouseFilterType warehouseFilterType,
            final AppEnums.LocalSortType sortType) {
        if (sortType == AppEnums.LocalSortType.SortByLocalRecentNewToOld
                || sortType == AppEnums.LocalSortType.SortByLocalRecentOldToNew) {
            modelFetcher.getDBModelsSortedByRecent(warehouseFilterType);

        } else {
            modelFetcher.getDBModels(warehouseFilterType, false, null, true);
        }
    }

    public boolean isExtendedSearch() {
        return isExtendedSearch;
    }

    /**
     * Read by ModelSearchListener.searchFinished to choose between replacing and appending the
     * warehouse results.
     */
    public void setExtendedSearch(boolean isExtendedSearch) {
        this.isExtendedSearch = isExtendedSearch;
    }

    public int getTotalSearchResultsCount() {
        return searchMgr.getTotalResultsCount();
    }

    void getCloudUserInfo(AppEnums.CloudType cloudType) {
        importManager.getUserInfo(cloudType);

    }


    /**
     * Marks the listed cloud file with the new status and sets isSkp on it, but calls the UI only
     * for FullyDownloaded; other statuses change the entry silently. The kStorageAccessFramework
     * type has no listed entry to match, so it reports completion with a null file.
     */
    private void updateEntityAfterDownload(String id, Integer cloudTypeIndex, AppEnums.ModelStatus status) {

        Object array[] = AppEnums.CloudType.values();
        // The ordinal from fileDownloadFinished is mapped back to its CloudType here.
        AppEnums.CloudType cloudType = (AppEnums.CloudType) array[cloudTypeIndex.intValue()];

        if (cloudType != AppEnums.CloudType.kStorageAccessFramework) {

            ScreenContent vcontent = getScreenContentForView(cloudType);

            // Entries are cast to CloudFile. The search stops at the first file whose id matches.
            for (Object object : vcontent.entityContent) {
                if (cloudTypeIndex.intValue() != AppEnums.CloudType.kLocal.ordinal()) {

                    CloudFile cloudFile = (CloudFile) object;
                    if (cloudFile.isFile && cloudFile.id.equals(id)) {
                        Log.d(LOG_TAG, "Download status changed for cloud file" + cloudFile.name);
                        cloudFile.status = (status);
                        cloudFile.isSkp = true;
                        if (status == AppEnums.ModelStatus.FullyDownloaded) {
                            listener.cloudfileDownloadFinished(cloudFile, cloudType);
                        }
                        break;
                    }

                }
            }
        } else {
            listener.cloudfileDownloadFinished(null, cloudType);
        }

    }


    /**
     * Turns the delivered order around in place in both lists. Example: A, B, C becomes C, B, A.
     */
    private void sortByRecentOldToNewInHome(ScreenContent screenContent) {
        Collections.reverse(screenContent.masterEntityContent);
        Collections.reverse(screenContent.entityContent);
    }


    /**
     * Replaces both kLocal lists with the same entity objects. A null argument leaves the lists as
     * they were.
     */
    private void addDbModelsToScreenContent(List<BaseEntity> entities) {
        ScreenContent screenContent = screenContentMap.get(AppEnums.CloudType.kLocal);
        if (entities != null) {

            if (screenContent.entityContent != null && screenContent.masterEntityContent != null) {
                screenContent.entityContent.clear();
                screenContent.masterEntityContent.clear();
            } else {
                screenContent.entityContent = new ArrayList<BaseEntity>();
                screenContent.masterEntityContent = new ArrayList<BaseEntity>();
            }

            screenContent.entityContent.addAll(entities);
            screenContent.masterEntityContent.addAll(entities);
        }
    }

    /**
     * Re-queries the database for the home grid using the stored filter. Inside a collection
     * (non-empty breadcrumbs) it fetches that collection's entities; at the root it fetches all
     * models. A null filter skips the query. Results arrive in returnModels.
     */
    void updateHomeGrid() {
        AppEnums.WareHouseFilterType warehouseFilterType = (AppEnums.WareHouseFilterType) screenContentMap
                .get(AppEnums.CloudType.kLocal).currentFilterOption;
        if (warehouseFilterType != null) {


            ScreenContent content = screenContentMap.get(AppEnums.CloudType.kLocal);
            AppEnums.LocalSortType localSortType = (AppEnums.LocalSortType) content.currentSortOption;
            boolean sortByRecent = localSortType == AppEnums.LocalSortType.SortByLocalRecentNewToOld
                    || localSortType == AppEnums.LocalSortType.SortByLocalRecentOldToNew;
            if (content.breadcrumbContent.size() > 0) {
                getEntitiesInCollection(content, sortByRecent);
            } else {
                getDbModels(warehouseFilterType, (AppEnums.LocalSortType) content.currentSortOption);
            }
        }

    }

    /**
     * The top of the breadcrumb stack is the open collection, and its id selects the entities to
     * fetch. The caller must ensure the stack is not empty.
     */
    private void getEntitiesInCollection(ScreenContent content, boolean sortByRecent) {
        BreadCrumbContent breadTag = (BreadCrumbContent) content.breadcrumbContent.get(content.breadcrumbContent
                .size() - 1);
        Log.d(LOG_TAG, "BREADCRUMB TITLE" + breadTag.getBreadCrumbText());
        modelFetcher.getEntitiesinCollectiion((AppEnums.WareHouseFilterType) content.currentFilterOption, sortByRecent,
                breadTag.getId());
    }

    /**
     * A null list leaves the home view as it was; otherwise the entities are stored and the
     * current sort is applied.
     */
    private void invalidateHomeGridData(List<BaseEntity> entities) {
        if (entities != null) {
            addDbModelsToScreenContent(entities);
            sortEntitiesInView(AppEnums.CloudType.kLocal);
        }
    }


    /**
     * Starts a download for the entry at index in the given view. Home entries are bounds-checked,
     * collections are skipped, and private models the user cannot open are stopped by
     * checkPrivateModelAuthorization. Models with an update available go through updateEntity
     * instead. Cloud entries are first looked up in the database to catch files already imported.
     */
    void downloadEntity(int index, AppEnums.CloudType cloudType) {
        if (Connectivity.isConnected()) {

            List viewEntities = screenContentMap.get(cloudType).entityContent;
            if (cloudType == AppEnums.CloudType.kLocal) {
                if (index >= 0 && index < viewEntities.size()) {
                    BaseEntity baseEntity = (BaseEntity) viewEntities.get(index);
                    if (baseEntity.getCollection() == null) {
                        Model model = baseEntity.getModel();
                        if (!checkPrivateModelAuthorization(model)) {
                            // On a mobile connection, files above the limit the log calls 10 MB
                            // raise an alert instead of downloading. Example: a 12,000,000-byte
                            // model on mobile data alerts, while the same model on another
                            // connection proceeds.
                            if (Connectivity.isConnectedMobile()
                                    && model.getFilesize().intValue() > 10485760) {
                                Log.d(LOG_TAG, "Model size > 10 MB so skipping");
                                listener.onCellularLimitAlert(model, cloudType);
                            } else if (model.getBaseEntity().getIsupdateavailable()) {
                                updateEntity(index, cloudType);
                            } else {
                                downloadModelEntity(model);

                            }
                        }
                    } else {
                        Log.d(LOG_TAG, "Skipping download for collection");
                    }
                }
            } else {
                CloudFile file = (CloudFile) viewEntities.get(index);
                // Cloud files are stored under their file id. The same key is used for warehouse
                // ids in launchModel and compared with warehouse ids in onDeleteConfirmed.
                Model model = DaoWrapper.getInstance().getModel(file.id);
                if (model == null) {
                    if (Connectivity.isConnectedMobile()
                            && file.size.intValue() > 10485760) {
                        Log.d(LOG_TAG, "Model size > 10 MB so skipping");
                        listener.onCellularLimitAlert(file, cloudType);
                    } else {
                        downloadCloudFile(file, file.serverType);
                    }
                } else {
                    // A stored, fully downloaded copy is reported as finished without downloading
                    // again; any other stored status raises the duplicate alert.
                    if (model.getStatus().intValue() == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
                        listener.cloudfileDownloadFinished(file, file.serverType);
                    } else {
                        listener.cloudDuplicateModelAlert();
                    }
                }


            }
        } else {
            Log.d(LOG_TAG, "Connection error in startdownlaod");
            listener.onConnectionError();
        }


    }

    /**
     * Updates the entry at index. For home entries, the behaviour depends on the stored server
     * type: Dropbox and TConnect models get a cloud update dialog, SD card models an invalid-model
     * alert, and warehouse models go through updateModel. For cloud views the file is downloaded
     * again. The warehouse search view is ignored.
     */
    void updateEntity(int index, AppEnums.CloudType cloudType) {
        Log.d(LOG_TAG, "updateEntity called with cloudType " + cloudType);
        if (Connectivity.isConnected()) {
            List viewEntities = screenContentMap.get(cloudType).entityContent;
            if (cloudType == AppEnums.CloudType.kLocal) {
                BaseEntity entity = (BaseEntity) viewEntities.get(index);
                // Server type is stored as a CloudType ordinal and is compared with ordinals here.
                int serverType = entity.getServertype();
                if (serverType == AppEnums.CloudType.kDropbox.ordinal()
                        || serverType == AppEnums.CloudType.kTConnect.ordinal()) {
                    listener.showCloudModelUpdateDialog(serverType);
                } else if (serverType == AppEnums.CloudType.kSDCard.ordinal()) {
                    listener.showInvalidModelAlert();
                } else if (entity.getCollection() == null) {
                    Model model = entity.getModel();
                    if (entity.getServertype().intValue() == AppEnums.CloudType.kLocal.ordinal()) {
                        boolean updateStarted = updateModel(model);
                        // onModelUpdateStart is called only when updateModel reports that it
                        // started.
                        if (updateStarted) {
                            listener.onModelUpdateStart(entity);
                        }
                    }

                }
            } else if (cloudType != AppEnums.CloudType.kSearchWareHouse) {
                CloudFile file = (CloudFile) viewEntities.get(index);
                redownloadCloudFile(file);
                // isCancel is set true after the re-download request, matching what
                // downloadCloudFile sets for an active download.
                file.isCancel = true;
            }

        } else {
            listener.onConnectionError();
        }


    }

    /**
     * The existing local copy is removed from the home lists and the database just before the
     * download starts. Otherwise downloadEntity would see a Model with this id and raise the
     * duplicate alert instead of downloading.
     */
    private void redownloadCloudFile(CloudFile cloudFile) {
        Log.d(LOG_TAG, "Updating cloud file" + cloudFile.name);

        // The same mobile-size check and storage check are used as for a first download. A reading
        // of -1 skips the space check; otherwise free space must exceed the file size. Example:
        // 5,000 bytes free for a 5,000-byte file is refused.
        if (Connectivity.isConnectedMobile() && cloudFile.size.intValue() > 10485760) {
            Log.d(LOG_TAG, "Model size > 10 MB so skipping");
            listener.onCellularLimitAlert(cloudFile, cloudFile.serverType);
        } else if (ExternalStorage.getAvailableSpaceInBytes() != -1
                && ExternalStorage
                .getAvailableSpaceInBytes() <= cloudFile.size.intValue()) {
            listener.onNotEnoughStorage();
        } else {
            Model model = daoWrapper.getModel(cloudFile.id);
            if (model != null) {
                ScreenContent screenContent = screenContentMap.get(AppEnums.CloudType.kLocal);
                // Removal from both lists is by object, using the model's BaseEntity.
                screenContent.entityContent.remove(model.getBaseEntity());
                screenContent.masterEntityContent.remove(model.getBaseEntity());
                daoWrapper.deleteBaseEntityFromDB(model.getBaseEntity());
            }
            cloudFile.status = AppEnums.ModelStatus.InProgress;
            downloadCloudFile(cloudFile, cloudFile.serverType);
        }

    }


    /**
     * Cancels or removes the download of the entry at index. Home entries are passed to the UI by
     * warehouse id. Dropbox and TConnect entries are cancelled in ImportManager unless removeOnly
     * is set, in which case the UI is only told. Other views are ignored.
     */
    void cancelEntityDownload(int index, AppEnums.CloudType cloudType, boolean removeOnly) {
        List entities = screenContentMap.get(cloudType).entityContent;
        if (entities != null) {
            if (cloudType == AppEnums.CloudType.kLocal) {
                BaseEntity baseEntity = (BaseEntity) entities.get(index);

                listener.onDownloadCancelled(baseEntity.getWarehouseid());
            } else if (cloudType == AppEnums.CloudType.kDropbox || cloudType == AppEnums.CloudType.kTConnect) {
                if (index < entities.size()) {
                    CloudFile cloudFile = (CloudFile) entities.get(index);

                    if (!removeOnly) {
                        // Only a running download is reset to NotDownloaded with zero bytes;
                        // isCancel is cleared for any cancelled file.
                        if (cloudFile.status == AppEnums.ModelStatus.InProgress) {
                            cloudFile.status = (AppEnums.ModelStatus.NotDownloaded);
                            cloudFile.downloadedBytes = 0;
                        }
                        cloudFile.isCancel = false;
                        importManager.cancelDownload(cloudFile);
                        listener.cloudfileDownloadCancelled(cloudFile, cloudType);
                    } else {
                        listener.onDownloadCancelled(cloudFile);
                    }
                }
            }
        }

    }

    /**
     * Makes no change itself. It only reports a delete click to the UI, giving bundled models
     * their own callback. Removal is done in onDeleteConfirmed.
     */
    void deleteEntity(int index, AppEnums.CloudType cloudType) {
        List<BaseEntity> viewEntities = screenContentMap.get(cloudType).entityContent;
        if (cloudType == AppEnums.CloudType.kLocal) {
            BaseEntity baseEntity = viewEntities.get(index);
            if (baseEntity.getCollection() == null) {
                Model model = baseEntity.getModel();
                if (model.getStatus().intValue() == AppEnums.ModelStatus.BundledModel.ordinal()) {
                    listener.onBundledModelDeleteClicked();

                } else {
                    // The servertype ordinal is mapped back to the CloudType the model came from,
                    // so the UI knows its source.
                    AppEnums.CloudType dcloudType = AppEnums.CloudType.values()[model.getBaseEntity().getServertype().intValue()];
                    listener.onModelDeleteClicked(dcloudType);
                }
            } else {
                Log.d(LOG_TAG, "Skipping collection deletions for now..");
            }
        }
    }

    /**
     * A reading of -1 from getAvailableSpaceInBytes skips the space check. The status is set to
     * InProgress after the downloader is handed the model, and the UI is then notified to redraw
     * the entry.
     */
    void downloadModelEntity(Model model) {
        if (ExternalStorage.getAvailableSpaceInBytes() != -1
                && ExternalStorage
                .getAvailableSpaceInBytes() <= model.getFilesize().intValue()) {
            listener.onNotEnoughStorage();
        } else {
            ModelDownloader.getInstance().downloadModel(model);
            model.setStatus(AppEnums.ModelStatus.InProgress.ordinal());
            String warehouseId = model.getBaseEntity().getWarehouseid();
            // force Update view with InProgress Status
            listener.onModelDownloadStart(warehouseId, model);
        }

    }

    /**
     * A reading of -1 skips the space check. Status, isCancel and the byte counter are set, and
     * the UI is told the download started, before ImportManager receives the file. Within this
     * class, isCancel is true while a download is active and is set false on cancel or failure.
     */
    void downloadCloudFile(CloudFile cloudFile, AppEnums.CloudType dcloudType) {

        if (ExternalStorage.getAvailableSpaceInBytes() != -1
                && ExternalStorage
                .getAvailableSpaceInBytes() <= cloudFile.size.intValue()) {
            listener.onNotEnoughStorage();
        } else {
            cloudFile.status = AppEnums.ModelStatus.InProgress;
            cloudFile.isCancel = true;
            cloudFile.downloadedBytes = 0;
            listener.cloudfileDownloadStarted(cloudFile, dcloudType);
            importManager.downloadFromCloud(cloudFile);
        }

    }

    /**
     * Returns true when the download or update must not go ahead. In that case the model is saved
     * on the listener for after sign-in, any saved ModelData is cleared and the launch flag is
     * stored.
     */
    boolean checkPrivateModelAuthorization(Model model) {
        return checkPrivateModelAuthorization(model, false);
    }

    boolean checkPrivateModelAuthorization(Model model, boolean isLaunchNeeded) {
        boolean result = false;
        if (model != null) {
            String userWarehouseId = model.getBaseEntity().getAuthorid();
            result = showCustomUnAuthorizedAccess(model.getBaseEntity().getIsprivate(), userWarehouseId);
            if (result) {
                listener.seModelToDownloadAfterAuth(model);
                listener.setModelDataToDownloadAfterAuth(null);
                listener.setIsLaunchNeeded(isLaunchNeeded);
            }
        }
        return result;
    }

    /**
     * Only private models are checked; a public model always returns false. No signed-in user
     * gives onUnAuthorizedAccess; a signed-in user whose warehouse id differs from the model's
     * author id gives onWrongUser.
     */
    private boolean showCustomUnAuthorizedAccess(boolean isPrivate, final String userWarehouseId) {
        final String warehouseId = UserInfoManager.getInstance().getWarehouseId();
        boolean result = false;
        if (isPrivate) {
            if (UserInfoManager.getInstance().getSignedInUser() == null) {
                result = true;
                listener.onUnAuthorizedAccess();
            } else if (!userWarehouseId.equals(warehouseId)) {
                result = true;
                listener.onWrongUser();
            }
        }
        return result;
    }

    /**
     * Returns whether the update path was entered; updateEntity uses a true result to report
     * onModelUpdateStart. On mobile data, models above the limit the log calls 10 MB raise an
     * alert and return false.
     */
    boolean updateModel(final Model model) {
        boolean updateStarted = false;
        final String warehouseId = model.getBaseEntity().getWarehouseid();
        if (Connectivity.isConnectedMobile() && model.getFilesize().intValue() > 10485760) {
            updateStarted = false;
            listener.onCellularLimitAlert(model, AppEnums.CloudType.kLocal);
        } else if (Connectivity.isConnected()) {
            updateStarted = true;

            // The update runs on a new thread, so every listener call inside run() happens on that
            // thread and not on the caller's.
            Thread updateThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Model newModel = null;

                    // Authorization is checked again on the worker thread; a blocked model has its
                    // status reverted and the thread ends.
                    if (!checkPrivateModelAuthorization(model)) {

                        newModel = updateManager.updateModel(model);
                    } else {
                        listener.revertUpdateStatus(warehouseId);
                        return;
                    }
                    // A null result while the update manager's connection check is false is
                    // treated as an access problem. No user prompts sign-in and saves the model; a
                    // different author reports the wrong user. A signed-in author gets no callback
                    // here.
                    if (newModel == null && updateManager.getConnectionCheck() == false) {
                        if (UserInfoManager.getInstance().getSignedInUser() == null) {
                            listener.seModelToDownloadAfterAuth(model);
                            listener.onUnAuthorizedAccess();
                            listener.revertUpdateStatus(warehouseId);
                        } else if (!model.getBaseEntity().getAuthorid().equals(UserInfoManager.getInstance().getWarehouseId())) {
                            listener.onWrongUser();
                            listener.revertUpdateStatus(warehouseId);
                        }
                    } else if (newModel == null) {
                        if (!Connectivity.isConnected()) {
                            listener.onConnectionError();
                            updateManager.setConnectionCheck(false);
                        }
                        listener.revertUpdateStatus(warehouseId);
                    }
                    if (newModel != null) {
                        listener.onUpdateCompletedInDB(newModel);
                        if (newModel.getId() == Utils.last_launched_model_id) { // reset
                            // last
                            // viewed
                            // model
                            // id
                            // if
                            // it
                            // was
                            // set
                            // to
                            // current
                            // model
                            Utils.last_launched_model_id = -1;
                        }
                    }

                }
            });
            updateThread.start();
        } else {
            updateStarted = true;
            Log.d(LOG_TAG, " Connection  not present");
            listener.onConnectionError();
            listener.revertUpdateStatus(warehouseId);
        }
        return updateStarted;

    }

    /**
     * A new update check is skipped while getUpdateTaskStatus reports a task in progress.
     */
    void checkUpdate(User user) {
        if (updateManager != null && !updateManager.getUpdateTaskStatus())
            updateManager.updateCheckforModelsandServerSync(user);
    }

    boolean checkModelUpdate(Model model) {
        return updateManager.checkForModelUpdate(model);
    }

    void checkModelsUpdate(User user) {
        updateManager.checkForModelsUpdate(user);
    }


    /**
     * Deletes the confirmed home model; collections and other views are ignored. The running
     * download is stopped and a matching Dropbox or TConnect entry is reset to NotDownloaded. The
     * search tab is told, then the database row and the model folder are deleted. The entry leaves
     * the visible list by index and the master list by object, and the UI and analytics are
     * notified last.
     */
    void onDeleteConfirmed(int index, AppEnums.CloudType type) {
        ScreenContent vcontent = screenContentMap.get(type);
        List<BaseEntity> viewEntities = vcontent.entityContent;
        if (type == AppEnums.CloudType.kLocal) {
            BaseEntity baseEntity = viewEntities.get(index);
            if (baseEntity.getCollection() == null) {
                Model localModel = baseEntity.getModel();
                if (localModel.getStatus() == AppEnums.ModelStatus.InProgress.ordinal()) {
                    ModelDownloader.getInstance().stopDownload(localModel);
                }
                String warehouseId = baseEntity.getWarehouseid();
                AppEnums.CloudType cloudType = AppEnums.CloudType.values()[baseEntity.getServertype().intValue()];

                if (cloudType == AppEnums.CloudType.kDropbox || cloudType == AppEnums.CloudType.kTConnect) {
                    Map<AppEnums.CloudType, ScreenContent> screenContentMap = this.screenContentMap;

                    List models = screenContentMap.get(cloudType).entityContent;

                    // The matching cloud entry's status is reset so that cloud view shows the file
                    // as downloadable again.
                    if (models != null && models.size() != 0) {
                        for (CloudFile cFile : (List<CloudFile>) models) {
                            if (cFile.isFile && cFile.id.compareTo(warehouseId) == 0) {
                                cFile.status = AppEnums.ModelStatus.NotDownloaded;
                                break;
                            }
                        }

                    }

                }

                if(searchViewListener != null)
                	searchViewListener.updateSearchGridOnModelDelete(localModel);
                	
                daoWrapper.deleteBaseEntityFromDB(baseEntity);
                // The model folder is the external directory plus SketchUp_Viewer/models and the
                // warehouse id. Example: id abc gives …/SketchUp_Viewer/models/abc.
                String path = FileUtils.getExternalFileDirectory()
                        + "/SketchUp_Viewer/models"
                        + File.separator;
                String warehouseid = localModel.getBaseEntity().getWarehouseid();
                FileUtils.deleteDirectory(path + warehouseid);
                viewEntities.remove(index);
                vcontent.masterEntityContent.remove(baseEntity);
                listener.onModelDeleted(warehouseid);
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelOperations,
                        MMVAnalytics.GAEventAction.kModelDelete, warehouseid);
            }
        }
    }

    void importSkpFile(AppEnums.CloudType cloudType, String fileUrl) {
        importManager.importSkpFile(cloudType, fileUrl);
    }

    /**
     * Opens the entry at index in the given view. An empty list does nothing. Home models launch
     * through launchModel and home collections are opened. Cloud files launch or report not
     * downloaded, and cloud folders are entered. SD card files are imported and SD card folders
     * are entered.
     */
    void launchEntity(int index, boolean viewerOpen, AppEnums.CloudType cloudType) {
        ScreenContent vcontent = screenContentMap.get(cloudType);
        List viewEntities = vcontent.entityContent;
        if (viewEntities.size() > 0) {
            if (cloudType == AppEnums.CloudType.kLocal) {
                if (index >= 0 && index < viewEntities.size()) {
                    BaseEntity linkedBaseEntity = (BaseEntity) viewEntities.get(index);

                    if (linkedBaseEntity == null) {
                        return;
                    }
                    if (linkedBaseEntity.getCollection() == null) {
                        launchModel(linkedBaseEntity, viewerOpen, index, cloudType);
                    } else {
                        // Opening a collection records today's date as its last launch date.
                        daoWrapper.updatelastLaunchDateforBaseEntity(linkedBaseEntity.getId(),
                                Utils.getTodaysDate());
                        BreadCrumbContent breadTag;
                        int children = daoWrapper.getBaseEntityChildrencount(linkedBaseEntity.getId());
                        // With children already stored, the breadcrumb is pushed and the grid
                        // reloads from the database at once. The server query below runs either
                        // way when online.
                        if (children != 0) {
                            breadTag = new BreadCrumbContent(linkedBaseEntity.getWarehouseid(),
                                    linkedBaseEntity.getTitle());
                            vcontent.breadcrumbContent.add(breadTag);
                            listener.addBreadCrumb(breadTag, AppEnums.CloudType.kLocal);
                            updateHomeGrid();
                        }

                        Log.d(LOG_TAG, "Doing models in collection query");

                        if (Connectivity.isConnected()) {
                            bCollectionSearchInProg = true;
                            // The pending breadcrumb is kept only for a collection with no stored
                            // children and no query already pending. Example: first open of an
                            // empty collection shows a progress dialog, and searchFinished pushes
                            // the breadcrumb later. An open with 12 stored children pushes it now.
                            if (currCollSearchID == null && children == 0) {
                                currCollSearchID = new BreadCrumbContent(
                                        linkedBaseEntity.getWarehouseid(),
                                        linkedBaseEntity.getTitle());
                                listener.showProgressDialog();
                            }

                            userSearchMgr.startCollectionSearch(linkedBaseEntity,
                                    AppEnums.WareHouseFilterType.WarehouseEntityTypeAny,
                                    Utils.defaultSearchSortType);

                            // The event value is the breadcrumb depth after the push.
                            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kCollectionOperations,
                                    MMVAnalytics.GAEventAction.kCollectionTraverse, "", vcontent.breadcrumbContent.size());
                        } else {
                            listener.onConnectionError();
                        }
                    }
                }
            } else if (cloudType == AppEnums.CloudType.kDropbox
                    || cloudType == AppEnums.CloudType.kTConnect) {
                CloudFile cloudFile = (CloudFile) viewEntities.get(index);

                if (cloudFile != null && cloudFile.isFile) {
                    // A fully downloaded cloud file launches its stored model by file id.
                    // Otherwise the viewer is opened if it is already open or the file is not
                    // NotDownloaded, for example InProgress. Otherwise the UI is told the file is
                    // not downloaded.
                    if (cloudFile.status == AppEnums.ModelStatus.FullyDownloaded) {
                        Model model = DaoWrapper.getInstance().getModel(cloudFile.id);
                        if (model != null) {
                            launchModel(model.getBaseEntity(), false, index, cloudType);
                        }
                    } else if (viewerOpen || cloudFile.status != AppEnums.ModelStatus.NotDownloaded) {
                        listener.launchViewer(cloudFile.id, cloudType, index);
                    } else {
                        listener.onLaunchingNotDownloadedModel(index);
                    }
                } else {
                    updateBreadCrumb(cloudType, vcontent, cloudFile);
                }
            } else if (cloudType == AppEnums.CloudType.kSDCard) {
                CloudFile f = (CloudFile) viewEntities.get(index);
                // The path is checked on the device before import or navigation; a missing path
                // shows the import error alert.
                if (new File(f.fileUrl).exists()) {
                    if (f.isFile) // import model
                    {
                        importSkpFile(cloudType, f.fileUrl);
                    } else // directory always
                    {
                        updateBreadCrumb(cloudType, vcontent, f);
                    }
                } else {
                    listener.showFileImportErrorAlert();
                }


            }

        }
    }

    /**
     * Pushes a breadcrumb for the folder and lists its contents. The folder's CloudFile is kept as
     * metaDataTag so getCloudFiles can list it later. The SD card works offline; other views need
     * a connection.
     */
    private void updateBreadCrumb(AppEnums.CloudType cloudType, ScreenContent vcontent, CloudFile cloudFile) {
        BreadCrumbContent breadTag;
        if (Connectivity.isConnected() || cloudType == AppEnums.CloudType.kSDCard) {
            // launch folder
            breadTag = new BreadCrumbContent(cloudFile.fileUrl,
                    cloudFile.name);
            breadTag.metaDataTag = (cloudFile);
            vcontent.breadcrumbContent.add(breadTag);
            listener.addBreadCrumb(breadTag, cloudType);
            // The view's search string is cleared when a folder is opened.
            clearViewTypeSearchString(cloudType);
            getCloudFiles(cloudType);
        } else {
            listener.onConnectionError();
        }
    }

    /**
     * Reads the stored model from the database by warehouse id, so the check uses the stored
     * status rather than the list's copy. With the viewer closed, a NotDownloaded model only
     * triggers the not-downloaded callback. Otherwise fully downloaded and bundled models launch
     * offline, and any other status launches only when connected.
     */
    private void launchModel(BaseEntity linkedBaseEntity, boolean viewerOpen, int index, AppEnums.CloudType cloudType) {
        Model model = linkedBaseEntity.getModel();
        String warehouseId = model.getBaseEntity().getWarehouseid();
        Model storedModel = daoWrapper.getModel(model.getBaseEntity().getWarehouseid());
        if (warehouseId != null) {
            if (!viewerOpen) {
                if (AppEnums.ModelStatus.NotDownloaded.ordinal() == storedModel.getStatus()
                        .intValue()) {
                    listener.onLaunchingNotDownloadedModel(index);
                    return;
                }
            }
        }
        int status = storedModel.getStatus();
        if (status == AppEnums.ModelStatus.FullyDownloaded.ordinal() || status == AppEnums.ModelStatus.BundledModel.ordinal() || Connectivity.isConnected()) {
            listener.launchViewer(warehouseId, cloudType, index);
        } else {
            listener.onConnectionError();
        }
    }


    /**
     * Sets the status on the in-memory Model of a home entry only; this method makes no DaoWrapper
     * call. Collections and other views are left alone.
     */
    void updateDbonDownloadAffected(int index, AppEnums.CloudType cloudType, AppEnums.ModelStatus status) {
        List<BaseEntity> viewEntities = screenContentMap.get(cloudType).entityContent;
        if (cloudType == AppEnums.CloudType.kLocal) {
            BaseEntity baseEntity = viewEntities.get(index);
            if (baseEntity != null && baseEntity.getCollection() == null) {
                Model test = baseEntity.getModel();
                test.setStatus(status.ordinal());
            }
        }

    }

    /**
     * Page navigation is passed to ModelSearch, and its results arrive in
     * ModelSearchListener.searchFinished.
     */
    public void doPreviousSearch() {
        searchMgr.startPreviousSearch();
    }

    public void doNextSearch() {
        searchMgr.startNextSearch();
    }

    public void getNextResults() {
        searchMgr.getNextResults();
    }

    /**
     * Runs a warehouse search with the search view's current filter and sort. The third argument
     * is true here and false in startSearch, and authorID is passed on. Returns the id that
     * ModelSearch gives.
     */
    public String startAuthorSearch(String searchString, boolean isExtentedQuery, String authorID) {
        String id = null;

        ScreenContent wcontent = screenContentMap.get(AppEnums.CloudType.kSearchWareHouse);
        id = searchMgr.startSearch(searchString, (AppEnums.WareHouseFilterType) wcontent.currentFilterOption, true, (AppEnums.SearchSortType) wcontent.currentSortOption, isExtentedQuery, authorID);

        return id;

    }

    /**
     * Searches a warehouse collection with the search view's current filter and sort, and returns
     * the id that ModelSearch gives.
     */
    public String startCollectionSearch(String collectionID) {

        String id = null;

        ScreenContent wcontent = screenContentMap.get(AppEnums.CloudType.kSearchWareHouse);
        id = searchMgr.startCollectionSearch(collectionID, (AppEnums.WareHouseFilterType) wcontent.currentFilterOption, (AppEnums.SearchSortType) wcontent.currentSortOption);

        return id;
    }

    public String startSearch(String searchString, boolean isExtentedQuery) {
        String id = null;

        ScreenContent wcontent = screenContentMap.get(AppEnums.CloudType.kSearchWareHouse);
        id = searchMgr.startSearch(searchString, (AppEnums.WareHouseFilterType) wcontent.currentFilterOption, false, (AppEnums.SearchSortType) wcontent.currentSortOption, isExtentedQuery, null);

        return id;
    }

    /**
     * Stops an in-flight collection fetch; breadCrumbHomeClicked uses it before reloading the
     * root.
     */
    private void cancelEntityTask() {
        userSearchMgr.cancelCollEntityFetchAsyncTask();
    }

    boolean getUserNextCollectionEntity() {
        return userSearchMgr.getNextCollectionEntities();
    }

    /**
     * The public form clears both the visible and the master list.
     */
    public void clearViewTypeEntityContent(AppEnums.CloudType cloudType) {
        clearViewTypeEntityContent(cloudType, true);
    }

    /**
     * Nothing is cleared when either list is null. With clearMaster false, only the visible list
     * is emptied.
     */
    private void clearViewTypeEntityContent(AppEnums.CloudType cloudType, boolean clearMaster) {
        ScreenContent vcontent = getScreenContentForView(cloudType);
        if (vcontent.entityContent != null && vcontent.masterEntityContent != null) {
            vcontent.entityContent.clear();
            if (clearMaster) {
                vcontent.masterEntityContent.clear();
            }
        }
    }


    /**
     * Expects breadcrumbContent to exist, which the code relies on ScreenContent's constructor to
     * provide.
     */
    public void clearViewTypeBreadCrumbContent(AppEnums.CloudType cloudType) {
        ScreenContent vcontent = getScreenContentForView(cloudType);
        vcontent.breadcrumbContent.clear();
    }

    void clearViewTypeSearchString(AppEnums.CloudType cloudType) {
        getScreenContentForView(cloudType).searchString = "";
    }

    public void addBreadCrumbContentToViewType(AppEnums.CloudType cloudType, BreadCrumbContent breadCrumbContent) {
        getScreenContentForView(cloudType).breadcrumbContent.add(breadCrumbContent);
    }

    /**
     * Returned as Object because views store different enum types: WareHouseFilterType for kLocal
     * and CloudFilterType for cloud views. Callers cast.
     */
    public Object getFilterTypeForViewType(AppEnums.CloudType cloudType) {
        return screenContentMap.get(cloudType).currentFilterOption;
    }

    Object getSortTypeForViewType(AppEnums.CloudType cloudType) {
        return screenContentMap.get(cloudType).currentSortOption;
    }

    /**
     * Returns the expected total count for the open home collection from its stored Collection
     * counts, chosen by the filter. Example: 4 sub-collections and 10 models give 14 for Any, 10
     * for Model and 4 for Collection. It returns 0 outside kLocal, at the root, or when the entity
     * is not a collection.
     */
    int onScrollofGrid(AppEnums.CloudType cloudType) {
        int commulatedcount = 0;
        ScreenContent vcontent = getScreenContentForView(cloudType);
        if (cloudType == AppEnums.CloudType.kLocal && vcontent.breadcrumbContent.size() > 0) {
            BreadCrumbContent breadCrumb = vcontent.breadcrumbContent
                    .get(vcontent.breadcrumbContent.size() - 1);

            BaseEntity entity = daoWrapper.getBaseEntity(breadCrumb.getId());

            com.welvavex.buildings.sketchup.entity.Collection collection = entity.getCollection();
            if (collection != null) {
                AppEnums.WareHouseFilterType filterType = (AppEnums.WareHouseFilterType) getFilterTypeForViewType(cloudType);
                if (filterType != null) {
                    switch (filterType) {
                        case WarehouseEntityTypeModel:
                            commulatedcount = collection.getModelsCount();
                            break;
                        case WarehouseEntityTypeCollection:
                            commulatedcount = collection.getCollectionCount();
                            break;
                        case WarehouseEntityTypeAny:
                            commulatedcount = collection.getCollectionCount() + collection.getModelsCount();
                            break;
                    }
                }
            }
        }
        return commulatedcount;
    }

    /**
     * @param cloudType view whose entities are sorted
     * @param sortType  value chosen by user in the sort options menu
     */

    void sortEntitiesInView(AppEnums.CloudType cloudType, Object sortType) {
        ScreenContent vcontent = getScreenContentForView(cloudType);
        if (sortType != null) {
            vcontent.currentSortOption = (sortType);
            sortEntitiesInView(cloudType);
        }
    }


    /**
     * Recent order comes from a database query rather than an in-memory sort. Inside a collection
     * the collection is fetched again with recent ordering; at the root all models are fetched by
     * recency. A null filter does nothing.
     */
    private void sortByRecentInHome(final AppEnums.CloudType cloudType, final ScreenContent vcontent) {
        AppEnums.WareHouseFilterType filterType = (AppEnums.WareHouseFilterType) getFilterTypeForViewType(cloudType);
        if (filterType != null) {
            if (vcontent.breadcrumbContent.size() > 0) {
                getEntitiesInCollection(vcontent, true);
            } else {
                modelFetcher.getDBModelsSortedByRecent(filterType);
            }
        }
    }

    /**
     * Home title sorts reorder both lists in memory, and home recent sorts start a new query.
     * Dropbox, TConnect and SD card views sort only the visible list, so their master list keeps
     * the listing order that filterEntitiesInView copies from. Other views are not sorted here.
     */
    private void sortEntitiesInView(AppEnums.CloudType cloudType) {
        ScreenContent vcontent = getScreenContentForView(cloudType);
        Object object = getScreenContentForView(cloudType).currentSortOption;
        AppEnums.LocalSortType type = (AppEnums.LocalSortType) object;
        if (vcontent.entityContent != null) {
            if (cloudType == AppEnums.CloudType.kLocal) {
                if (type == AppEnums.LocalSortType.SortByLocalRecentNewToOld
                        || type == AppEnums.LocalSortType.SortByLocalRecentOldToNew) {
                    sortByRecentInHome(cloudType, vcontent);

                } else if (type == AppEnums.LocalSortType.SortByLocalTitleAscending) {
                    Collections.sort(vcontent.masterEntityContent, SortHelper.SortBaseEntityByTitleAsc);
                    Collections.sort(vcontent.entityContent, SortHelper.SortBaseEntityByTitleAsc);
                } else if (type == AppEnums.LocalSortType.SortByLocalTitleDescending) {
                    Collections.sort(vcontent.masterEntityContent, SortHelper.SortBaseEntityByTitleDesc);
                    Collections.sort(vcontent.entityContent, SortHelper.SortBaseEntityByTitleDesc);
                }
            } else if (cloudType == AppEnums.CloudType.kDropbox || cloudType == AppEnums.CloudType.kTConnect
                    || cloudType == AppEnums.CloudType.kSDCard) {
                if (type == AppEnums.LocalSortType.SortByLocalTitleAscending) {
                    Collections.sort(vcontent.entityContent, SortHelper.SortCloudFileByTitleAsc);
                } else if (type == AppEnums.LocalSortType.SortByLocalTitleDescending) {
                    Collections.sort(vcontent.entityContent, SortHelper.SortCloudfileByTitleDesc);
                } else if (type == AppEnums.LocalSortType.SortByLocalRecentNewToOld) {
                    Collections.sort(vcontent.entityContent, SortHelper.SortCloudByRecentNewToOld);
                } else if (type == AppEnums.LocalSortType.SortByLocalRecentOldToNew) {
                    Collections.sort(vcontent.entityContent, SortHelper.SortCloudByRecentOldToNew);
                }

            }
        }


    }

    /**
     * Stores the filter even when it is null, after which nothing else happens. For kLocal the
     * filter is applied by re-querying through updateHomeGrid. For cloud and SD card views the
     * visible list is rebuilt from the master list and sorted. Example: master [Plans folder,
     * house.skp file] with CloudFolder leaves [Plans].
     */
    void filterEntitiesInView(AppEnums.CloudType cloudType, Object filterType) {
        ScreenContent vcontent = getScreenContentForView(cloudType);
        vcontent.currentFilterOption = (filterType);
        if (vcontent.currentFilterOption != null) {
            if (cloudType == AppEnums.CloudType.kLocal) {
                updateHomeGrid();
            } else if (cloudType == AppEnums.CloudType.kTConnect
                    || cloudType == AppEnums.CloudType.kDropbox
                    || cloudType == AppEnums.CloudType.kSDCard) {

                AppEnums.CloudFilterType cFilterType = (AppEnums.CloudFilterType) filterType;
                if (vcontent.entityContent != null) {
                    vcontent.entityContent.clear();
                    if (cFilterType == AppEnums.CloudFilterType.CloudBoth) {
                        vcontent.entityContent.addAll(vcontent.masterEntityContent);
                    } else {
                        for (CloudFile cloudFile : (List<CloudFile>) vcontent.masterEntityContent) {
                            if (cFilterType == AppEnums.CloudFilterType.CloudFolder) {
                                if (!cloudFile.isFile) {
                                    vcontent.entityContent.add(cloudFile);
                                }
                            } else if (cFilterType == AppEnums.CloudFilterType.CloudFile) {
                                if (cloudFile.isFile) {
                                    vcontent.entityContent.add(cloudFile);
                                }
                            }

                        }
                    }

                    sortEntitiesInView(cloudType);
                }


            }
        }

    }


    /**
     * Lists the root when no breadcrumb is open, or else the folder stored in the top breadcrumb,
     * using that folder's fileType. Results arrive in CloudFileProvider.fileListingFinished.
     */
    void getCloudFiles(AppEnums.CloudType cloudType) {
        if (cloudType == AppEnums.CloudType.kDropbox || cloudType == AppEnums.CloudType.kTConnect
                || cloudType == AppEnums.CloudType.kSDCard) {
            ScreenContent vcontent = getScreenContentForView(cloudType);
            if (vcontent.breadcrumbContent.size() == 0)// when empty the root
            // path should be the home
            // path;
            {
                getCloudFiles(cloudType.ordinal(), null, CloudConstants.FileType.kRoot);
            } else {
                BreadCrumbContent breadTag = (BreadCrumbContent) vcontent.breadcrumbContent
                        .get(vcontent.breadcrumbContent.size() - 1);
                CloudFile cloudFile = (CloudFile) breadTag.metaDataTag;
                getCloudFiles(cloudType.ordinal(), cloudFile, cloudFile.fileType);
            }


        }
    }

    private void getCloudFiles(final int cloudTypeIndex, final CloudFile cloudFile, CloudConstants.FileType fileType) {
        // The SD card is listed offline; other sources need a connection. Without one, an error is
        // shown only if a listener is registered.
        if (Connectivity.isConnected() || cloudTypeIndex == AppEnums.CloudType.kSDCard.ordinal()) {

            importManager.getFilesfromSource(cloudTypeIndex, cloudFile, fileType);
        } else if (listener != null) {
            listener.onConnectionError();
        }


    }


    /**
     * The query is stored on the view before the search starts; results arrive in
     * cloudSearchFinished.
     */
    void searchCloud(String searchQuery, AppEnums.CloudType cloudType) {
        ScreenContent vcontent = getScreenContentForView(cloudType);
        vcontent.searchString = searchQuery;
        importManager.searchCloud(searchQuery, cloudType);
    }

    /**
     * Sign-out empties the home and TConnect views' lists and breadcrumbs and leaves Dropbox and
     * SD card views as they are.
     */
    void userSignedOut() {
        clearViewTypeEntityContent(AppEnums.CloudType.kLocal);
        clearViewTypeBreadCrumbContent(AppEnums.CloudType.kLocal);
        clearViewTypeEntityContent(AppEnums.CloudType.kTConnect);
        clearViewTypeBreadCrumbContent(AppEnums.CloudType.kTConnect);
    }

    boolean checkDownloadProgressForCloud(AppEnums.CloudType cloudType) {
        boolean result = false;
        // Home downloads are checked through ModelDownloader for private models; cloud types are
        // asked of ImportManager.
        if (cloudType == AppEnums.CloudType.kLocal) {
            Log.d(LOG_TAG, "Check download progress called for 3dwarehouse");
            result = ModelDownloader.getInstance().isPrivateModelDownloadInProgress();
        } else {
            Log.d(LOG_TAG, "Check download progress called");
            result = importManager.checkDownloadProgressForCloud(cloudType);
        }

        return result;
    }



    /**
     * Scans from the top of the stack for the clicked id and cuts every entry above it, keeping
     * the clicked one. Example: [A, B, C, D] with B clicked becomes [A, B]. With no match the
     * stack is unchanged.
     */
    private void clearTrailingBreadCrumbs(BreadCrumbContent breadCrumbTag,
                                          ScreenContent vcontent) {

        List<BreadCrumbContent> breadcrumbContent = vcontent.breadcrumbContent;
        Log.d(LOG_TAG, "BreadCrumbContent size" + breadcrumbContent.size());
        int size = breadcrumbContent.size();
        List<BreadCrumbContent> test = breadcrumbContent;
        for (int i = size - 1; i >= 0; i--) {

            BreadCrumbContent tag = (BreadCrumbContent) breadcrumbContent.get(i);
            if (tag.getId().equals(breadCrumbTag.getId())) {
                // subList(...).clear() removes the range from the backing breadcrumb list itself.
                test.subList(i + 1, test.size()).clear();
                break;
            }

        }
    }

    /**
     * Home breadcrumbs work offline and reload from the database. Cloud breadcrumbs need a
     * connection except on the SD card; offline, the error is shown and the breadcrumb bar is
     * redrawn from the unchanged content. The warehouse search view is ignored.
     */
    public void breadCrumbTextClicked(BreadCrumbContent tag,
                                      AppEnums.CloudType breadtype) {
        ScreenContent vcontent = getScreenContentForView(breadtype);
        if (breadtype == AppEnums.CloudType.kLocal) {
            BreadCrumbContent breadCrumbTag = tag;
            clearTrailingBreadCrumbs(breadCrumbTag, vcontent);
            updateHomeGrid();
        } else if (breadtype != AppEnums.CloudType.kSearchWareHouse) {
            if (Connectivity.isConnected() || breadtype == AppEnums.CloudType.kSDCard) {
                clearTrailingBreadCrumbs(tag, vcontent);
                if (breadtype == AppEnums.CloudType.kDropbox || breadtype == AppEnums.CloudType.kTConnect || breadtype == AppEnums.CloudType.kSDCard) {
                    getCloudFiles(breadtype);
                }


            } else {
                listener.onConnectionError();
                listener.initializeBreadCrumbView(vcontent);
            }
        }

    }

    /**
     * For the home view, the stack is emptied, any collection fetch is cancelled and the root
     * models are queried with the stored filter and sort; the stack is cleared again after that
     * request. Cloud views return to the root listing, which needs a connection except on the SD
     * card.
     */
    void breadCrumbHomeClicked(AppEnums.CloudType cloudType) {
        if (cloudType == AppEnums.CloudType.kLocal) {
            clearViewTypeBreadCrumbContent(cloudType);
            Log.d(LOG_TAG, "Models refreshed");
            cancelEntityTask();
            AppEnums.WareHouseFilterType filterType = (AppEnums.WareHouseFilterType) getFilterTypeForViewType(cloudType);
            if (filterType != null) {
                getDbModels(filterType, (AppEnums.LocalSortType) getSortTypeForViewType(cloudType));
            }
            clearViewTypeBreadCrumbContent(AppEnums.CloudType.kLocal);

        } else if (Connectivity.isConnected() || cloudType == AppEnums.CloudType.kSDCard) {
            clearViewTypeBreadCrumbContent(cloudType);
            getCloudFiles(cloudType);
        } else {
            listener.onConnectionError();
            ScreenContent vcontent = getScreenContentForView(cloudType);
            listener.initializeBreadCrumbView(vcontent);
        }
    }


    /**
     * After a network failure, downloads shown as InProgress in that view revert to NotDownloaded,
     * entries being cast to CloudFile. ImportManager is told in every case, even when the view has
     * no list.
     */
    void changeDownloadStatusForCloudModelsonNWFailure(AppEnums.CloudType type) {
        ScreenContent content = screenContentMap.get(type);
        if (content != null) {
            List entities = content.entityContent;
            if (entities != null) {
                for (int i = 0; i < entities.size(); i++) {
                    CloudFile e = (CloudFile) entities.get(i);
                    if (e.status == AppEnums.ModelStatus.InProgress) {
                        e.status = AppEnums.ModelStatus.NotDownloaded;
                    }

                }
            }
        }
        importManager.handleNetworkFailure();


    }

    /**
     * Singleton reference set by getInstance and cleared by destroy.
     */
    private static AppUIController uiController;
}
