/*
 * AppUIController owns the per-view screen content and does the loading, downloading and cloud
 * work, calling back into this activity, which pushes the resulting lists into one grid adapter
 * and one list adapter and shows alerts. The current view type, recorded by the title bar through
 * onViewTypeChanged, gates most refreshes: updates for any other view are ignored. Warehouse
 * search and details live in fragments found by tag, and download messages are matched to rows by
 * model id. A download that needs sign-in is remembered until refresh3DWSignInStatus runs.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.welvavex.android.utils.Connectivity;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.cloudimporter.CloudUserInfo;
import com.welvavex.buildings.sketchup.cloudimporter.DropBoxHelper;
import com.welvavex.buildings.sketchup.cloudimporter.ImportManager;
import com.welvavex.buildings.sketchup.cloudimporter.SAFFile;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.ConnectionFailureListener;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.SPManager;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.downloads.ModelDownloader;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.jni.EntitlementsManager;
import com.welvavex.buildings.sketchup.ui.adapter.HomeScreenCellAdapter;
import com.welvavex.buildings.sketchup.ui.adapter.HomeScreenListAdapter;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntityController;
import com.welvavex.buildings.sketchup.ui.apptour.UserGuideView;
import com.welvavex.buildings.sketchup.ui.fragment.EntitlementsDialogFragment;
import com.welvavex.buildings.sketchup.ui.fragment.MobileSearchFragment;
import com.welvavex.buildings.sketchup.ui.fragment.PopUpHelperFragment;
import com.welvavex.buildings.sketchup.ui.fragment.SearchDetailFragment;
import com.welvavex.buildings.sketchup.ui.fragment.SearchViewFragment;
import com.welvavex.buildings.sketchup.ui.helpers.BreadCrumbContent;
import com.welvavex.buildings.sketchup.ui.helpers.HomeScreenListener;
import com.welvavex.buildings.sketchup.ui.helpers.HomeUIControllerListener;
import com.welvavex.buildings.sketchup.ui.helpers.PopupHelperListener;
import com.welvavex.buildings.sketchup.ui.helpers.TitleSearchBarListener;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub screen the splash starts. It shows the local library, the cloud and device file views
 * and, in a fragment, the warehouse search, and is the listener of AppUIController, the title bar,
 * the breadcrumb bar and the home adapters. Download progress arrives as ModelDownloader's local
 * broadcasts.
 */
