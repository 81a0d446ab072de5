/*
 * Shows the details of one item picked from one of three sources: a warehouse search result
 * (ModelData), a locally stored entity (BaseEntity) or a cloud file (CloudFile). onCreate reads
 * two indices from the arguments and resolves the item. onCreateView binds the views through
 * initViews, then calls the matching fillSearchDetailView overload, or pops itself off the back
 * stack when nothing was resolved. Whichever of mSearchResultIndex or mHomeModelIndex is not -1
 * decides the source for the arrows, for navigation and for the values sent in callbacks, with the
 * search index checked first. Clicks go to the host activity through Callbacks, and the host
 * pushes download progress back in with setProgress.
 */
package com.welvavex.buildings.sketchup.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.AppUIController;
import com.welvavex.buildings.sketchup.ui.HomeScreenActivity;
import com.welvavex.buildings.sketchup.ui.helpers.GlideModelDataLoader;
import com.welvavex.buildings.sketchup.ui.helpers.ProgressBarAnimation;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;

import java.util.List;
import java.util.Locale;

/**
 * This fragment is used to display the details of a model being searched
 */

public class SearchDetailFragment extends Fragment {

    private final String LOG_TAG = "MMV_SearchDetailFrag";

    public static final String FRAGMENT_TAG = "SearchDetailFrag";

    /**
     * Tag put on the download button in initViews. onClick compares the button's tag with this
     * value to send a download request.
     */
    private static String TAG_INFO_DOWNLOAD_NORMAL = "download";

    /**
     * Alternative tag for the same button. With it, a click sends a delete request for
     * mHomeModelIndex instead of a download.
     */
    private static String TAG_INFO_DOWNLOAD_AS_DELETE = "delete";

    /**
     * Singleton taken in onCreate. Used to reload a stored entity by warehouse id and to look up a
     * search result's download status by model id.
     */
    private DaoWrapper mDaoWrapper;

    /**
     * Singleton holding the current search results. mSearchResultIndex indexes its
     * getCurrentResults list.
     */
    private ModelSearch mSearchMgr;

    private TextView mTitleView = null;

    private TextView mAuthorView = null;

    private TextView mInfoView = null;

    private TextView mSizeView = null;

    private TextView mCollCountView = null;

    private TextView mCollModels = null;

    private TextView mByTextView = null;

    private ImageView mThumbnailView = null;

    private ProgressBar mProgbar = null;

    private ImageButton mLeftArrowView = null;

    private ImageButton mRightArrowView = null;

    // This might be used by MyModels also
    private ImageButton mDownloadView = null;

    private ImageButton mLaunchView = null;

    /**
     * Position in ModelSearch's current results, read from "SearchDetailIndex". It is -1 when the
     * fragment was not opened from search. The arrows move it by one.
     */
    private int mSearchResultIndex = -1;

    /**
     * Position in the home screen list for the activity's current view type, read from
     * "ListInfoFragKey". It is -1 when unused, and it is only consulted while mSearchResultIndex
     * is -1.
     */
    private int mHomeModelIndex = -1;

    /**
     * Created in onCreateView right after initViews, because it wraps mProgbar. setProgress uses
     * it only for the final step to 100.
     */
    private ProgressBarAnimation mProgBarAnim = null;

    // Flag to control showing of navigation and trash buttons in information menu
    private final static boolean USE_NAV_IN_INFO_FOR_MOBILES = false;

    /**
     * Handler for Search Detail screen actions.
     */
    public interface Callbacks {
        /**
         * Callback for closing of SearchDetailFragment
         */
        void onSearchDetailFragmentClosing();

        /**
         * Callback for Search model download button click
         */
        void onSearchDetailDownloadClicked(ModelData data,int homeModelIndex);

        /**
         * Callback for Delete model button click
         */
        void onSearchDetailModelDeleteClicked(int homeModelIndex);

        /**
         * Callback for Search model launch button click
         */
        void onSearchDetailModelLaunchClicked(ModelData data,int modelIndex,int homeModelIndex);

        /**
         * Callback for Search model next and previous navigation
         */
        void onSearchDetailNavigationClicked(int modelIndex,int homeModelIndex);

        /**
         * Callback for Search model author link click
         */
        void onSearchDetailAuthorClicked(ModelData data,int modelIndex);
    }

    /**
     * onCreate sets at most one of these three; onCreateView tries them in this order and shows
     * the first one that is non-null.
     */
    private ModelData mModelData;
    private BaseEntity mBaseEntity;
    private CloudFile mCloudFile;
    /**
     * Starts as the no-op implementation, so clicks before onAttach or after onDetach reach no
     * host.
     */
    private Callbacks mCallbacks = sDummyCallbacks;