public class HomeScreenActivity extends SketchUpBaseActivity implements HomeUIControllerListener,
        HomeScreenListener, TitleSearchBarListener, BreadCrumbCallbacks, PopupHelperListener,
        SearchViewFragment.SearchViewFragmentCallback, SearchDetailFragment.Callbacks,
        MobileSearchFragment.MobileSearchCallbacks, ConnectionFailureListener, EntitlementsDialogFragment.Listener {

    private static final String MOBILE_SEARCH_TAG = "MobileSearchFragment";
    /**
     * Request codes for alerts started for a result; onActivityResult also matches the literal
     * codes 101, 115, 302 and 303.
     */
    private static final int DEV_MODE_ALERT = 117;
    private static final int DELETE_ALERT = 118;
    private static final int INFO_ALERT = 119;
    private static final String ENTITLEMENTS_TAG = "EntitlementsDialog";

    /**
     * Set in onCreate and cleared in onDestroy only by the same object, so a newer screen's
     * registration survives an older one's teardown.
     */
    private static HomeScreenActivity instance;

    /**
     * Obtained through getInstance(this); it keeps view state across recreation and is destroyed
     * only when the screen finishes.
     */
    private AppUIController uiController;
    /**
     * Written only by onViewTypeChanged; starts as the local library.
     */
    private AppEnums.CloudType currentViewType = AppEnums.CloudType.kLocal;
    private TitleSearchBar titleSearchBar;
    private BreadCrumb breadCrumb;
    private View homeContent;
    private GridView gridView;
    private ListView listView;
    private HomeScreenCellAdapter cellAdapter;
    private HomeScreenListAdapter listAdapter;
    private SideMenuView sideMenu;
    /**
     * Pending work for after warehouse sign-in, taken and cleared in refresh3DWSignInStatus: a
     * library model or a warehouse result, plus whether the viewer should open.
     */
    private Model modelToDownloadAfterAuth;
    private ModelData modelDataToDownloadAfterAuth;
    private boolean isLaunchNeeded;
    /**
     * Row chosen for deletion, held until the DELETE_ALERT confirmation returns to
     * onActivityResult.
     */
    private int deleteIndex;
    /**
     * Cloud to open if the re-import alert, request 101, returns 200.
     */
    private AppEnums.CloudType reimportCloudType;
    /**
     * Warehouse result whose details are open, or -1 when the details came from a home row; used
     * to restore the search grid position on close.
     */
    private int searchDetailIndex = -1;

    /**
     * DWLD_MSG_TYPE: 700 started, 701 finished, 702 progress, 703 SKP missing, 704 failed, 705
     * connection error.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each message is routed by model id to the home row index (-1 when absent), the
            // search fragment if its view exists, and the detail fragment only if it shows this
            // model.
            String modelId = intent.getStringExtra("DWLD_MODELID");
            int index = cellAdapter.getModelIndex(modelId);
            SearchViewFragment searchFragment = getSearchFragment();
            SearchDetailFragment detail = getSearchDetail(modelId);
            // An intent without DWLD_MSG_TYPE reads as 0, matches no case and is ignored.
            switch (intent.getIntExtra("DWLD_MSG_TYPE", 0)) {
                case 700:
                    if (index > -1) {
                        cellAdapter.updateUIOnDownloadStart(index, gridView);
                        listAdapter.updateUIOnDownloadStart(index, listView);
                    }
                    if (searchFragment != null) {
                        searchFragment.updateUIOnModelDownloadStart(modelId);
                    }
                    if (detail != null) {
                        detail.changeModelDownloadOrCancelButtonTo(true, true);
                        detail.setProgressBarVisibility(View.VISIBLE);
                    }
                    break;
                case 701:
                    // A model downloaded from the warehouse is not in the home list yet.
                    if (index > -1) {
                        // The database row is marked fully downloaded before the cells redraw, so
                        // a later refresh from the database shows the same state.
                        uiController.updateDbonDownloadAffected(index, AppEnums.CloudType.kLocal, AppEnums.ModelStatus.FullyDownloaded);
                        cellAdapter.updateUIOnDownloadFinish(index, gridView);
                        listAdapter.updateUIOnDownloadFinish(index, listView);
                    } else {
                        // Instead the whole home content is rebuilt from the controller.
                        uiController.updateHomeGrid();
                    }
                    if (searchFragment != null) {
                        searchFragment.modelDownloadFinished(modelId);
                    }
                    if (detail != null) {
                        // Forces the bar to full, since the last progress message may have been
                        // below 1.
                        detail.setProgress(1.0f);
                        detail.changeModelDownloadOrCancelButtonTo(false, false);
                    }
                    break;
                case 702:
                    // A missing progress extra reads as 0; the detail fragment gets no update for
                    // this message.
                    float progress = intent.getFloatExtra("DWLD_PROG", 0);
                    if (index > -1) {
                        cellAdapter.updateProgress(index, gridView, progress);
                        listAdapter.updateProgress(index, listView, progress);
                    }
                    if (searchFragment != null) {
                        searchFragment.modelDownloadProgress(progress, modelId);
                    }
                    break;
                case 703:
                    // The three failure codes all end in onDownloadStopped, so the row, the search
                    // result and the detail button return to not downloaded; they differ only in
                    // the alert shown.
                    showInvalidModelAlert();
                    onDownloadStopped(modelId);
                    break;
                case 704:
                    showInfoAlert(R.string.Download_Failed);
                    onDownloadStopped(modelId);
                    break;
                case 705:
                    showConnectionError();
                    onDownloadStopped(modelId);
                    break;
            }
        }
    };

    /**
     * Null while no home screen exists.
     */
    public static HomeScreenActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        instance = this;
        // Fields of the base activity: they ask it to watch connectivity and to report failures to
        // this screen through the ConnectionFailureListener registered next.
        isNetworkCheckNeeded = true;
        isNetworkFailureToBeHandled = true;
        registerConnectionFailureListener(this);

        // The controller receives this activity for its calls back, and both adapters report row
        // actions through HomeScreenListener.
        uiController = AppUIController.getInstance(this);
        uiController.registerListener(this);
        titleSearchBar = (TitleSearchBar) findViewById(R.id.action_bar);
        homeContent = findViewById(R.id.ll_home_content);
        breadCrumb = new BreadCrumb(this, (ViewGroup) findViewById(R.id.rl_home_breadcrumbsbar));
        breadCrumb.registerCallBack(this);
        cellAdapter = new HomeScreenCellAdapter(this);
        cellAdapter.registerHomeListener(this);
        listAdapter = new HomeScreenListAdapter(this);
        listAdapter.registerHomeListener(this);
        gridView = (GridView) findViewById(R.id.gv_home);
        gridView.setAdapter(cellAdapter);
        // Tablets get three columns; phones keep the layout's column count.
        if (Utils.isTablet(this)) {
            gridView.setNumColumns(3);
        }
        listView = (ListView) findViewById(R.id.lv_home);
        listView.setAdapter(listAdapter);
        sideMenu = (SideMenuView) findViewById(R.id.side_menu);

        // Setting the local view first makes the title bar report kLocal, so currentViewType is
        // set before the grid is filled.
        showViewType(AppEnums.CloudType.kLocal);
        uiController.updateHomeGrid();
        uiController.checkUpdate(UserInfoManager.getInstance().getSignedInUser());
        // Handles a file forwarded by the splash on first launch; onNewIntent repeats this for a
        // screen that is already running.
        importForwardedFile();
        checkForAppStoreUpdate(getPackageName(), this, new Handler());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because importForwardedFile reads getIntent().
        setIntent(intent);
        importForwardedFile();
    }

    /**
     * Download broadcasts are followed only while this screen is in front; on return the visible
     * cells are redrawn from the database, and a token the Dropbox sign-in handed back is taken.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so no download broadcast touches the views while
        // the screen is in the background.
        mBroadCastMgr.registerReceiver(downloadReceiver, new IntentFilter("MMV_DOWNLOADS_BROADCAST"));
        SearchViewFragment searchFragment = getSearchFragment();
        // The warehouse view refreshes its fragment's grid and list from the database; any other
        // view reloads the adapters from the controller's content.
        if (currentViewType != AppEnums.CloudType.kSearchWareHouse) {
            updateViewEntityContent(currentViewType);
        } else if (searchFragment != null) {
            searchFragment.refreshSearchGridFromDB();
            searchFragment.refreshSearchListFromDB();
        }
        // All three must hold: Dropbox is shown, no token is stored yet, and checkAuthenticate
        // reports a finished sign-in.
        if (currentViewType == AppEnums.CloudType.kDropbox && DropBoxHelper.getAccessToken() == null && DropBoxHelper.checkAuthenticate()) {
            showDropboxAccount();
        }
        MMVApplication.getInstance().showSideloadUpdateAlert(this);
        // After the first layout, which places the views the guide points at.
        homeContent.post(new Runnable() {
            @Override
            public void run() {
                showGuideIfNecessary();
            }
        });
        // Passing null shows a failure only when no entitlements dialog is present.
        showEntitlementsFailure(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBroadCastMgr.unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onDestroy() {
        // A screen recreated after a configuration change keeps the controller's view state.
        if (isFinishing()) {
            uiController.destroy();
        }
        // Another HomeScreenActivity may already have replaced instance; clearing only this one
        // keeps the newer screen reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the side menu, then leaves a cloud or warehouse view for the local
        // library when no fragment is stacked, and only otherwise uses the default behaviour.
        if (sideMenu.isOpen()) {
            sideMenu.close();
        } else if (getFragmentManager().getBackStackEntryCount() == 0 && currentViewType != AppEnums.CloudType.kLocal) {
            onHomeClicked();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only a 200 result reopens the cloud chosen in showCloudModelUpdateDialog.
                if (resultCode == 200) {
                    showCloudView(reimportCloudType);
                }
                break;
            case 115:
                // Only result 201 leads on to warehouse sign-in.
                if (resultCode == 201) {
                    signInWarehouse();
                }
                break;
            case 302:
                if (resultCode == 200) {
                    openStorePage();
                }
                break;
            case 303:
                MMVApplication.getInstance().handleSideloadUpdateAlertResult(this, resultCode);
                break;
            case DEV_MODE_ALERT:
                // Dev mode is switched on only when data came back with dev_passwd_status true.
                if (data != null && data.getBooleanExtra("dev_passwd_status", false)) {
                    SPManager.putBoolean("DEV_MODE", true);
                }
                break;
            case DELETE_ALERT:
                if (resultCode == 200) {
                    // deleteIndex was stored by onDeleteClicked before the alert opened.
                    uiController.onDeleteConfirmed(deleteIndex, currentViewType);
                }
                break;
        }
    }

    /**
     * A file opened from another app arrives from the splash as the intent's data: a content Uri
     * is copied in through the storage access framework, a file Uri is imported as a device file.
     */
    private void importForwardedFile() {
        Uri uri = getIntent().getData();
        // The flag is cleared before importing, so a later resume or intent with the same data
        // does not import the file again.
        if (Utils.isFTAFromSplash && uri != null) {
            Utils.isFTAFromSplash = false;
            // A Uri with the file scheme is imported by path; any other scheme goes through
            // SAFFile, and a null CloudFile means the file could not be read.
            if ("file".equals(uri.getScheme())) {
                uiController.importSkpFile(AppEnums.CloudType.kSDCard, uri.getPath());
            } else {
                CloudFile file = new SAFFile(uri, this).getCloudFile();
                if (file != null) {
                    uiController.downloadCloudFile(file, AppEnums.CloudType.kStorageAccessFramework);
                } else {
                    showFileImportErrorAlert();
                }
            }
        }
    }

    /**
     * The title bar reports the type back through onViewTypeChanged.
     */
    private void showViewType(AppEnums.CloudType cloudType) {
        ScreenContent content = uiController.getScreenContentForView(cloudType);
        titleSearchBar.registerListener(this);
        // setTitleBarContent calls back onViewTypeChanged, so currentViewType already equals
        // cloudType when the breadcrumb and content below check it; called in another order they
        // would ignore the new view.
        titleSearchBar.setTitleBarContent(cloudType, content);
        initializeBreadCrumbView(content);
        showGridOrList();
        updateViewEntityContent(cloudType);
    }

    private void showCloudView(AppEnums.CloudType cloudType) {
        showViewType(cloudType);
        // The device folder needs no account; other clouds list files only with stored sign-in
        // info, and otherwise the sign-in flow starts with its dialog.
        if (cloudType == AppEnums.CloudType.kSDCard || MMVApplication.getInstance().getCloudSignedInfo(cloudType) != null) {
            uiController.getCloudFiles(cloudType);
        } else {
            signIntoCloud(cloudType, true);
        }
    }

    private void showWarehouse(Bundle args) {
        SearchViewFragment fragment = new SearchViewFragment();
        fragment.setUIArguments(args);
        // Added without the back stack, so back does not pop it; onBackPressed sends the user to
        // onHomeClicked, which removes it.
        getFragmentManager().beginTransaction().add(R.id.search, fragment, SearchViewFragment.FRAGMENT_TAG).commit();
    }

    /**
     * The phone toggle's tag holds grid_view while the list is shown; tablets have no toggle.
     */
    private void showGridOrList() {
        ImageView toggle = titleSearchBar.getPhUIToggleIcon();
        // Comparing through Integer.valueOf avoids unboxing a null tag; a tablet has no toggle, so
        // the grid is shown.
        boolean showList = toggle != null && Integer.valueOf(R.drawable.grid_view).equals(toggle.getTag());
        gridView.setVisibility(showList ? View.GONE : View.VISIBLE);
        listView.setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    private SearchViewFragment getSearchFragment() {
        SearchViewFragment fragment = (SearchViewFragment) getFragmentManager().findFragmentByTag(SearchViewFragment.FRAGMENT_TAG);
        // A fragment with no view counts as absent, so callers skip it instead of updating a view
        // that does not exist.
        return fragment != null && fragment.getView() != null ? fragment : null;
    }

    /**
     * The detail fragment when it shows the warehouse model with this id, else null.
     */
    private SearchDetailFragment getSearchDetail(String modelId) {
        SearchDetailFragment detail = (SearchDetailFragment) getFragmentManager().findFragmentByTag(SearchDetailFragment.FRAGMENT_TAG);
        // The null checks cover a missing detail fragment and one with no current search detail.
        if (detail != null && detail.getCurrentSearchDetail() != null && detail.getCurrentSearchDetail().modelId.equals(modelId)) {
            return detail;
        }
        return null;
    }

    private void startViewer(String modelId) {
        startActivity(new Intent(this, ModelViewerActivity.class).putExtra("MODEL_ID", modelId));
    }

    private void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName())));
    }

    private void showInfoAlert(int messageID) {
        // The progress dialog is cancelled first, so a failure also ends the wait indicator.
        cancelGIFProgressDialog();
        showAlertDialog(INFO_ALERT, -1, messageID, R.string.Dismiss);
    }

    private void onDownloadStopped(String modelId) {
        int index = cellAdapter.getModelIndex(modelId);
        // Only a model already in the home list has its database status reset; a warehouse-only
        // download just updates the search views.
        if (index > -1) {
            uiController.updateDbonDownloadAffected(index, AppEnums.CloudType.kLocal, AppEnums.ModelStatus.NotDownloaded);
            cellAdapter.updateUIOnModelDownloadCancel(index, gridView);
            listAdapter.updateUIOnModelDownloadCancel(index, listView);
        }
        SearchViewFragment searchFragment = getSearchFragment();
        if (searchFragment != null) {
            searchFragment.updateUIOnModelDownloadCancel(modelId);
        }
        SearchDetailFragment detail = getSearchDetail(modelId);
        if (detail != null) {
            detail.changeModelDownloadOrCancelButtonTo(false, true);
        }
    }

    public AppEnums.CloudType getCurrentViewType() {
        return currentViewType;
    }

    /**
     * Closes the fragment on top of the back stack (the guide popup, details, recent searches).
     */
    public void closeFragment() {
        getFragmentManager().popBackStack();
    }

    public void refresh3DWSignInStatus(boolean signInStatus, int resultStatus) {
        // Any result other than RESULT_OK changes nothing, not even the title bar.
        if (resultStatus != RESULT_OK) {
            return;
        }
        if (signInStatus) {
            uiController.checkUpdate(UserInfoManager.getInstance().getSignedInUser());
            // The pending work is taken and cleared before acting, so a second sign-in result
            // cannot repeat it.
            Model model = modelToDownloadAfterAuth;
            ModelData modelData = modelDataToDownloadAfterAuth;
            modelToDownloadAfterAuth = null;
            modelDataToDownloadAfterAuth = null;
            // When there is no pending model, or checkPrivateModelAuthorization returns true, the
            // pending warehouse result is downloaded instead if there is one.
            if (model != null && !uiController.checkPrivateModelAuthorization(model, isLaunchNeeded)) {
                // A model without an available update is downloaded; one with an update starts
                // updating, and its cell changes only if updateModel accepts the update.
                if (!model.getBaseEntity().getIsupdateavailable()) {
                    uiController.downloadModelEntity(model);
                } else if (uiController.updateModel(model)) {
                    onModelUpdateStart(model.getBaseEntity());
                }
                // The viewer opens by warehouse id at once, without waiting for the download.
                if (isLaunchNeeded) {
                    startViewer(model.getBaseEntity().getWarehouseid());
                }
            } else if (modelData != null) {
                ModelDownloader.getInstance().downloadModel(modelData);
            }
        } else {
            // Sign-out: Connect relies on the warehouse account, so its view is left for the local
            // library; other views reload their content.
            uiController.userSignedOut();
            if (currentViewType == AppEnums.CloudType.kTConnect) {
                onHomeClicked();
            } else {
                updateViewEntityContent(currentViewType);
            }
            uiController.updateHomeGrid();
        }
        // Refreshed in both branches so the title bar shows the new sign-in state; this also
        // reports the view type back.
        titleSearchBar.setTitleBarContent(currentViewType, uiController.getScreenContentForView(currentViewType));
    }

    /**
     * A failure of the last heartbeat is shown unless its dialog is up already; the dialog being
     * closed after a retry counts as not up.
     */
    private void showEntitlementsFailure(EntitlementsDialogFragment closing) {
        EntitlementsManager.EEntitlementsFailure failure = EntitlementsManager.getInstance().getEntitlementsFailure();
        // After a retry the closing dialog is still attached under the tag, so it equals closing
        // and a still-failing heartbeat opens a fresh dialog; from onResume null matches only when
        // no dialog exists.
        if (failure != EntitlementsManager.EEntitlementsFailure.eNoFailure
                && getSupportFragmentManager().findFragmentByTag(ENTITLEMENTS_TAG) == closing) {
            new EntitlementsDialogFragment().setFailure(failure).show(getSupportFragmentManager(), ENTITLEMENTS_TAG);
        }
    }

    @Override
    public void onRetryFinished(EntitlementsDialogFragment dialog) {
        showEntitlementsFailure(dialog);
    }

    /**
     * The session has ended: the user signs in again from the get-started screen.
     */
    @Override
    public void onSignInButtonClick(EntitlementsDialogFragment dialog) {
        startActivity(new Intent(this, GetStartedActivity.class));
    }

    @Override
    public void onSignOutButtonClick(EntitlementsDialogFragment dialog) {
        // The reason is recorded before GetStartedActivity starts, and warehouse sign-out is
        // started after it.
        GetStartedActivity.setSignOutReasonMessage(EntitlementsManager.getInstance().getEntitlementsFailure().getMessage());
        startActivity(new Intent(this, GetStartedActivity.class));
        signOutFromWarehouse();
    }

    public void signInWarehouse() {
        startActivity(new Intent(this, SignInActivity.class).putExtra("SignInStatus", true));
    }

    public void signOutFromWarehouse() {
        startActivity(new Intent(this, SignInActivity.class).putExtra("SignInStatus", false));
    }

    @Override
    public void tourApp() {
        // Marking the tour offer answered stops showGuideIfNecessary from offering it again.
        PopUpEntityController.getInstance(this).setTourGuideAlertShown(true);
        startActivity(new Intent(this, TourGuideActivity.class));
    }

    public void onHelpClicked() {
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kSupportNFeedbackOperations, MMVAnalytics.GAEventAction.kHelp);
        openWebPage(R.string.help_url, R.string.Help);
    }

    public void onUserForumsClicked() {
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kSupportNFeedbackOperations, MMVAnalytics.GAEventAction.kUserForums);
        openWebPage(R.string.forums_url, R.string.User_Forums);
    }

    public void onFeedbackClicked() {
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kSupportNFeedbackOperations, MMVAnalytics.GAEventAction.kFeedback);
        sendFeedback(null);
    }

    private void openWebPage(int urlID, int titleID) {
        startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", getString(urlID)).putExtra("TITLE", getString(titleID)));
    }

    /**
     * On the local view, with nothing over it: the tour offer until it is answered, then once the
     * guide's arrows to the search, the clouds and the first model.
     */
    private void showGuideIfNecessary() {
        PopUpEntityController controller = PopUpEntityController.getInstance(this);
        ArrayList<UserGuideView> views = new ArrayList<>();
        // The guide only targets views of the local screen, so it waits while another view or any
        // stacked fragment is shown.
        if (currentViewType != AppEnums.CloudType.kLocal || getFragmentManager().getBackStackEntryCount() > 0) {
            return;
        } else if (!controller.getTourGuideAlertShown()) {
            views.add(new UserGuideView(null, AppEnums.GuideScreenType.kWelcomeTour));
        } else if (controller.checkIfGuideisTobeShown(AppEnums.GuideScreenType.kHome) != null) {
            // Tablets point at the search field, phones at the search icon.
            views.add(new UserGuideView(Utils.isTablet(this) ? titleSearchBar.getSearchView() : titleSearchBar.getSearchIcon(), AppEnums.GuideScreenType.kHome));
            views.add(new UserGuideView(titleSearchBar.getCloudIcon(), AppEnums.GuideScreenType.kHome));
            boolean grid = gridView.getVisibility() == View.VISIBLE;
            // An empty library has no first cell, and the arrow to a model is then left out.
            View cell = grid ? gridView.getChildAt(0) : listView.getChildAt(0);
            if (cell != null) {
                views.add(new UserGuideView(cell.findViewById(grid ? R.id.iv_ModelThumbnail : R.id.ph_tv_list_modelname), AppEnums.GuideScreenType.kHome));
            }
            // The guide flag is recorded and an analytics event sent each time the home guide is
            // built.
            controller.setUserGuideToBeShownFlag(AppEnums.GuideScreenType.kHome, true);
            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kVisualGuideOperations, MMVAnalytics.GAEventAction.kHomeScreenGuide);
        } else {
            return;
        }
        controller.generatePopUpEntities(this, views);
        // commitAllowingStateLoss because this runs from a posted Runnable that can execute after
        // the state has been saved; the back stack entry lets back or closeFragment remove the
        // popup.
        getFragmentManager().beginTransaction().add(R.id.rl_homeScreen, new PopUpHelperFragment())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    public void onRateAppClicked() {
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kSupportNFeedbackOperations, MMVAnalytics.GAEventAction.kRateApp);
        openStorePage();
    }

    @Override
    public void maybeLater() {
        PopUpEntityController.getInstance(this).setTourGuideAlertShown(true);
    }

    public void showConnectionError() {
        showConnectionErrorDialog(R.string.connection_error_msg, R.string.Dismiss, R.string.connection_error_title);
    }

    /**
     * A request that got no reply at all failed for the connection, as the downloads tell it.
     */
    public void showSearchFailMsg(VolleyError error) {
        // A null networkResponse means the request got no HTTP reply; any reply, whatever its
        // status, is reported as a server error.
        if (error.networkResponse == null) {
            showConnectionError();
        } else {
            showInfoAlert(R.string.serverError);
        }
    }

    public void showInvalidSearchDialog() {
        showInfoAlert(R.string.Invalid_Search);
    }

    public void showRecentSearchesFragment() {
        getFragmentManager().beginTransaction().add(R.id.rl_homeScreen, new MobileSearchFragment(), MOBILE_SEARCH_TAG)
                .addToBackStack(null).commit();
    }

    // region TitleSearchBarListener

    @Override
    public void onHomeClicked() {
        // Removes the warehouse fragment, then setting the local view flips currentViewType back
        // through the title bar.
        SearchViewFragment fragment = (SearchViewFragment) getFragmentManager().findFragmentByTag(SearchViewFragment.FRAGMENT_TAG);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
        showViewType(AppEnums.CloudType.kLocal);
    }

    @Override
    public void onConnectionError() {
        // Posted to the main thread because dialogs must be shown there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConnectionError();
            }
        });
    }

    /**
     * Called by the title bar whenever its content is set, so this only records the type.
     */
    @Override
    public void onViewTypeChanged(AppEnums.CloudType cloudType) {
        currentViewType = cloudType;
        // The home grid and list are hidden while the warehouse fragment covers the screen.
        homeContent.setVisibility(cloudType == AppEnums.CloudType.kSearchWareHouse ? View.GONE : View.VISIBLE);
        setGIFTheme(cloudType);
    }

    @Override
    public void onSearchIconClicked() {
        showRecentSearchesFragment();
    }

    /**
     * Home searches are applied by the title bar as the text changes; cloud searches on submit.
     */
    @Override
    public void onSearchQueryEntered(String query) {
        // Only Dropbox and the device folder search on submit; in other views this returns without
        // a call.
        if (currentViewType == AppEnums.CloudType.kDropbox || currentViewType == AppEnums.CloudType.kSDCard) {
            showGIFProgressDialog();
            uiController.searchCloud(query, currentViewType);
        }
    }

    /**
     * The search arrows show only in the warehouse view, where SearchViewFragment handles them.
     */
    @Override
    public void onSearchNavigationClicked(int viewType) {
    }

    @Override
    public void onCloudNameSelected(String cloudName) {
        // Matched against localized resource strings, so the menu labels must come from the same
        // resources; an unknown name does nothing.
        if (cloudName.equals(getString(R.string.Warehouse))) {
            showWarehouse(null);
        } else if (cloudName.equals(getString(R.string.Dropbox))) {
            showCloudView(AppEnums.CloudType.kDropbox);
        } else if (cloudName.equals(getString(R.string.Welvavex_Connect))) {
            showCloudView(AppEnums.CloudType.kTConnect);
        } else if (cloudName.equals(getString(R.string.Files_On_Device))) {
            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kFTA, MMVAnalytics.GAEventAction.kfta);
            showCloudView(AppEnums.CloudType.kSDCard);
        }
    }

    @Override
    public void onHamburgerClicked() {
        sideMenu.open();
    }

    @Override
    public void showUpdateProgressInMobSearchFragment(boolean value) {
        MobileSearchFragment fragment = (MobileSearchFragment) getFragmentManager().findFragmentByTag(MOBILE_SEARCH_TAG);
        if (fragment != null && fragment.getView() != null) {
            fragment.showUpdateProgress(value);
        }
    }

    /**
     * The text-entry alert returns dev_passwd_status under DEV_MODE_ALERT when the password
     * matches; its negative button submits.
     */
    @Override
    public void showDevModeAlertDialog() {
        Intent intent = new Intent(this, AlertDialogTextEntryActivity.class);
        intent.putExtra("Title", R.string.Dev_Mode);
        intent.putExtra("AlertMessageText", getString(R.string.Dev_Mode_Password));
        intent.putExtra("Positive", R.string.Cancel);
        intent.putExtra("Negative", R.string.Continue);
        intent.putExtra("Alert_TextEntry_Passwd", true);
        startActivityForResult(intent, DEV_MODE_ALERT);
    }

    /**
     * The title bar has applied the filter or sort to the view's lists already.
     */
    @Override
    public void onFilterItemClicked() {
        updateViewEntityContent(currentViewType);
    }

    @Override
    public void onSortItemClicked() {
        updateViewEntityContent(currentViewType);
    }

    /**
     * Connect shares the warehouse account. Dropbox signs in through its own page, whose token
     * onResume takes; with a token stored the account and files are fetched at once.
     */
    @Override
    public void signIntoCloud(AppEnums.CloudType cloudType, boolean isSignDialogShown) {
        // Warehouse and Connect share one account: true opens sign-in, false opens sign-out. For
        // Dropbox, false logs out through ImportManager.
        if (cloudType == AppEnums.CloudType.kSearchWareHouse || cloudType == AppEnums.CloudType.kTConnect) {
            if (isSignDialogShown) {
                signInWarehouse();
            } else {
                signOutFromWarehouse();
            }
        } else if (cloudType == AppEnums.CloudType.kDropbox) {
            if (!isSignDialogShown) {
                ImportManager.getInstance().logOut(cloudType);
            } else if (DropBoxHelper.getAccessToken() == null) {
                DropBoxHelper.startAuthenticate(this);
            } else {
                showDropboxAccount();
            }
        }
    }

    private void showDropboxAccount() {
        // User info and the file list are requested together; both results come back through the
        // controller's listener calls.
        uiController.getCloudUserInfo(AppEnums.CloudType.kDropbox);
        uiController.getCloudFiles(AppEnums.CloudType.kDropbox);
    }

    @Override
    public void onPhoneUIToggleClicked(int pageNum) {
        // pageNum is not used; the toggle's tag already says whether the grid or the list shows.
        showGridOrList();
    }

    // endregion

    // region BreadCrumbCallbacks

    @Override
    public void onBreadCrumbTextClicked(BreadCrumbContent breadCrumbContent, AppEnums.CloudType currBreadCrumbType) {
        uiController.breadCrumbTextClicked(breadCrumbContent, currBreadCrumbType);
        // The breadcrumb's view type is sent as the analytics label.
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUIOperations, MMVAnalytics.GAEventAction.kBreadCrumbClicked, currBreadCrumbType.toString());
    }

    @Override
    public void onHomePressed(AppEnums.CloudType viewType) {
        uiController.breadCrumbHomeClicked(viewType);
    }

    // endregion

    // region HomeScreenListener

    @Override
    public void onModelInfoClicked(int position) {
        // The view type's ordinal is never -1, so the detail opens on a home row.
        launchSearchDetailFragment(position, currentViewType.ordinal());
    }

    @Override
    public void onDownloadClicked(int position) {
        uiController.downloadEntity(position, currentViewType);
    }

    @Override
    public void onDirectLaunchClicked(int position, boolean isMR) {
        // isMR is ignored, and the launch always passes false.
        uiController.launchEntity(position, false, currentViewType);
    }

    @Override
    public void oncancelDownloadClicked(int position) {
        uiController.cancelEntityDownload(position, currentViewType, false);
    }

    @Override
    public void onDeleteClicked(int position) {
        // Remembered for the confirmation that onModelDeleteClicked's alert returns to
        // onActivityResult.
        deleteIndex = position;
        uiController.deleteEntity(position, currentViewType);
    }

    @Override
    public void onupdateClicked(int position) {
        uiController.updateEntity(position, currentViewType);
    }

    @Override
    public void onAuthorSearchClicked(int position) {
        // Author data is read from the local view's content, whatever view is current, so position
        // must index that list.
        BaseEntity entity = (BaseEntity) uiController.getScreenContentForView(AppEnums.CloudType.kLocal).entityContent.get(position);
        Bundle args = new Bundle();
        args.putString("author_id", entity.getAuthorid());
        args.putString("author_name", entity.getAuthorname());
        showWarehouse(args);
    }

    // endregion

    // region SearchViewFragmentCallback

    /**
     * screentype -1 opens a warehouse result; any other value a row of the current home view.
     */
    @Override
    public void launchSearchDetailFragment(int position, int screentype) {
        Bundle args = new Bundle();
        // A warehouse tap at position 4 with screentype -1 stores SearchDetailIndex 4 and sets
        // searchDetailIndex to 4; home row 4 stores ListInfoFragKey 4 and resets searchDetailIndex
        // to -1.
        args.putInt(screentype == -1 ? "SearchDetailIndex" : "ListInfoFragKey", position);
        searchDetailIndex = screentype == -1 ? position : -1;
        SearchDetailFragment detail = new SearchDetailFragment();
        detail.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.rl_homeScreen, detail, SearchDetailFragment.FRAGMENT_TAG)
                .addToBackStack(null).commit();
    }

    @Override
    public void updateSearchDetailProgressbar(float progress, String modelId) {
        SearchDetailFragment detail = getSearchDetail(modelId);
        if (detail != null) {
            detail.setProgressBarVisibility(View.VISIBLE);
            detail.setProgress(progress);
        }
    }

    /**
     * A result not yet in the library is added to it and downloaded; the viewer follows it.
     */
    @Override
    public void launchViewerScreenFromSearchScreen(String modelId, int position) {
        // A result already stored as a model skips the download; the viewer starts either way.
        if (daoWrapper.getModel(modelId) == null) {
            ModelDownloader.getInstance().downloadModel((ModelData) uiController
                    .getScreenContentForView(AppEnums.CloudType.kSearchWareHouse).entityContent.get(position));
        }
        startViewer(modelId);
    }

    @Override
    public void updateSearchDetailLRButtonVisibility() {
        SearchDetailFragment detail = (SearchDetailFragment) getFragmentManager().findFragmentByTag(SearchDetailFragment.FRAGMENT_TAG);
        if (detail != null && detail.getView() != null) {
            detail.updateLeftRightButtonsVisibility();
        }
    }

    // endregion

    // region SearchDetailFragment.Callbacks

    /**
     * The warehouse grid scrolls to the result the details were left on.
     */
    @Override
    public void onSearchDetailFragmentClosing() {
        SearchViewFragment searchFragment = getSearchFragment();
        if (searchFragment != null) {
            // searchDetailIndex is -1 when the details came from a home row.
            searchFragment.setSearchGridPosition(searchDetailIndex);
        }
    }

    /**
     * The same button cancels a download in progress.
     */
    @Override
    public void onSearchDetailDownloadClicked(ModelData data, int homeModelIndex) {
        // A model in the home list is handled as a home download; -1 means it is only a warehouse
        // result.
        if (homeModelIndex != -1) {
            onDownloadClicked(homeModelIndex);
            return;
        }
        Model model = daoWrapper.getModel(data.modelId);
        // A download in progress, stored with the InProgress ordinal as status, is stopped and the
        // views reset; otherwise a download starts only while connected.
        if (model != null && model.getStatus() == AppEnums.ModelStatus.InProgress.ordinal()) {
            ModelDownloader.getInstance().stopDownload(model);
            onDownloadStopped(data.modelId);
        } else if (Connectivity.isConnected()) {
            ModelDownloader.getInstance().downloadModel(data);
        } else {
            showConnectionError();
        }
    }

    @Override
    public void onSearchDetailModelDeleteClicked(int homeModelIndex) {
        onDeleteClicked(homeModelIndex);
    }

    @Override
    public void onSearchDetailModelLaunchClicked(ModelData data, int modelIndex, int homeModelIndex) {
        if (homeModelIndex != -1) {
            onDirectLaunchClicked(homeModelIndex, false);
        } else {
            launchViewerScreenFromSearchScreen(data.modelId, modelIndex);
        }
    }

    @Override
    public void onSearchDetailNavigationClicked(int modelIndex, int homeModelIndex) {
        // Tracks paging inside the details, so closing scrolls the search grid to the last result
        // shown.
        searchDetailIndex = modelIndex;
    }

    /**
     * From the home details modelIndex is the home row.
     */
    @Override
    public void onSearchDetailAuthorClicked(ModelData data, int modelIndex) {
        // The details are closed first; a warehouse result's author is searched in the search
        // fragment, while a home row opens the warehouse on its author.
        getFragmentManager().popBackStack();
        if (data != null) {
            getSearchFragment().doAuthorSearch(data.modelAuthorId, data.modelAuthorName);
        } else {
            onAuthorSearchClicked(modelIndex);
        }
    }

    // endregion

    // region MobileSearchCallbacks

    @Override
    public void onCancelClicked() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onUserIconClicked() {
        signOutFromWarehouse();
    }

    @Override
    public void onSignInClicked() {
        signInWarehouse();
    }

    @Override
    public void onWarehousePressedInMobileSearchFragment() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onSearchStringEntered(String searchString) {
        // The recent-searches fragment is popped before the query goes to the warehouse fragment.
        getFragmentManager().popBackStack();
        getSearchFragment().onSearchStringEnteredFromMobFrag(searchString);
    }

    @Override
    public void onSearchHistorySelected(ModelSearch.SearchHistoryItem history) {
        getFragmentManager().popBackStack();
        getSearchFragment().onSearchHistorySelectedFromMobFrag(history);
    }

    // endregion

    /**
     * Downloads that were running in the cloud view are shown as not downloaded again.
     */
    @Override
    public void handleUINetworkFailure() {
        // Only Dropbox and Connect views have cloud downloads to reset here.
        if (currentViewType == AppEnums.CloudType.kDropbox || currentViewType == AppEnums.CloudType.kTConnect) {
            uiController.changeDownloadStatusForCloudModelsonNWFailure(currentViewType);
            updateViewEntityContent(currentViewType);
        }
    }

    // region HomeUIControllerListener (some calls come from worker threads)

    @Override
    public void cancelProgressDialog() {
        cancelGIFProgressDialog();
    }

    @Override
    public void onModelDeleted(String modelId) {
        if (getFragmentManager().findFragmentByTag(SearchDetailFragment.FRAGMENT_TAG) != null) {
            getFragmentManager().popBackStack();
        }
        updateViewEntityContent(AppEnums.CloudType.kLocal);
    }

    @Override
    public void onDownloadCancelled(String modelId) {
        // The download is stopped through the stored model, looked up by id, before the views
        // reset.
        ModelDownloader.getInstance().stopDownload(daoWrapper.getModel(modelId));
        onDownloadStopped(modelId);
    }

    @Override
    public void onDownloadCancelled(CloudFile cloudfile) {
        cellAdapter.updateUIOnCloudModelDownloadCancelled(cloudfile.id, gridView);
        listAdapter.updateUIOnCloudModelDownloadCancelled(cloudfile.id, listView);
    }

    @Override
    public void onUpdateFinished() {
        titleSearchBar.setUpdateStatus(false);
        uiController.updateHomeGrid();
    }

    @Override
    public void onUserModelAddedtoDB() {
        uiController.updateHomeGrid();
    }

    @Override
    public void onUpdateCompletedInDB(final Model model) {
        // Posted to the main thread because the update can be reported from a worker; the grid
        // also receives the summary and file size, the list only the title and status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseEntity entity = model.getBaseEntity();
                String warehouseId = entity.getWarehouseid();
                cellAdapter.updateHomeScreenGridOnModelUpdateSuccess(gridView, warehouseId, entity.getTitle(),
                        entity.getAuthorname(), entity.getSummary(), String.valueOf(model.getFilesize()), model.getStatus());
                listAdapter.updateHomeScreenGridOnModelUpdateSuccess(listView, warehouseId, entity.getTitle(), model.getStatus());
                SearchViewFragment searchFragment = getSearchFragment();
                if (searchFragment != null) {
                    searchFragment.updateUIOnModelUpdate(warehouseId, entity.getTitle(), entity.getAuthorname());
                }
            }
        });
    }

    /**
     * The update check reports a model with an update; the cell shows the update icon.
     */
    @Override
    public void onUpdateFinishedForModel(String modelId) {
        revertUpdateStatus(modelId);
    }

    @Override
    public void setModelDataToDownloadAfterAuth(ModelData mdl) {
        modelDataToDownloadAfterAuth = mdl;
    }

    @Override
    public void setIsLaunchNeeded(boolean isLaunchNeeded) {
        this.isLaunchNeeded = isLaunchNeeded;
    }

    @Override
    public void seModelToDownloadAfterAuth(Model mdl) {
        modelToDownloadAfterAuth = mdl;
    }

    @Override
    public void onSearchFinished() {
        // Clears the sync indicator and the progress dialog before the home grid reloads with the
        // results.
        titleSearchBar.setModelSyncStatus(false);
        cancelGIFProgressDialog();
        uiController.updateHomeGrid();
    }

    @Override
    public void onUserSearchStarted() {
        titleSearchBar.setModelSyncStatus(true);
    }

    @Override
    public void onWrongUser() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWrongUserAlert();
            }
        });
    }

    @Override
    public void onUserSearchFailed(VolleyError error) {
        titleSearchBar.setModelSyncStatus(false);
        showSearchFailMsg(error);
    }

    @Override
    public void onUnAuthorizedAccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUnAuthorizeAlertDialog();
            }
        });
    }

    @Override
    public void onUserSearchConnectionError() {
        titleSearchBar.setModelSyncStatus(false);
        showConnectionError();
    }

    @Override
    public void onCollectionSearchFinished(BreadCrumbContent breadCrumbLabel, AppEnums.CloudType cloudType) {
        cancelGIFProgressDialog();
        // The crumb is added only if it belongs to the view still shown, which addBreadCrumb
        // checks.
        addBreadCrumb(breadCrumbLabel, cloudType);
    }

    @Override
    public void launchViewer(String modelId, AppEnums.CloudType cloudType, int position) {
        // cloudType and position are not used; every launch goes by model id.
        startViewer(modelId);
    }

    @Override
    public void onModelDownloadStart(String modelId, Model entity) {
        cellAdapter.updateUIOnModelDownloadStartWithProgress(modelId, gridView, entity);
        listAdapter.updateUIOnModelDownloadStartWithProgress(modelId, listView, entity);
        SearchViewFragment searchFragment = getSearchFragment();
        if (searchFragment != null) {
            searchFragment.updateUIOnModelDownloadStart(modelId);
        }
    }

    @Override
    public void onNotEnoughStorage() {
        showNotEnoughStorageAlert();
    }

    @Override
    public void updateCloudUserInfoUI(CloudUserInfo cloudUserInfo) {
        // The signed-in name is stored per cloud first, so showCloudView finds it later; the title
        // bar is redrawn only if that cloud is on screen.
        MMVApplication.getInstance().setCloudSignedInfo(cloudUserInfo.getCloudType(), cloudUserInfo.getUserName());
        if (cloudUserInfo.getCloudType() == currentViewType) {
            titleSearchBar.setTitleBarContent(currentViewType, uiController.getScreenContentForView(currentViewType));
        }
    }

    /**
     * An imported file is opened in the viewer; a null entity means the import failed.
     */
    @Override
    public void onModelImported(final BaseEntity mdl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mdl == null) {
                    showFileImportErrorAlert();
                } else {
                    uiController.updateHomeGrid();
                    startViewer(mdl.getWarehouseid());
                }
            }
        });
    }

    @Override
    public void onModelDeleteClicked(AppEnums.CloudType cloudType) {
        // cloudType is not used; the alert's result returns to onActivityResult under
        // DELETE_ALERT.
        showAlertDialog(DELETE_ALERT, -1, R.string.Delete_Model, R.string.Delete, R.string.Cancel);
    }

    /**
     * The parameter is the server type ordinal of the home model, imported from Dropbox or
     * Connect; "Go to" opens that cloud view.
     */
    @Override
    public void showCloudModelUpdateDialog(int position) {
        reimportCloudType = AppEnums.CloudType.values()[position];
        // The Go to target is Dropbox only for kDropbox; any other cloud type shows Connect.
        showReImportAlert(new String[]{getString(reimportCloudType == AppEnums.CloudType.kDropbox ? R.string.Dropbox : R.string.Welvavex_Connect)});
    }

    @Override
    public void onLaunchingNotDownloadedModel(int position) {
        // Launching a model that is not downloaded starts its download instead.
        onDownloadClicked(position);
    }

    @Override
    public void onCloudconnectionError(AppEnums.CloudType cloudType) {
        showCloudServerError(cloudType);
    }

    @Override
    public void onModelUpdateStart(BaseEntity modelEntity) {
        cellAdapter.updateUIonModelUpdateStart(modelEntity, gridView);
        listAdapter.updateUIonModelUpdateStart(modelEntity, listView);
    }

    @Override
    public void onUpdateStarted() {
        titleSearchBar.setUpdateStatus(true);
    }

    @Override
    public void onUpdateConnectionError() {
        showConnectionError();
    }

    @Override
    public void onBundledModelDeleteClicked() {
        // Uses the same delete confirmation as any other model.
        onModelDeleteClicked(AppEnums.CloudType.kLocal);
    }

    @Override
    public void showProgressDialog() {
        showGIFProgressDialog();
    }

    @Override
    public void showInvalidModelAlert() {
        showInfoAlert(R.string.Invalid_Model);
    }

    @Override
    public void revertUpdateStatus(final String modelID) {
        // Posted to the main thread because it touches the adapters' views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cellAdapter.revertToUpdateStatus(modelID, gridView);
                listAdapter.revertToUpdateStatus(modelID, listView);
            }
        });
    }

    @Override
    public void cloudDuplicateModelAlert() {
        showInfoAlert(R.string.Duplicate_Model);
    }

    @Override
    public void addBreadCrumb(BreadCrumbContent breadCrumbLabel, AppEnums.CloudType cloudType) {
        // Ignored when the crumb belongs to a view that is no longer shown.
        if (cloudType == currentViewType) {
            breadCrumb.addBreadCrumbView(breadCrumbLabel);
        }
    }

    @Override
    public void initializeBreadCrumbView(ScreenContent content) {
        if (content.currentViewType == currentViewType) {
            breadCrumb.setViewType(content.currentViewType);
            breadCrumb.initializeBreadCrumbContent(content.breadcrumbContent);
        }
    }

    @Override
    public void updateViewEntityContent(AppEnums.CloudType cloudType) {
        if (cloudType == currentViewType) {
            // A view with no content yet gets an empty list, so the adapters clear instead of
            // receiving null.
            List entities = uiController.getScreenContentForView(cloudType).entityContent;
            if (entities == null) {
                entities = new ArrayList();
            }
            cellAdapter.storeModelList(entities, cloudType);
            cellAdapter.notifyDataSetChanged();
            listAdapter.storeModelList(entities, cloudType);
        }
    }

    @Override
    public void cloudFileListingStarted(AppEnums.CloudType cloudType) {
        showGIFProgressDialog();
    }

    @Override
    public void cloudfileListingFinished(AppEnums.CloudType cloudType) {
        updateViewEntityContent(cloudType);
    }

    @Override
    public void cloudfileDownloadProgress(CloudFile cloudfile, AppEnums.CloudType cloudType) {
        cellAdapter.updateUIOnCloudModelDownloadProgress(gridView, cloudfile);
        listAdapter.updateUIOnCloudModelDownloadProgress(listView, cloudfile);
    }

    /**
     * A file opened from another app (storage access framework) is in no list; a progress dialog
     * shows while it is copied in.
     */
    @Override
    public void cloudfileDownloadStarted(CloudFile cloudfile, AppEnums.CloudType cloudType) {
        if (cloudType == AppEnums.CloudType.kStorageAccessFramework) {
            showGIFProgressDialog();
        } else {
            cellAdapter.updateUIOnCloudModelDownloadStarted(cloudfile.id, gridView);
            listAdapter.updateUIOnCloudModelDownloadStarted(cloudfile.id, listView);
        }
    }

    @Override
    public void cloudfileDownloadFinished(CloudFile cloudfile, AppEnums.CloudType cloudType) {
        // A null file only closes the progress dialog; otherwise the row is marked finished and
        // the home grid reloads to include the new model.
        if (cloudfile == null) {
            cancelGIFProgressDialog();
        } else {
            cellAdapter.updateUIOnCloudModelDownloadFinished(cloudfile.id, gridView);
            listAdapter.updateUIOnCloudModelDownloadFinished(cloudfile.id, listView);
            uiController.updateHomeGrid();
        }
    }

    @Override
    public void cloudfileDownloadCancelled(CloudFile cloudfile, AppEnums.CloudType cloudType) {
        if (cloudType == AppEnums.CloudType.kStorageAccessFramework) {
            // A failed copy from another app has no row, so it is reported with the import error
            // alert.
            showFileImportErrorAlert();
        } else {
            cellAdapter.updateUIOnCloudModelDownloadCancelled(cloudfile.id, gridView);
            listAdapter.updateUIOnCloudModelDownloadCancelled(cloudfile.id, listView);
        }
    }

    @Override
    public void cloudloggedOut(AppEnums.CloudType cloudType) {
        // The stored sign-in name is cleared first, so reopening that cloud asks for sign-in; a
        // cloud view that is on screen returns home.
        MMVApplication.getInstance().setCloudSignedInfo(cloudType, null);
        if (cloudType == currentViewType) {
            onHomeClicked();
        }
    }

    /**
     * The cloud has ended the session (Connect shares the warehouse account), so the user is asked
     * to sign in again.
     */
    @Override
    public void onCloudAccountAccessError(AppEnums.CloudType cloudType) {
        cancelGIFProgressDialog();
        showUnAuthorizeAlertDialog();
    }

    @Override
    public void showFileImportErrorAlert() {
        showInfoAlert(R.string.File_Import_Error);
    }

    @Override
    public void onCellularLimitAlert(Object object, AppEnums.CloudType cloudType) {
        // object and cloudType are not used; every file gets the same alert.
        showInfoAlert(R.string.Cellular_Limit);
    }

    // endregion
}