    /**
     * Dummy callbacks for Searchfragment Event. Used also when SearchFragment is
     * not attached.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        // Each of the six methods is empty, so callbacks raised while no activity is attached are
        // silently dropped.
        @Override
        public void onSearchDetailFragmentClosing() {
        }

        @Override
        public void onSearchDetailDownloadClicked(ModelData data, int homeModelIndex) {
        }

        @Override
        public void onSearchDetailModelDeleteClicked(int homeModelIndex) {
        }

        @Override
        public void onSearchDetailModelLaunchClicked(ModelData data, int modelIndex, int homeModelIndex) {
        }

        @Override
        public void onSearchDetailNavigationClicked(int modelIndex, int homeModelIndex) {
        }

        @Override
        public void onSearchDetailAuthorClicked(ModelData data, int modelIndex) {
        }
    };


    /**
     * Android recreates fragments through this no-argument constructor, so the indices travel in
     * the arguments Bundle rather than in constructor parameters.
     */
    public SearchDetailFragment() {

    }

    /**
     * Resolves the item to display before any view exists. The indices come from the arguments
     * Bundle, with -1 as the default for a missing key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "Fragment on create called");

        mDaoWrapper = DaoWrapper.getInstance();
        mSearchMgr = ModelSearch.getInstance();

        // Fill the search result detail by backtracking to search results list
        Bundle args = getArguments();
        if (args != null) {
            mSearchResultIndex = args.getInt("SearchDetailIndex", -1);
            mHomeModelIndex = args.getInt("ListInfoFragKey", -1);
            // A search index takes precedence over a home index when both are present.
            if (mSearchResultIndex != -1) {
                Log.d(LOG_TAG, "SearchResult size "
                        + mSearchMgr.getCurrentResults().size() + " Current search index"
                        + mSearchResultIndex);
                // An index outside the results leaves mModelData null, which makes onCreateView
                // close the fragment. For example, with 10 results, index 10 shows nothing.
                if (mSearchResultIndex >= 0 && mSearchResultIndex < mSearchMgr.getCurrentResults().size()) {
                    mModelData = (ModelData) mSearchMgr.getCurrentResults().get(mSearchResultIndex);
                }
                // Clears the entity so onCreateView cannot pick a stale one.
                mBaseEntity = null;
            } else if (mHomeModelIndex != -1) {
                // The home-screen path only works inside HomeScreenActivity, because the list
                // comes from AppUIController for that activity's current view type.
                Activity HomeActivity = this.getActivity();
                if (HomeActivity instanceof HomeScreenActivity) {
                    AppEnums.CloudType ViewType = ((HomeScreenActivity) HomeActivity).getCurrentViewType();
                    List<?> currentCloudFiles = AppUIController.getInstance(HomeActivity.getApplicationContext())
                            .getScreenContentForView(ViewType).entityContent;
                    // For the local view, the list entry is used only for its warehouse id, and
                    // the full entity is reloaded from the DAO.
                    if (ViewType == AppEnums.CloudType.kLocal) {
                        if (currentCloudFiles != null) {
                            BaseEntity temp = (BaseEntity) currentCloudFiles.get(mHomeModelIndex);
                            if (temp!= null){
                                mBaseEntity = mDaoWrapper.getBaseEntity(temp.getWarehouseid());
                                mModelData = null;
                            }


                        }
                    } else if (ViewType == AppEnums.CloudType.kTConnect) {
                        // For this cloud type the list element itself is kept as a CloudFile,
                        // after a bounds check on the index.
                        if (currentCloudFiles != null && mHomeModelIndex >= 0 &&
                                mHomeModelIndex < currentCloudFiles.size())
                            mCloudFile = (CloudFile) currentCloudFiles.get(mHomeModelIndex);
                    }
                } else {
                    Log.d(LOG_TAG, "SearchDetailFragment is not supported with activities other than HomeScreenActivity");
                }
            } else {
                // Reached when both indices are -1. Nothing is resolved, so onCreateView closes
                // the fragment.
                Log.d(LOG_TAG, "Invalid index in SearchDetailFragment " + mSearchResultIndex + " ," + mHomeModelIndex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Fragment on createview called");

        // Passing false for attachToRoot leaves attaching the view to the fragment manager, as
        // Fragment.onCreateView requires.
        View mainView = inflater.inflate(R.layout.search_result_detail, container, false);

        // Must run before the animation and the fill calls, because those read mProgbar and the
        // other view fields that initViews assigns.
        initViews(mainView);
        // Initialize animator for download progress
        mProgBarAnim = new ProgressBarAnimation(mProgbar, 500);

        // Same priority as in onCreate: search data first, then local entity, then cloud file.
        if (mModelData != null) {
            fillSearchDetailView(mModelData);
        } else if (mBaseEntity != null) {
            fillSearchDetailView(mBaseEntity);
        }else if (mCloudFile != null) {
            fillSearchDetailView(mCloudFile);
        } else {
            // Fragment is created as stack entry with invalid index.
            // Trying to close it
            closeFragment();
        }
        return mainView;
    }

    /**
     * Tells the host first, then pops the top back-stack entry, which is expected to be this
     * fragment.
     */
    private void closeFragment() {
        mCallbacks.onSearchDetailFragmentClosing();
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the attaching activity as the callback target. The cast throws ClassCastException
        // if the activity does not implement Callbacks.
        super.onAttach(activity);

        // Activity must implement fragment's callback to handle
        // fragment operations
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Falls back to the no-op callbacks so later clicks do not reach a detached activity.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * One listener shared by the arrows, both close buttons, launch, download/delete and the
     * author name. It dispatches on the view id.
     */
    private class SearchDetailOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Both arrows share one handler, which tells the direction apart by the view id.
                case R.id.ibt_search_detail_left:
                case R.id.ibt_search_detail_right:
                    onDetailedSearchResultNavigation(v);
                    break;
                // Tablet and phone layouts use different close ids; initViews wires whichever
                // matches the device.
                case R.id.ibt_search_detail_close:
                case R.id.ibt_list_info_close:
                    mCallbacks.onSearchDetailFragmentClosing();
                    getActivity().getFragmentManager().popBackStack();
                    break;
                case R.id.ibt_sd_launch:
                    // Start model launch with current (n) model
                    mCallbacks.onSearchDetailModelLaunchClicked(mModelData,mSearchResultIndex,mHomeModelIndex);
                    break;
                case R.id.ibt_sd_download:
                    // The tag set in initViews decides the action. A phone opened from the home
                    // screen has "delete"; every other case has "download".
                    String tAct = (String) v.getTag();
                    if (tAct.compareTo(TAG_INFO_DOWNLOAD_NORMAL) == 0) {
                        mCallbacks.onSearchDetailDownloadClicked(mModelData,mHomeModelIndex);
                    } else if (tAct.compareTo(TAG_INFO_DOWNLOAD_AS_DELETE) == 0) {
                        mCallbacks.onSearchDetailModelDeleteClicked(mHomeModelIndex);
                    }
                    break;
                case R.id.tv_sd_authorname:
                    // Bundled models have no author page to search for
                    boolean skipSearch = false;
                    // Only a local-view item whose stored model status equals the BundledModel
                    // ordinal suppresses the author callback. Every other case sends it.
                    if (mHomeModelIndex != -1) {
                        Activity HomeActivity = getActivity();
                        if(HomeActivity instanceof  HomeScreenActivity){
                            HomeScreenActivity activity = (HomeScreenActivity)HomeActivity;
                            if(activity.getCurrentViewType() == AppEnums.CloudType.kLocal) {
                                // The entity is read again from the current screen content,
                                // because mBaseEntity may be the DAO copy loaded in onCreate.
                                BaseEntity entity = ((BaseEntity) AppUIController.getInstance(HomeActivity.getApplicationContext())
                                        .getScreenContentForView(activity.getCurrentViewType()).entityContent.get(mHomeModelIndex));
                                        if(entity!=null && entity.getModel() != null){
                                            if(entity.getModel().getStatus() == AppEnums.ModelStatus.BundledModel.ordinal()){
                                                Log.d(LOG_TAG, "Skipping author search for bundled model");
                                                skipSearch = true;
                                            }
                                        }
                            }
                        }
                    }
                    if(!skipSearch) {
                        mCallbacks.onSearchDetailAuthorClicked(mModelData,mHomeModelIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Method to get references of views and initialize those for onClickLister
     *
     * @param p_AtyView
     */
    private void initViews(View p_AtyView) {

        // Binds all views, sets fonts, picks the tablet or phone variants and attaches the shared
        // click listener.
        if (p_AtyView != null) {

            p_AtyView.setBackgroundColor(getResources().getColor(R.color.dim_white));

            RelativeLayout layoutBg = (RelativeLayout) p_AtyView.findViewById(R.id.searchdetailLayout);
            // On tablets, the background becomes a blurred screenshot of the activity's "search"
            // view. The blur is applied later, off the main thread, by setBlurView.
            if (Utils.isTablet(getActivity().getApplicationContext())) {
                layoutBg.setBackgroundResource(R.drawable.blur_bg);
                View searchView = getActivity().findViewById(R.id.search);
                Bitmap bg = null;
                if (searchView != null) {
                    bg = Utils.takeScreenShot(searchView);
                    setBlurView(layoutBg, bg);
                }
            }

            mTitleView = (TextView) p_AtyView.findViewById(R.id.tv_sd_modelname);
            mTitleView.setTypeface(Constants.fontRegular);

            mAuthorView = (TextView) p_AtyView.findViewById(R.id.tv_sd_authorname);
            mAuthorView.setTypeface(Constants.fontRegular);

            mByTextView = (TextView) p_AtyView.findViewById(R.id.tv_sd_by);
            mByTextView.setTypeface(Constants.fontRegular);

            mInfoView = (TextView) p_AtyView.findViewById(R.id.tv_sd_modelInfo);
            mInfoView.setTypeface(Constants.fontRegular);
            // Lets a long summary scroll inside the text view; the fill methods reset the scroll
            // to the top for each new item.
            mInfoView.setMovementMethod(new ScrollingMovementMethod());

            mCollCountView = (TextView) p_AtyView.findViewById(R.id.tv_sd_coll_count);
            // Both collection views are null-checked here before their font is set.
            if (mCollCountView != null) {
                mCollCountView.setTypeface(Constants.fontRegular);
            }

            mCollModels = (TextView) p_AtyView.findViewById(R.id.tv_sd_coll_models);
            if (mCollModels != null) {
                mCollModels.setTypeface(Constants.fontRegular);
            }

            mSizeView = (TextView) p_AtyView.findViewById(R.id.tv_sd_modelsize);
            mSizeView.setTypeface(Constants.fontRegular);

            mThumbnailView = (ImageView) p_AtyView
                    .findViewById(R.id.iv_search_detail_thumbnail);
            // Initial scale type; the fill methods replace it with CENTER_CROP or CENTER_INSIDE
            // for each item.
            mThumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);

            mLeftArrowView = (ImageButton) p_AtyView.findViewById(R.id.ibt_search_detail_left);
            mRightArrowView = (ImageButton) p_AtyView.findViewById(R.id.ibt_search_detail_right);
            mDownloadView = (ImageButton) p_AtyView.findViewById(R.id.ibt_sd_download);

            // Phones opened from the home screen turn this button into delete. Tablets, and
            // anything opened from search, keep download.
            if (!Utils.isTablet(getActivity().getApplicationContext()) &&
                    mSearchResultIndex == -1) {
                mDownloadView.setTag(TAG_INFO_DOWNLOAD_AS_DELETE);
            } else
                mDownloadView.setTag(TAG_INFO_DOWNLOAD_NORMAL);

            mLaunchView = (ImageButton) p_AtyView.findViewById(R.id.ibt_sd_launch);

            // The close button and the left-arrow drawable both depend on the device type; the
            // same listener handles either close id.
            ImageButton btClose = null;
            if (Utils.isTablet(getActivity().getApplicationContext())) {
                btClose = (ImageButton) p_AtyView.findViewById(R.id.ibt_search_detail_close);
                mLeftArrowView.setImageDrawable(
                        getResources().getDrawable(R.drawable.search_detail_left_arrow_selector));
            } else {
                btClose = (ImageButton) p_AtyView.findViewById(R.id.ibt_list_info_close);
                mLeftArrowView.setImageDrawable(
                        getResources().getDrawable(R.drawable.search_detail_left_white_selector));
            }
            mProgbar = (ProgressBar) p_AtyView.findViewById(R.id.pb_sd_download_status);
            SearchDetailOnClickListener clkListner = new SearchDetailOnClickListener();

            mLeftArrowView.setOnClickListener(clkListner);
            mRightArrowView.setOnClickListener(clkListner);
            btClose.setOnClickListener(clkListner);
            mLaunchView.setOnClickListener(clkListner);
            mDownloadView.setOnClickListener(clkListner);
            mAuthorView.setOnClickListener(clkListner);
        }
    }

    /**
     * Does nothing if either argument is null. Otherwise it blurs the bitmap on a new thread and
     * hands the result to the layout with View.post, so setBackground runs on the UI thread.
     */
    public void setBlurView(final View layout, final Bitmap bg) {
        if (layout == null || bg == null) {
            return;
        }
        final Runnable r = new Runnable() {
            public void run() {
                final Bitmap bluredBitmap = Utils.fastblur(bg, 80);
                // The fragment may have been detached while the blur ran; getResources needs an
                // attached fragment.
                if (!isAdded()) {
                    return;
                }
                // Detachment can still happen between the isAdded check and getResources, which
                // then throws IllegalStateException; that is only logged.
                try {
                    final Drawable draw = new BitmapDrawable(getResources(), bluredBitmap);
                    layout.post(new Runnable() {
                        public void run() {
                            layout.setBackground(draw);
                        }
                    });
                } catch (IllegalStateException e) {
                    Log.d(LOG_TAG, "Caught Illegal State Exception");
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Fills the text fields for a search result. On phones it also switches between the model
     * layout and the collection layout.
     */
    private void fillSearchDetailInfo(ModelData data) {

        Log.d(LOG_TAG, "fillSearchDetailInfo modelData");

        // Screen decoration by filling in values
        if (data != null) {
            mTitleView.setText(data.modelTitle);

            // Underlines the whole author name so it reads as a link; clicks on it are handled by
            // the shared listener.
            SpannableString content = new SpannableString(data.modelAuthorName);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mAuthorView.setText(content);

            // A null return from appendNewlineTo falls back to the raw summary.
            String modelInfo = Utils.appendNewlineTo(data.modelSummary);
            if (modelInfo != null) {
                mInfoView.setText(modelInfo);
            } else {
                mInfoView.setText(data.modelSummary);
            }

            mInfoView.scrollTo(0, 0);

            String sizeInfo = Utils.getFileSize(data.modelFileSize);
            mSizeView.setText(sizeInfo);

            // Collection and button visibility is only adjusted on phones
            if (Utils.isTablet(getActivity().getApplicationContext()))
                return;

            // A model shows size, launch and download. A collection hides them and shows the
            // count; launch and download become INVISIBLE and keep their space, while size becomes
            // GONE.
            if (data.isModel) {
                mCollCountView.setVisibility(View.GONE);
                mCollModels.setVisibility(View.GONE);
                mSizeView.setVisibility(View.VISIBLE);
                mLaunchView.setVisibility(View.VISIBLE);
                mDownloadView.setVisibility(View.VISIBLE);
            } else {

                mCollCountView.setVisibility(View.VISIBLE);
                Log.d(LOG_TAG, "Setting coll count " + data.collectionCount);
                mCollCountView.setText(String.format(Locale.getDefault(), "%d", data.entityCount));
                mCollModels.setVisibility(View.VISIBLE);

                mSizeView.setVisibility(View.GONE);
                mLaunchView.setVisibility(View.INVISIBLE);
                mDownloadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    //populating HomeScreen downloaded models
    private void fillSearchDetailInfo(BaseEntity data) {

        // Screen decoration by filling in values
        if (data != null) {
            // Fills the text fields for a locally stored model or collection.
            Model model = data.getModel();
            mTitleView.setText(data.getTitle());
            String author;
            // A null author is treated as an empty string, and an empty author hides both the name
            // and the "by" label.
            if (data.getAuthorname() == null)
                author = "";
            else
                author = data.getAuthorname();

            if (author.compareTo("") == 0) {
                mAuthorView.setVisibility(View.GONE);
                mByTextView.setVisibility(View.GONE);
            } else {
                mAuthorView.setVisibility(View.VISIBLE);
                mByTextView.setVisibility(View.VISIBLE);
            }

            SpannableString content = new SpannableString(author);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mAuthorView.setText(content);

            String modelInfo = Utils.appendNewlineTo( data.getSummary());
            if (modelInfo != null) {
                mInfoView.setText(modelInfo);
            } else {
                mInfoView.setText(data.getSummary());
            }

            mInfoView.scrollTo(0, 0);
            // Models show their stored file size; collections blank the field, and an entity with
            // neither keeps the previous text.
            if (data.getModel()!= null)
                mSizeView.setText(Utils.getFileSize(model.getFilesize().intValue()));

            else if (data.getCollection() != null) {
                mSizeView.setText("");
            }

            // Collection count views are only adjusted on phones
            if (Utils.isTablet(getActivity().getApplicationContext()))
                return;

            if (data.getCollection() == null) {
                mCollCountView.setVisibility(View.GONE);
                mCollModels.setVisibility(View.GONE);

            } else {

                mCollCountView.setVisibility(View.VISIBLE);

                Collection cData = data.getCollection();
                // Shown count is the nested collection count plus the model count. For example, 2
                // sub-collections and 5 models display "7".
                int numModels = cData.getCollectionCount().intValue() + cData.getModelsCount().intValue();
                mCollCountView.setText(String.format(Locale.getDefault(), "%d", numModels));
                mCollModels.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Cloud files have no author or summary, so those views are hidden or cleared.
     */
    private void fillSearchDetailInfo(CloudFile data) {

        // Screen decoration by filling in values
        if (data != null) {
            mTitleView.setText(data.name);

            mAuthorView.setVisibility(View.GONE);
            mByTextView.setVisibility(View.GONE);


            mInfoView.setText("");

            mInfoView.scrollTo(0, 0);

            // Folders hide the size with INVISIBLE, which keeps its layout space.
            if (data.isFile) {
                String sizeInfo = Utils.getFileSize(data.size.intValue());
                mSizeView.setText(sizeInfo);
                mSizeView.setVisibility(View.VISIBLE);
            }else{
               mSizeView.setVisibility(View.INVISIBLE);
            }

            // The collection views are null-checked before use here.
            if(mCollCountView!= null)
                mCollCountView.setVisibility(View.GONE);

            if(mCollModels!= null)
                mCollModels.setVisibility(View.GONE);

        }
    }

    /**
     * Shows a search result, then reconciles its download state with the database before it
     * updates the buttons, the arrows and the thumbnail.
     */
    public void fillSearchDetailView(ModelData data) {
        if (data != null) {

            // Fill details on screen
            fillSearchDetailInfo(data);

            // A database row means the model was saved before. Its status overwrites the flags on
            // data, and because data is the same object held in the search results, the list sees
            // the change too.
            Model tModel = mDaoWrapper.getModel(data.modelId);

            if (tModel != null) { // Downloaded before to myCollection
                int status = tModel.getStatus();

                if (status == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
                    mDownloadView.setVisibility(View.GONE);

                    data.isDownloaded = true;
                    data.isDownloadInProgress = false;
                    data.downloadProgress = 0.0f;
                } else if (status == AppEnums.ModelStatus.InProgress.ordinal()) {
                    data.downloadedDataLength = tModel.getDownloaded_bytes();
                    data.downloadProgress = ((float) data.downloadedDataLength) / data.modelFileSize;
                    data.isDownloaded = false;
                    data.isDownloadInProgress = true;
                    changeModelDownloadOrCancelButtonTo(true, true);
                } else if (status == AppEnums.ModelStatus.NotDownloaded.ordinal()) {
                    data.downloadProgress = 0.0f;
                    data.isDownloaded = false;
                    data.isDownloadInProgress = false;
                    changeModelDownloadOrCancelButtonTo(false, true);
                }

                mProgbar.setProgress((int) (data.downloadProgress * 100.0f));

            } else if (data.isModel) { // Not downloaded yet
                float dp = (float) data.downloadedDataLength;
                dp = dp / data.modelFileSize;
                // A finished download shows an empty bar rather than a full one.
                if (data.isDownloaded) {
                    this.changeModelDownloadOrCancelButtonTo(false, false);
                    dp = 0.0f;
                } else if (data.isDownloadInProgress) {
                    this.changeModelDownloadOrCancelButtonTo(true, true);
                } else {
                    this.changeModelDownloadOrCancelButtonTo(false, true);
                }
                mProgbar.setProgress((int) (dp * 100.0f));
            }

            // Check for availability of right and left navigations
            updateLeftRightButtonsVisibility();

            mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Loads the thumbnail through the custom ModelData loader and keeps the source image
            // in the disk cache. Glide.with(this) ties the request to this fragment's lifecycle.
            Glide.with(this).using(new GlideModelDataLoader(getActivity())).load(data)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.model_viewer_loading).into(mThumbnailView);
        }
    }

    /**
     * Shows a local entity. When opened from the home screen, the download button becomes a delete
     * button whose visibility follows the stored status.
     */
    public void fillSearchDetailView(BaseEntity data) {
        if (data != null) {

            // Fill details on screen
            fillSearchDetailInfo(data);

            if (mHomeModelIndex != -1) {
                mDownloadView.setBackground(getResources().getDrawable(R.drawable.delete_selector));
                mProgbar.setVisibility(View.INVISIBLE);
                float downloadProgress = 0.0f;
                Model modelJSON = data.getModel();
                if (modelJSON != null) { // Downloaded before to myCollection

                    int status = modelJSON.getStatus();

                    // NotDownloaded and InProgress hide delete, and InProgress also shows the bar.
                    // Any other status shows delete.
                    if (status == AppEnums.ModelStatus.NotDownloaded.ordinal()) {
                        mDownloadView.setVisibility(View.INVISIBLE);
                    } else if (status == AppEnums.ModelStatus.InProgress.ordinal()) {
                        mDownloadView.setVisibility(View.INVISIBLE);
                        // Same bytes-over-size ratio as for search results, taken from the stored
                        // model record.
                        downloadProgress = ((float) modelJSON.getDownloaded_bytes().intValue()) / modelJSON.getFilesize().intValue();
                        mProgbar.setVisibility(View.VISIBLE);
                    } else {
                       mDownloadView.setVisibility(View.VISIBLE);
                    }
                    mProgbar.setProgress((int) (downloadProgress * 100.0f));
                    mLaunchView.setVisibility(View.VISIBLE);
                } else if (data.getCollection() != null) {
                    mDownloadView.setVisibility(View.INVISIBLE);
                    mLaunchView.setVisibility(View.INVISIBLE);
                }
            }

            // Check for availability of right and left navigations
            updateLeftRightButtonsVisibility();

            mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // No custom loader here, so Glide resolves the BaseEntity with whatever model loader
            // is registered for it.
            Glide.with(this).load(data).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.model_viewer_loading).into(mThumbnailView);
        }
    }

    /**
     * Shows a cloud file or folder with placeholder images instead of a fetched thumbnail.
     */
    public void fillSearchDetailView(CloudFile data) {
        if (data != null) {

            // Fill details on screen
            fillSearchDetailInfo(data);

            if (mHomeModelIndex != -1) {
                mDownloadView.setBackground(getResources().getDrawable(R.drawable.delete_selector));
                mProgbar.setVisibility(View.INVISIBLE);

                // Files get the model placeholder and the launch button. Folders get the folder
                // placeholder and hide launch, download and progress.
                if (data.isFile) {
                    if (data.status == AppEnums.ModelStatus.InProgress) {
                        mDownloadView.setVisibility(View.VISIBLE);
                        mProgbar.setVisibility(View.VISIBLE);
                    } else if (data.status == AppEnums.ModelStatus.NotDownloaded) {
                        mDownloadView.setVisibility(View.INVISIBLE);
                    } else if (data.status == AppEnums.ModelStatus.FullyDownloaded) {
                        mDownloadView.setVisibility(View.VISIBLE);
                    }
                    mProgbar.setProgress(0);
                    mLaunchView.setVisibility(View.VISIBLE);

                    mThumbnailView.setImageResource(R.drawable.model_placeholder);
                    mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    mDownloadView.setVisibility(View.INVISIBLE);
                    mProgbar.setVisibility(View.INVISIBLE);
                    mLaunchView.setVisibility(View.INVISIBLE);

                    mThumbnailView.setImageResource(R.drawable.folder_placeholder);
                    mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                mDownloadView.setVisibility(View.INVISIBLE);
            }

            // Check for availability of right and left navigations
            updateLeftRightButtonsVisibility();

        }
    }

    /**
     * Changes the visibility of the download button
     *
     * @param inProgressDownload : True will set the button as a close button,
     *                           False as a download button
     * @param show               : False to dismiss the button
     */
    public void changeModelDownloadOrCancelButtonTo(boolean inProgressDownload, boolean show) {
        if (mDownloadView != null) {
            if (show) {
                mDownloadView.setVisibility(View.VISIBLE);
                if (inProgressDownload) {
                    // While a download runs, the button is skinned as a cancel control.
                    mDownloadView.setBackgroundResource(R.drawable.model_close_selector);
                } else {
                    mDownloadView.setBackgroundResource(R.drawable.download_selector);
                    // Hides the bar when the button returns to the download state.
                    mProgbar.setVisibility(View.INVISIBLE);
                }
            } else {
                mDownloadView.setVisibility(View.GONE);
            }
        }
    }

    /* For navigation from within Search Detail View */
    public void updateLeftRightButtonsVisibility() {
        // Phones opened from the home screen leave the arrows exactly as the layout set them.
        if (mSearchResultIndex == -1
                && !Utils.isTablet(getActivity().getApplicationContext()))
            return;

        // These defaults apply when no list is found, and they fall into the index-0 branch below,
        // hiding both arrows.
        int searchIndex = 0;
        int numSearchResults = 0;

        if (mSearchResultIndex != -1) {
            // Came from the search results
            numSearchResults = mSearchMgr.getCurrentResults().size();
            searchIndex = mSearchResultIndex;
        } else if (mHomeModelIndex != -1) {
            // Came from the homepage tab
            Activity currentActivity = this.getActivity();
            if (currentActivity instanceof HomeScreenActivity) {
                HomeScreenActivity homeActivity = (HomeScreenActivity) currentActivity;
                List<?> currentContents = AppUIController.getInstance(currentActivity.getApplicationContext())
                        .getScreenContentForView(homeActivity.getCurrentViewType()).entityContent;
                if (currentContents != null) {
                    numSearchResults = currentContents.size();
                    searchIndex = mHomeModelIndex;
                }
            } else {
                Log.d(LOG_TAG, "Not an instance of HomeScreenActivity");
            }
        }

        // With 5 items, index 0 shows only right, 2 shows both and 4 shows only left. With 1 item,
        // index 0 hides both.
        if (searchIndex > 0 && searchIndex < (numSearchResults - 1)) {
            mLeftArrowView.setVisibility(View.VISIBLE);
            mRightArrowView.setVisibility(View.VISIBLE);
        } else if (searchIndex == 0) {
            mLeftArrowView.setVisibility(View.INVISIBLE);
            if (numSearchResults > 1) {
                mRightArrowView.setVisibility(View.VISIBLE);
            } else {
                mRightArrowView.setVisibility(View.INVISIBLE);
            }
        } else {
            mLeftArrowView.setVisibility(View.VISIBLE);
            mRightArrowView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Steps the active index, refreshes the arrows, then loads and shows the item at the new
     * position and tells the host.
     */
    private void onDetailedSearchResultNavigation(View v) {
        if (R.id.ibt_search_detail_left == v.getId()) {
            // Only the active index moves, and the search index wins when both are set.
            if (mSearchResultIndex != -1)
                mSearchResultIndex--;
            else if (mHomeModelIndex != -1)
                mHomeModelIndex--;

            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kWareHouseSearch,
                    MMVAnalytics.GAEventAction.kModelDetailsPrevious);

        } else if (R.id.ibt_search_detail_right == v.getId()) {
            if (mSearchResultIndex != -1) {
                mSearchResultIndex++;

                // Reaching the last loaded result asks AppUIController for the next page. For
                // example, with 20 results, stepping to index 19 triggers the request.
                if (mSearchResultIndex == (mSearchMgr.getCurrentResults().size() - 1)) {
                    Log.d(LOG_TAG, "Triggering next search results from search detail");
                    AppUIController.getInstance(this.getActivity().getApplicationContext()).getNextResults();
                }
            } else if (mHomeModelIndex != -1)
                mHomeModelIndex++;

            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kWareHouseSearch,
                    MMVAnalytics.GAEventAction.kModelDetailsNext);
        }

        // Check for availability of right and left navigations
        updateLeftRightButtonsVisibility();

        if (mSearchResultIndex != -1) {
            // Only the upper bound is checked before the result is read and shown.
            if (mSearchResultIndex < mSearchMgr.getCurrentResults().size()) {
                ModelData modelData = (ModelData) mSearchMgr.getCurrentResults().get(mSearchResultIndex);
                mModelData = modelData;
                fillSearchDetailView(modelData);
                // -1 marks the home index as unused in this callback.
                mCallbacks.onSearchDetailNavigationClicked(mSearchResultIndex,-1);
            }
        } else if (mHomeModelIndex != -1) {

            Activity currentActivity = this.getActivity();
            if (currentActivity instanceof HomeScreenActivity) {
                HomeScreenActivity homeActivity = (HomeScreenActivity) currentActivity;

                AppEnums.CloudType currentView = homeActivity.getCurrentViewType();
                List<?> currentContents =
                        AppUIController.getInstance(currentActivity.getApplicationContext())
                                .getScreenContentForView(homeActivity.getCurrentViewType()).entityContent;
                // The view type decides the cast. Local items are shown as the list's BaseEntity
                // directly, and Dropbox, SD card and TConnect items as CloudFile.
                if (currentView == AppEnums.CloudType.kLocal) {
                    mBaseEntity = (BaseEntity) currentContents.get(mHomeModelIndex);
                    fillSearchDetailView(mBaseEntity);

                } else if (currentView == AppEnums.CloudType.kDropbox ||
                        currentView == AppEnums.CloudType.kSDCard ||
                        currentView == AppEnums.CloudType.kTConnect) {
                    mCloudFile = (CloudFile) currentContents.get(mHomeModelIndex);
                    fillSearchDetailView(mCloudFile);
                }

            }
            // Sent after any home-screen step, even when the activity is not a HomeScreenActivity.
            mCallbacks.onSearchDetailNavigationClicked(-1,mHomeModelIndex);
        }
    }

    /**
     * Expects a fraction from 0 to 1 and does nothing before the views exist. For example, 0.42
     * sets the bar to 42.
     */
    public void setProgress(float progress) {
        if (mProgbar != null) {
            if (progress != 1.0) {
                mProgbar.setProgress((int) (progress * 100.0f));
            } else {

                // A value of exactly 1.0 animates to 100. Then, 150 ms later, the posted runnable
                // resets the bar to 0 on the UI thread.
                mProgBarAnim.setProgress(100);

                // Show complete state for a moment and then change back to 0
                mProgbar.postDelayed(new Runnable() {
                    public void run() {
                        mProgbar.setProgress(0);

                    }
                }, 150);
            }
        }
    }

    /**
     * Lets the host show or hide the download bar; it does nothing before the views exist.
     */
    public void setProgressBarVisibility(int visibility) {
        if (mProgbar != null)
            mProgbar.setVisibility(visibility);
    }

    /**
     * Returns the current search result; it is null while a home-screen entity or a cloud file is
     * shown.
     */
    public ModelData getCurrentSearchDetail() {
        return mModelData;
    }

    /**
     * Returns the current home-screen position, kept in step by the arrows; it is -1 for items
     * opened from search.
     */
    public int getCurrentInfoIndex() {
        return mHomeModelIndex;
    }

    /**
     * Each null argument leaves its field unchanged, and views not yet created are skipped. The
     * author is set as plain text, without the underline the fill methods apply.
     */
    public void setMetaData(String name, String author, String summary, String size) {
        if (name != null && mTitleView != null) {
            mTitleView.setText(name);
        }

        if (author != null && mAuthorView != null) {
            mAuthorView.setText(author);
        }

        if (summary != null && mInfoView != null) {
            mInfoView.setText(summary);
        }

        if (size != null && mSizeView != null) {
            mSizeView.setText(size);
        }
    }
}
