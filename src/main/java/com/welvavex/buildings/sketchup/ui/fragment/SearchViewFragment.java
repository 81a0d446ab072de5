/*
 * Runs the warehouse search screen. It starts text, author and collection searches through the
 * shared AppUIController, which keeps the ScreenContent for this cloud type: the search string,
 * the breadcrumb trail and the result entities. Results are shown in a grid and, on phones, also
 * in a list that the user can switch to. The controller reports results, failures and connection
 * errors back through the SearchUIControllerListener methods, and each report pushes the
 * controller's current entity list into the adapters. Scrolling to the end requests the next page,
 * while breadcrumbs and ModelSearch's history list let the user step into collections or back to
 * earlier queries. Download events change the matching ModelData in place and repaint its cell,
 * found by the index the grid adapter's getModelIndex returns. The host activity must be a
 * HomeScreenActivity that also implements SearchViewFragmentCallback.
 */
package com.welvavex.buildings.sketchup.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.AppUIController;
import com.welvavex.buildings.sketchup.ui.BreadCrumb;
import com.welvavex.buildings.sketchup.ui.BreadCrumbCallbacks;
import com.welvavex.buildings.sketchup.ui.HomeScreenActivity;
import com.welvavex.buildings.sketchup.ui.ScreenContent;
import com.welvavex.buildings.sketchup.ui.TitleSearchBar;
import com.welvavex.buildings.sketchup.ui.adapter.SearchCellAdapter;
import com.welvavex.buildings.sketchup.ui.adapter.SearchListAdapter;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntityController;
import com.welvavex.buildings.sketchup.ui.apptour.UserGuideView;
import com.welvavex.buildings.sketchup.ui.helpers.BreadCrumbContent;
import com.welvavex.buildings.sketchup.ui.helpers.HomeScreenListHolder;
import com.welvavex.buildings.sketchup.ui.helpers.SearchScreenListener;
import com.welvavex.buildings.sketchup.ui.helpers.SearchUIControllerListener;
import com.welvavex.buildings.sketchup.ui.helpers.TitleSearchBarListener;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchViewFragment extends Fragment implements SearchUIControllerListener,TitleSearchBarListener {

	public final static String FRAGMENT_TAG = "WarehouseSearchFragment" ;
	private final static String LOG_TAG = "MMV_SearchViewFragment" ;
	/**
	 * Bundle keys written by onSaveInstanceState and read by onActivityCreated. They restore the
	 * last query and the author id needed to rerun an author search.
	 */
	private final static String WAREHOUSE_SEARCH_STRING = "warehouse_search_string" ;
	private final static String CURRENT_AUTHOR_ID = "current_author_id" ;

	private Context context ;
	private DaoWrapper daoWrapper ;
	private ModelSearch modelSearch;

	private TitleSearchBar titleSearchBar ;

	private RelativeLayout breadCrumb_rl;
	private BreadCrumb breadCrumb ;

	private GridView searchGridView ;
	private ListView searchListView ;
	private AppUIController uiController ;
	/**
	 * Fixed to the warehouse search type. Every read of the controller's ScreenContent, filter
	 * type and breadcrumbs uses it, and signIntoCloud only acts when asked for this type.
	 */
	private AppEnums.CloudType cloudType = AppEnums.CloudType.kSearchWareHouse ;
	private SearchCellAdapter searchGridAdapter ;
	/**
	 * Created on phones only. It is added as a list footer while the next page loads, and list
	 * clicks on it are ignored.
	 */
	private View dummyView ;
	private HomeScreenActivity activity ;
	private SearchListAdapter searchListAdapter ;
	private RelativeLayout emptySearchResults_rl ;
	private TextView emptySearchString_tv ;
	/**
	 * Arguments stored by setUIArguments. getArgsAndPerformAction consumes them once when the view
	 * is created and then sets this to null.
	 */
	private Bundle bundle;
	private ProgressBar searchProg ;

	private boolean isTablet ;
	private SearchViewFragmentCallback fragmentCallback ;
	private SearchScrollListener searchScrollListener ;
	private SearchClickListener searchClickListener ;
	/**
	 * Lets the connection-error dialog appear once until a user action sets the flag back to true.
	 * While false, searches still start but the progress dialog is not shown.
	 */
	private boolean isConnectionAvailable = true;
	private PopUpEntityController popUpEntityController ;
	/**
	 * Remembered by doAuthorSearch so that refreshSearch can rerun an author query from its
	 * "author:" text alone.
	 */
	private String currAuthorId;
	
	/**
	 * onAttach casts the host activity to this interface, so an activity that lacks it fails with
	 * ClassCastException.
	 */
	public interface SearchViewFragmentCallback{

		public void launchSearchDetailFragment(int position,int screentype) ;
		public void updateSearchDetailProgressbar(float progress,String modelId);
		public void launchViewerScreenFromSearchScreen(String modelId,int position);
		public void updateSearchDetailLRButtonVisibility();
	}


	@Override
	public void onAttach(final Activity activity) {

		super.onAttach(activity);
		// Both casts require a HomeScreenActivity that implements the callback. The application
		// context is kept because doNextSearch casts it to MMVApplication.
		this.activity  = ((HomeScreenActivity)activity); 
		context = activity.getApplicationContext() ;
		this.fragmentCallback = (SearchViewFragmentCallback)activity;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiController = AppUIController.getInstance(context);
		// onDestroy registers null here, so controller reports stop reaching this fragment once it
		// is destroyed.
		uiController.registerSearchViewListener(this);
		daoWrapper = DaoWrapper.getInstance();
		modelSearch = ModelSearch.getInstance();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {

		final View searchFragmentView = inflater.inflate(R.layout.warehouse_search_layout, container, false);
		isTablet =  Utils.isTablet(context) ;
		// The search bar belongs to the activity's action bar. It is looked up before initializeUI
		// and updateUI, which both use it.
		titleSearchBar = (TitleSearchBar)this.getActivity().findViewById(R.id.action_bar);
		initializeUI(searchFragmentView) ;
		// initializeUI must run first because updateUI fills the adapters it creates.
		updateUI() ;
		return searchFragmentView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Author searches are saved as "author:" plus the name. When an author id was also saved,
		// substring(7) strips that 7-character prefix, for example "author:abc" becomes "abc".
		// Without an id, the whole string, prefix included, is rerun as a plain search.
		if(savedInstanceState != null){
			final String searchString = savedInstanceState.getString(WAREHOUSE_SEARCH_STRING,"");
			if(!TextUtils.isEmpty(searchString)){
				final String authorId = savedInstanceState.getString(CURRENT_AUTHOR_ID,"");
				if(!TextUtils.isEmpty(authorId) && searchString.contains("author:")){
					this.doAuthorSearch(authorId, searchString.substring(7,searchString.length()));
				} else {
					this.doSearch(searchString);
				}
			}
		}
	}	


	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the controller's search string rather than the text currently typed in the search
		// bar.
		final ScreenContent content = uiController.getScreenContentForView(cloudType) ;
		outState.putString(WAREHOUSE_SEARCH_STRING, content.searchString);
		outState.putString(CURRENT_AUTHOR_ID, currAuthorId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiController.registerSearchViewListener(null);
	}

	private void updateUI() {

		// Redraws the content already held by the controller, so results survive view recreation.
		// Pending arguments run last, so an argument-driven search clears and replaces that
		// restored content.
		final ScreenContent content = uiController.getScreenContentForView(cloudType) ;
		titleSearchBar.setTitleBarContent(cloudType, content);
		titleSearchBar.registerListener(this);
		setScreenContent(content , true);
		showGuideIfNecessary();
		getArgsAndPerformAction();
	}

	/**
	 * Only takes effect if called before onCreateView. Arguments set later wait until the next
	 * view creation.
	 */
	public void setUIArguments(final Bundle bundle){
		this.bundle=bundle;
	}

	private void getArgsAndPerformAction(){

		if(bundle!=null){
			// When both keys are present, author_id wins. doAuthorSearch ignores the request if
			// either the id or the name is empty.
			if(bundle.containsKey("author_id")){
				final String authorId=bundle.getString("author_id") ;
				final String authorName=bundle.getString("author_name") ;
				this.doAuthorSearch(authorId,authorName);
			} else if(bundle.containsKey("search_query")){
				final String searchQuery=bundle.getString("search_query") ;
				this.doSearch(searchQuery);
			}
		}
		// Cleared so that recreating the view does not repeat the same search.
		bundle=null;

	}
	
	private void showGuideIfNecessary(){
		
		// Posts the guide check with a 10 ms delay on the current thread's looper. It therefore
		// runs after onCreateView has returned and the views it anchors to exist.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				popUpEntityController = PopUpEntityController.getInstance(context);
				showPopUpHelperFragment(AppEnums.GuideScreenType.kSearch);
			}
		}, 10);
		
	}

	private void showPopUpHelperFragment(final AppEnums.GuideScreenType screenType){

		// A null result means no guide is due for this screen. The helper fragment is only added
		// when generatePopUpEntities produced at least one entity. commitAllowingStateLoss lets
		// this delayed transaction go through even after state has been saved.
		if(popUpEntityController.checkIfGuideisTobeShown(screenType) == null){
			return ;
		}
		popUpEntityController.generatePopUpEntities(getActivity() , getPopUpViews(screenType));
		if(popUpEntityController.getPopUpEntities().size() > 0 ){
			final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.rl_homeScreen, new PopUpHelperFragment() );
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private ArrayList<UserGuideView> getPopUpViews(final AppEnums.GuideScreenType guideScreenType){

		final ArrayList<UserGuideView> list = new ArrayList<UserGuideView>() ;
		// Tablets anchor the guide on the search view and phones on the search icon. The guide is
		// flagged as shown and the analytics event is sent as soon as this list is built, even if
		// no entity results from it.
		if(isTablet){
			list.add(new UserGuideView(titleSearchBar.getSearchView() ,  guideScreenType ));
		} else {
			list.add(new UserGuideView(titleSearchBar.getSearchIcon() ,  guideScreenType ));
		}
		MMVAnalytics.sendGAEvent( MMVAnalytics.GAEventCategory.kVisualGuideOperations , MMVAnalytics.GAEventAction.kSearchScreenGuide);
		popUpEntityController.setUserGuideToBeShownFlag(guideScreenType, true);
		return list ;
	}

	private void initializeUI(final View view){

		initializeCommonUI(view) ;
		// Phone setup depends on the grid created in initializeCommonUI, because it sets that
		// grid's column count.
		if(!isTablet){
			initializePhoneUI(view);
		}

	}

	private void initializeCommonUI(final View view){

		searchScrollListener = new SearchScrollListener() ;
		searchClickListener = new SearchClickListener() ;
		searchGridAdapter = new SearchCellAdapter(context);
		searchGridAdapter.registerListener(searchClickListener) ;
		searchGridView = (GridView)view.findViewById(R.id.screen_grid_content);
		searchGridView.setAdapter(searchGridAdapter);
		searchGridView.setOnScrollListener(searchScrollListener) ;
		searchProg = (ProgressBar)view.findViewById(R.id.screen_grid_ext_prog_bar);

		if(isTablet){
			// Tablets use 3 columns and phones 2 (set in initializePhoneUI). setSearchGridPosition
			// relies on the same counts.
			searchGridView.setNumColumns(3);
		}
		initializeBreadCrumbUI(view) ;
		initializeEmptySearchResultsUI(view) ;
	}

	private void initializePhoneUI(final View view){

		searchListAdapter = new SearchListAdapter(context) ;
		searchListAdapter.registerListener(searchClickListener);
		searchGridView.setNumColumns(2);
		searchListView = (ListView)view.findViewById(R.id.screen_list_content);	
		searchListView.setAdapter(searchListAdapter);
		searchListView.setOnScrollListener(searchScrollListener) ;
		searchListView.setOnItemClickListener(new ListItemClickListener());
		// Inflated without a parent. It only appears on screen when doNextSearch adds it as the
		// list footer.
		dummyView = View.inflate(getActivity(), R.layout.dummy_view, null);
	}

	private void initializeBreadCrumbUI(final View view){

		breadCrumb_rl = (RelativeLayout)view.findViewById(R.id.rl_breadcrumbsbar);
		breadCrumb = new BreadCrumb(context,breadCrumb_rl) ;
		breadCrumb.registerCallBack(new BreadCrumbCallback());
	}

	private void initializeEmptySearchResultsUI(final View v){

		emptySearchResults_rl = (RelativeLayout)v.findViewById(R.id.rl_noSearchResults);
		emptySearchString_tv = (TextView)v.findViewById(R.id.tv_searchString) ;
		emptySearchString_tv.setTypeface(Constants.fontbold);
		final TextView noResultsFound_tv = (TextView)v.findViewById(R.id.tv_noresultsFound) ;
		noResultsFound_tv.setTypeface(Constants.fontRegular);

	}

	private void setScreenContent(final ScreenContent content, final boolean refreshEntities){

		initializeBreadCrumbView(content) ;
		initializeContentView() ; 	
		// With false, only the breadcrumbs and view visibility are reset and the adapters are left
		// as they are. updateUI passes true.
		if(refreshEntities){
			initializeEntityContent(content) ;			
		}
	}


	private void initializeContentView(){

		if(!isTablet){

			// The toggle icon's tag holds a drawable id. When it equals grid_view, the icon is
			// offering the grid, which means the list is the view currently shown. A null tag or
			// any other value shows the grid.
			final Integer viewLayout = (Integer)titleSearchBar.getPhUIToggleIcon().getTag();
			if(viewLayout != null && viewLayout == R.drawable.grid_view){
				searchListView.setVisibility(View.VISIBLE);
				searchGridView.setVisibility(View.GONE);
			} else {
				searchListView.setVisibility(View.GONE);
				searchGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initializeEntityContent(final ScreenContent content){

		// A null list leaves the adapters untouched. An empty list still goes through, so the
		// empty-results panel can appear.
		if(content.entityContent != null){
			checkForEmptySearchResults(content) ;
			searchGridAdapter.setModels(content.entityContent) ;
			if(!isTablet){
				searchListAdapter.setModels(content.entityContent);
			}
		}
	}

	private void initializeBreadCrumbView(final ScreenContent content){
		breadCrumb.setViewType(content.currentViewType);
		breadCrumb.initializeBreadCrumbContent(content.breadcrumbContent) ;		
	}

	private void checkForEmptySearchResults(final ScreenContent content){

		final String searchResultsPrefix  = content.searchString ;
		final List<BreadCrumbContent> breadCrumbContent = content.breadcrumbContent ;
		final int bcLength = breadCrumbContent.size() ;
		Integer viewLayout = null ;
		if(!isTablet){
			viewLayout = (Integer)titleSearchBar.getPhUIToggleIcon().getTag();
		}

		// The empty panel shows only at the top level (no breadcrumbs), for a non-empty query that
		// returned a non-null empty list. For example, "xyz" with zero results shows "\"xyz\"".
		// Otherwise the view chosen by the toggle is shown again; on tablets viewLayout stays
		// null, so the grid is used.
		if(bcLength == 0 && !searchResultsPrefix.equals("") 
				&& content.entityContent != null && content.entityContent.size() == 0){

			searchGridView.setVisibility(View.GONE);

			if(!isTablet){
				searchListView.setVisibility(View.GONE);
			}

			emptySearchResults_rl.setVisibility(View.VISIBLE);
			emptySearchString_tv.setText("\"" +searchResultsPrefix +"\"");
		} else {

			if(viewLayout != null && viewLayout == R.drawable.grid_view){
				searchListView.setVisibility(View.VISIBLE);	
			} else {
				searchGridView.setVisibility(View.VISIBLE);
			}
			emptySearchResults_rl.setVisibility(View.GONE);
		}
	}

	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,final int position, final long id) {

			// Skips clicks from other lists and from the loading footer. The position indexes the
			// controller's entity list, which is the same list the adapters were given.
			if(parent.getId() == searchListView.getId() && view != dummyView){
				final ModelData model =(ModelData)uiController.getScreenContentForView(cloudType).entityContent.get(position);
				handleSearchCellClick(model,position) ;
			}

		}

	}

	/**
	 * Receives cell events from both the grid and list adapters and forwards them to the host or
	 * the search methods.
	 */
	private class SearchClickListener implements SearchScreenListener{

		@Override
		public void launchViewerScreen(final ModelData model,final int searchResultIndex) {
			fragmentCallback.launchViewerScreenFromSearchScreen(model.modelId, searchResultIndex);
		}

		@Override
		public void startAuthorSearch(final ModelData model) {
			
			final String authorId = model.modelAuthorId ;
			if( authorId != null){
				// Re-arms the connection flag so a new error dialog can appear for this author
				// search. Models without an author id are ignored.
				isConnectionAvailable = true ;
				doAuthorSearch(authorId , model.modelAuthorName);
				
			}
		}

		@Override
		public void onSearchImageClicked(final ModelData model,final int searchResultIndex) {
			handleSearchCellClick(model,searchResultIndex) ;			
		}

		@Override
		public void onModelInfoClicked(final ModelData model, final int searchResultIndex) {
			fragmentCallback.launchSearchDetailFragment(searchResultIndex,-1);
		}
	}

	private void handleSearchCellClick(final ModelData model,final int searchResultIndex){

		// Models open the detail screen. Any other entry is treated as a collection: a breadcrumb
		// is added to the controller and the bar, the filter is set to models, and the
		// collection's contents are fetched by id. doCollectionSearch keeps breadcrumbs, so the
		// trail just added survives.
		if(model.isModel){

			fragmentCallback.launchSearchDetailFragment(searchResultIndex,-1);

		} else {
			// Do a new Search
			// Update Breadcrumb

			final BreadCrumbContent bcContent = new BreadCrumbContent(model.modelId,model.modelTitle);
			uiController.addBreadCrumbContentToViewType(cloudType, bcContent);
			breadCrumb.addBreadCrumbView(bcContent);
			titleSearchBar.updateFilterOption(-1 ,AppEnums.WareHouseFilterType.WarehouseEntityTypeModel);
			this.doCollectionSearch(model.modelTitle,model.modelId) ;

		}
	}

	private class SearchScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem,final int visibleItemCount, final int totalItemCount) {

			// In the phone list, the footer counts as an item. With it attached, "all loaded" is
			// totalResultCount + 1: for 40 results the list reports 41, the footer is removed and
			// no more pages are requested. Without the footer, or in the grid, 40 itself is the
			// stop value.
			final int totalResultCount = uiController.getTotalSearchResultsCount();
			if(!isTablet && searchListView != null && searchListView.getVisibility() ==  View.VISIBLE){

				if(searchListView.getFooterViewsCount() == 0){
					if (visibleItemCount == 0 || totalItemCount == 0 || totalItemCount == totalResultCount) {
						searchProg.setVisibility(View.INVISIBLE) ;
						return ;	
					}
				} else {
					if (visibleItemCount == 0 || totalItemCount == 0 || totalItemCount == totalResultCount + 1) {
						searchListView.removeFooterView(dummyView) ;
						searchProg.setVisibility(View.INVISIBLE) ;
						return ;	
					}
				}
			} else {
				if (visibleItemCount == 0 || totalItemCount == 0 || totalItemCount == totalResultCount) {
					return ;	
				}
			}

			// The end has been reached when first + visible >= total, for example 30 + 10 >= 40,
			// and the next page is requested only if the search bar holds text. Away from the end,
			// the spinner is hidden and the connection flag re-armed.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				final String filterText = titleSearchBar.getQueryInSearchView() ;
				if(filterText != null && filterText.length() > 0){
					doNextSearch() ;
				}
			} else {
				searchProg.setVisibility(View.INVISIBLE) ;
				isConnectionAvailable = true ;
			}
		}

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {

		}
	}


	/**
	 * Empties both adapters, the controller's entities and breadcrumbs, and the breadcrumb bar.
	 * Text, author and history searches use this, whereas collection searches clear entities only.
	 */
	private void clearOldModelsAndUpdateViews(){

		searchGridAdapter.clearModels();
		if(!isTablet){
			searchListAdapter.clearModels();
			searchListView.removeFooterView(dummyView) ;	
			searchProg.setVisibility(View.INVISIBLE) ;
		}

		uiController.clearViewTypeEntityContent(cloudType);
		uiController.clearViewTypeBreadCrumbContent(cloudType);
		breadCrumb.clearTagViews();
	}

	private class BreadCrumbCallback implements BreadCrumbCallbacks {

		@Override
		public void onBreadCrumbTextClicked(final BreadCrumbContent bcContent, final AppEnums.CloudType type) {
			Log.d(LOG_TAG, "Breadcrumb Controller size" +  uiController.getScreenContentForView(type).breadcrumbContent.size());
			// The controller first updates its trail for the tapped crumb, then that crumb's
			// collection is fetched again by id.
			uiController.breadCrumbTextClicked(bcContent ,type);
			doCollectionSearch(bcContent.getBreadCrumbText() , bcContent.getId());
			MMVAnalytics.sendGAEvent( MMVAnalytics.GAEventCategory.kUIOperations , MMVAnalytics.GAEventAction.kBreadCrumbClicked,type.toString());
		}

		@Override
		public void onHomePressed(final AppEnums.CloudType cloudType) {

			// Reruns the most recent history item, which is the last in the list. Its filter and
			// sort are restored into the bar before the search starts. replace removes every
			// "author:" occurrence to recover the name.
			final ArrayList<ModelSearch.SearchHistoryItem> list = modelSearch.getSearchHistoryList();
			if (list.size() > 0) {
				final ModelSearch.SearchHistoryItem item = list.get(list.size() - 1);

				titleSearchBar.setFilterTypeInUI(item.getFilterType());
				titleSearchBar.setSortTypeInUI(item.getSortType());
				isConnectionAvailable = true;

				final String query = item.getQueryText();
				if(query.contains("author:") && item.getAuthorId() != null){
					final String authorId = item.getAuthorId();
					final String title = query.replace("author:","") ;
					doAuthorSearch(authorId,title);
				} else {
					doSearch(item.getQueryText());
				}
			}
			
			// Runs even when the history is empty, so the trail is always cleared and the bar
			// hidden.
			uiController.clearViewTypeBreadCrumbContent(cloudType);
			breadCrumb_rl.setVisibility(View.GONE);
		}
	}

	public void doSearch(final String searchText){

		// Order matters: the old content is cleared, the new string stored and paging turned off
		// before the controller starts. startSearch returns null when no request was made, and
		// then neither the progress dialog nor analytics fire.
		clearOldModelsAndUpdateViews() ;
		uiController.getScreenContentForView(cloudType).searchString = searchText;
		uiController.setExtendedSearch(false); // New search cancels the next results

		// Also moves an existing matching history item to the top as a side effect.
		final boolean isValidEntry = isSearchHistoryNeeded(searchText) ;
		final String searchUrl = uiController.startSearch(searchText,isValidEntry) ;
		Log.d(LOG_TAG,"Search URL"+searchUrl);
		if(searchUrl != null && isConnectionAvailable){
			activity.showGIFProgressDialog() ;
			sendGAEventForSearch(MMVAnalytics.GAEventAction.kModelSearchText, 
					MMVAnalytics.GAEventAction.kCollectionSearchText,searchText) ;
		}
	}
	
	public void doAuthorSearch(final String authorId, final String authorText){
		
		if(TextUtils.isEmpty(authorId) || TextUtils.isEmpty(authorText) ){
			return ;
		}

		Log.d(LOG_TAG,"OnAuthor text clicked");
		clearOldModelsAndUpdateViews() ;
		// The stored and displayed query is "author:" plus the name, the same form that
		// refreshSearch and onActivityCreated take apart again with substring(7). currAuthorId is
		// saved before the search starts.
		final String searchString = "author:"+ authorText ;
		currAuthorId = authorId;
		uiController.getScreenContentForView(cloudType).searchString = searchString;
		titleSearchBar.setQueryInSearchView(searchString ,false) ;
		uiController.setExtendedSearch(false); // New search cancels the next results
		final boolean isValidEntry = isSearchHistoryNeeded(searchString) ;
		final String searchUrl = uiController.startAuthorSearch(searchString, isValidEntry, authorId);
		Log.d(LOG_TAG,"Search URL"+searchUrl);
		if(searchUrl != null && isConnectionAvailable){
			activity.showGIFProgressDialog() ;
			sendGAEventForSearch(MMVAnalytics.GAEventAction.kModelSearchAuthor, 
					MMVAnalytics.GAEventAction.kCollectionSearchAuthor,authorText) ;
			
		}

	}
	
	public void doCollectionSearch(final String title,final String collectionId){

		// Null or empty ids and titles are ignored. Only the results are cleared, leaving the
		// breadcrumb trail that leads to this collection in place.
		if(collectionId == null || title == null || collectionId.length() <= 0 || title.length() <= 0 ){
			return ;
		}

		searchGridAdapter.clearModels();
		if(!isTablet){
			searchListAdapter.clearModels();
		}
		uiController.clearViewTypeEntityContent(cloudType);
		uiController.setExtendedSearch(false); // New search cancels the next results

		final String searchUrl = uiController.startCollectionSearch(collectionId) ;
		Log.d(LOG_TAG,"Search URL"+searchUrl);
		if(searchUrl != null && isConnectionAvailable){
			activity.showGIFProgressDialog() ;
		}
		// This analytics event is sent even when startCollectionSearch returns null.
		MMVAnalytics.sendGAEvent( MMVAnalytics.GAEventCategory.kWareHouseSearch , 
				MMVAnalytics.GAEventAction.kModelsInCollection ,title) ;
	}

	private boolean isSearchHistoryNeeded(final String searchText){

		// Tablets always report true. On phones, a query already in the history with the same text
		// and current filter is moved to the top and false is passed to the controller as the
		// history flag.
		if(isTablet){
			return true ;
		}

		final AppEnums.WareHouseFilterType filterType =
				(AppEnums.WareHouseFilterType)uiController.getFilterTypeForViewType(cloudType); 

		final ModelSearch.SearchHistoryItem item  = modelSearch.isSearchItemPresent(searchText, filterType);
		if(item != null){
			modelSearch.moveSearchHistoryItemToTop(item) ;
			return false ;
		}
		return true ;

	}

	private void doNextSearch(){

		// While the application reports an error-dialog condition, no page is requested and the
		// connection error is shown at most once until the flag is re-armed.
		if(!((MMVApplication)context).getErrorDialogCondition()){
			Log.d(LOG_TAG,"NextResults called");
			isConnectionAvailable = true;
			// Marks the request as an extension, so onWareHouseSearchFinished hides the spinner
			// for the appended page. The footer is added to the list only once, which is why the
			// footer count is checked first.
			uiController.setExtendedSearch(true);
			searchProg.setVisibility(View.VISIBLE);
			if(!isTablet){
				if(searchListView.getVisibility() == View.VISIBLE){
					Log.d(LOG_TAG,"Footer view count" + searchListView.getFooterViewsCount());
					if(searchListView.getFooterViewsCount() == 0){
						searchListView.addFooterView(dummyView);
					}
				}
			}
			uiController.getNextResults();
			sendGAEventForSearch(MMVAnalytics.GAEventAction.kModelSearchNextPage, 
					MMVAnalytics.GAEventAction.kCollectionSearchNextPage,null);
		} else {
			if(isConnectionAvailable){
				activity.showConnectionError() ;
				isConnectionAvailable = false ;
			}			
		}
	}
	
	public void modelDownloadProgress(final float progress,final String modelId){

		// The grid adapter's index is also used for the controller's list and the list adapter, so
		// all three must keep the same order. Progress is a fraction: a 2,000,000-byte file at
		// 0.25 records 500,000 bytes.
		final int modelIndex = getModelDataIndexWithModelId(modelId);
		if(modelIndex > -1){
			final ModelData model =(ModelData)uiController.getScreenContentForView(cloudType).entityContent.get(modelIndex) ;
			model.downloadProgress = progress ;
			model.downloadedDataLength = (int)(model.modelFileSize * progress) ;
			searchGridAdapter.updateonModelDownloadProgress(modelIndex, searchGridView, progress);
			if(!isTablet){
				searchListAdapter.updateonModelDownloadProgress(modelIndex, searchListView, progress);
			}
			fragmentCallback.updateSearchDetailProgressbar(progress, modelId);
				
			
		}
	}

	public void modelDownloadFinished(final String modelId){

		// On success the byte count becomes the full file size and progress goes back to 0, the
		// same state refreshSearchGridFromDB sets for fully downloaded models. The list adapter is
		// updated only when a list exists, which is on phones.
		final int modelIndex = searchGridAdapter.getModelIndex(modelId);
		if(modelIndex > -1){
			final ModelData modelData = (ModelData)uiController.getScreenContentForView(cloudType).entityContent.get(modelIndex) ;
			if(modelData != null){
				modelData.isDownloaded = true ;
				modelData.isDownloadInProgress = false ;
				modelData.downloadedDataLength = modelData.modelFileSize ;
				modelData.downloadProgress = 0.0f ;	
			}
			searchGridAdapter.updateonModelDownloadFinished(modelIndex,searchGridView);		
			if(searchListView != null){
				searchListAdapter.updateonModelDownloadFinished(modelIndex, searchListView);
			}
		}
		
	}
	
	public void modelDownloadFailed(final String modelId){
		
		final int modelIndex = searchGridAdapter.getModelIndex(modelId);
		if(modelIndex > -1){
			final ModelData modelData = (ModelData)uiController.getScreenContentForView(cloudType).entityContent.get(modelIndex) ;
			// The byte count is taken from the stored Model record for this id.
			final Model model = daoWrapper.getModel(modelId);
			if(modelData != null){
				modelData.isDownloaded = false ;
				modelData.isDownloadInProgress = false ;
				modelData.downloadedDataLength = model.getDownloaded_bytes() ;
			}
		}
	}

	public void updateLoadingView(){
		// Hides the next-page spinner only if it is currently visible.
		if(searchProg.getVisibility() == View.VISIBLE){
			Log.d(LOG_TAG,"SearchProg cancelld");
			searchProg.setVisibility(View.GONE) ;
		}
	}

	@Override
	public void onWareHouseSearchFinished() {        

		Log.d(LOG_TAG,"onWareHouseSearchFinished called") ;
		// Closes the dialog started by the search methods before updating the result count. Only
		// extended page loads hide the spinner here.
		activity.cancelGIFProgressDialog() ;
		
		titleSearchBar.updateSearchCountView(uiController.getTotalSearchResultsCount()) ;
		if(uiController.isExtendedSearch()){
			Log.d(LOG_TAG,"Search Results appended") ;
			searchProg.setVisibility(View.GONE) ;
		}

		// Hand the controller's current results to the adapters
		initializeEntityContent(uiController.getScreenContentForView(cloudType)) ;		
		int currIndex = modelSearch.getCurrentSearchHistoryIndex();
		titleSearchBar.updateSearchBarLeftRightButtons(modelSearch.getSearchHistoryList().size(), currIndex);
		fragmentCallback.updateSearchDetailLRButtonVisibility();
	}

	@Override
	public void onWareHouseSearchFailed(final VolleyError error) {

		// With an error the activity shows the failure message; without one, only the progress
		// dialog is cancelled.
		if(error != null){
			activity.showSearchFailMsg(error);
		} else {
			activity.cancelGIFProgressDialog() ;
		}
		searchProg.setVisibility(View.GONE) ;
	}


	/**
	 * Refreshes the search grid from the database (Model object)
	 * Only the visible items in the grid need to be updated. Other model data 
	 * objects will be updated as user scrolls through the results
	 */
	public void refreshSearchGridFromDB(){

		// Adapter position i maps to child i - first. For example, positions 6 to 11 are children
		// 0 to 5. Checking data.size() > last keeps every data.get(i) in range.
		final int first = searchGridView.getFirstVisiblePosition();
		final int last = searchGridView.getLastVisiblePosition();
		final List data = uiController.getScreenContentForView(cloudType).entityContent;
		if(data != null && data.size() > last){
			for(int i = first ; i <= last; i++ ) {
				final SearchCellAdapter.SearchCellViews views = (SearchCellAdapter.SearchCellViews) searchGridView.getChildAt(i - first).getTag();
				final ModelData modelData = (ModelData) data.get(i);
				final Model model = daoWrapper.getModel(modelData.modelId);
				if(model != null){
					final int status = model.getStatus();
					// Status is compared against ModelStatus ordinals. For a download in progress
					// with 300 of 1200 bytes, progress is 0.25 and the bar shows 25. Any other
					// status leaves the cell as it is.
					if(status == AppEnums.ModelStatus.FullyDownloaded.ordinal()){
						modelData.isDownloaded = true ;
						modelData.isDownloadInProgress = false ;
						modelData.downloadedDataLength = modelData.modelFileSize ;
						modelData.downloadProgress = 0.0f ;	
						views.progBar.setVisibility(View.INVISIBLE);
					} else if(status == AppEnums.ModelStatus.InProgress.ordinal()){
						modelData.isDownloaded = false ;
						modelData.isDownloadInProgress = true ;
						modelData.downloadedDataLength = model.getDownloaded_bytes() ;
						modelData.downloadProgress = (float)modelData.downloadedDataLength/ modelData.modelFileSize;
						views.progBar.setVisibility(View.VISIBLE);
						views.progBar.setProgress((int) (modelData.downloadProgress * 100));
					}

				}
			}
		}
	}

	/**
	 * Refreshes the search list from the database (Model object)
	 * Only the visible items in the list need to be updated. Other model data 
	 * objects will be updated as user scrolls through the results
	 */
	public void refreshSearchListFromDB(){		
		// The same refresh as for the grid, run only when the phone list is the view on screen.
		if(!isTablet && searchListView.getVisibility() == View.VISIBLE){

			final int first = searchListView.getFirstVisiblePosition();
			final int last = searchListView.getLastVisiblePosition();
			final List data =  uiController.getScreenContentForView(cloudType).entityContent;
			if(data != null && data.size() > last){
				for(int i = first ; i <= last; i++ ) {
					final HomeScreenListHolder view = (HomeScreenListHolder)searchListView.getChildAt(i - first).getTag();
					final ModelData modelData = (ModelData) data.get(i);
					final Model model = daoWrapper.getModel(modelData.modelId);
					if(model != null){
						final int status = model.getStatus();
						if(status == AppEnums.ModelStatus.FullyDownloaded.ordinal()){
							modelData.isDownloaded = true ;
							modelData.isDownloadInProgress = false ;
							modelData.downloadedDataLength = modelData.modelFileSize ;
							modelData.downloadProgress = 0.0f ;	
							view.progBar.setVisibility(View.INVISIBLE);
						} else if(status == AppEnums.ModelStatus.InProgress.ordinal()){
							modelData.isDownloaded = false ;
							modelData.isDownloadInProgress = true ;
							modelData.downloadedDataLength = model.getDownloaded_bytes() ;
							modelData.downloadProgress = (float)modelData.downloadedDataLength/ modelData.modelFileSize;
							view.progBar.setVisibility(View.VISIBLE);
							view.progBar.setProgress((int) (modelData.downloadProgress * 100));
						}
					}
				}
			}
		}
	}


	@Override
	public void onWareHouseSearchConnectionError() {

		// Shows the error once and stays silent until a later action re-arms the flag.
		if(isConnectionAvailable){
			searchProg.setVisibility(View.GONE) ;
			activity.showConnectionError();
			isConnectionAvailable = false ;
		}
	}

	/**
	 * ModelId of the downloaded/deleted model is stored in the arraylist
	 * Hence check its presence in the arraylist . If present then update the views.
	 * @param model
	 */
	@Override
	public void updateSearchGridOnModelDelete(final Model model) {

		// The deleted model is looked up by its base entity's warehouse id. A match is reset to
		// not downloaded with zero bytes before its cell is redrawn.
		final int modelIndex = getModelDataIndexWithModelId(model.getBaseEntity().getWarehouseid()) ;
		if(modelIndex > -1){

			//  Update MMVData Model
			// Update Search Grid
			final ModelData modelData = (ModelData)uiController.getScreenContentForView(cloudType).entityContent.get(modelIndex) ;
			modelData.isDownloaded = false ;
			modelData.isDownloadInProgress = false ;
			modelData.downloadedDataLength = 0 ;
			modelData.downloadProgress = 0.0f ;	
			notifyAdapterOnModelDelete(modelIndex);
		}
	}

	public int getModelDataIndexWithModelId(final String modelId){
		// Every index-based update in this class uses the grid adapter's index for the
		// controller's list and the list adapter too.
		return searchGridAdapter.getModelIndex(modelId);
	}

	/**
	 * Updates the views when a model download starts.
	 * @param modelId
	 */
	public void updateUIOnModelDownloadStart(final String modelId){

		final int modelIndex = searchGridAdapter.getModelIndex(modelId) ;
		if(modelIndex > -1){

			//  Update MMVData Model
			// Update Search Grid
			final ModelData modelData = (ModelData)uiController.getScreenContentForView(cloudType).entityContent.get(modelIndex) ;
			// Only the in-progress flag changes here. Byte counts arrive later through
			// modelDownloadProgress.
			modelData.isDownloadInProgress = true ;
			searchGridAdapter.updateonModelDownloadStart(modelId ,searchGridView, modelIndex);
			if(!isTablet){
				searchListAdapter.updateonModelDownloadStart(modelId, searchListView, modelIndex);
			}			
		}
	}
	
	public void refreshSearch(){
		
		isConnectionAvailable = true;
		final String searchText = titleSearchBar.getQueryInSearchView() ;
		Log.d(LOG_TAG,"FILTER SEARCH TEXT"+searchText) ;
		final ScreenContent content = uiController.getScreenContentForView(cloudType) ;
		// Inside a collection, the deepest breadcrumb's collection is reloaded. Otherwise an empty
		// query shows the invalid-search dialog, an "author:" query with a known author id reruns
		// as an author search, and anything else reruns as text. Sort and filter clicks come
		// through here so the new options take effect.
		if(content.breadcrumbContent != null && content.breadcrumbContent.size() != 0){
			BreadCrumbContent bcContent = content.breadcrumbContent.get(content.breadcrumbContent.size() - 1) ;
			doCollectionSearch(bcContent.getBreadCrumbText(), bcContent.getId() );
		} else {
			if(TextUtils.isEmpty(searchText)){
				activity.showInvalidSearchDialog();
			} else {
				if(searchText.contains("author:") && currAuthorId != null){
					final String authorText = searchText.substring(7,searchText.length()) ;
					doAuthorSearch(currAuthorId, authorText);
				} else {
					doSearch(searchText);
				}					
			}
		}
	}

	/**
	 * Updates the model name and owner in the views.
	 * @param modelId
	 */
	public void updateUIOnModelUpdate(final String modelId, final String modelName, final String modelAuthor) {
		searchGridAdapter.updateonModelUpdate(modelId, searchGridView, modelName, modelAuthor);
		if(!isTablet){
			searchListAdapter.updateonModelUpdate(modelId, searchListView, modelName, modelAuthor);
		}
	}

	/**
	 * Updates the views when a model download is canceled.
	 * @param modelId
	 */
	public void updateUIOnModelDownloadCancel(final String modelId){
		// Clears only the in-progress flag, leaving isDownloaded as it was, and reuses the delete
		// path to redraw the cell.
		final int modelIndex = searchGridAdapter.getModelIndex(modelId);
		if(modelIndex > -1){
			final ModelData modelData = (ModelData)uiController.getScreenContentForView(cloudType).entityContent.get(modelIndex) ;
			modelData.isDownloadInProgress = false ;
			notifyAdapterOnModelDelete(modelIndex);
		}
	}

	private void notifyAdapterOnModelDelete(final int index){
		searchGridAdapter.updateonModelDelete(index,searchGridView);
		if(!isTablet){
			searchListAdapter.updateonModelDelete(index,searchListView);
		}		
	}

	@Override
	public void onConnectionError() {
		activity.showConnectionError() ;
	}

	@Override
	public void onHomeClicked() {
		activity.onHomeClicked();
	}

	@Override
	public void onSearchIconClicked() {
		activity.showRecentSearchesFragment();
	}

	@Override
	public void onSortItemClicked() {
		refreshSearch();
	}

	@Override
	public void onFilterItemClicked() {
		refreshSearch() ;		
	}

	@Override
	public void onPhoneUIToggleClicked(final int toggleType) {

		// A toggle type of 2 shows the grid and 3 shows the list; other values are ignored.
		// notifyDataSetChanged makes the newly shown view rebind its cells.
		switch (toggleType) {
		case 2:
			searchGridView.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
			searchGridAdapter.notifyDataSetChanged() ;
			break;

		case 3:
			searchGridView.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			searchListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCloudNameSelected(final String cloudName) {
	}

	@Override
	public void onSearchQueryEntered(final String query) {
		doSearch(query);
	}

	@Override
	public void onSearchNavigationClicked(final int direction) {

		// Direction 0 goes back in history and 1 goes forward; other values do nothing.
		switch (direction) {
		case 0:
			onHistoryPrevClicked();
			break;

		case 1:
			onHistoryNextClicked();
			break;
		default:
			break;
		}
	}

	public void onHistoryPrevClicked() {

		final int currIndex = modelSearch.getCurrentSearchHistoryIndex();
		// Loads the earlier item into the bar, turns paging off, and lets the controller run the
		// previous search. updateUIForSearchHistoryItem has just set the connection flag, so the
		// progress dialog is shown. At the start of the history only the left arrow drawable is
		// reset.
		if (modelSearch.isSearchIndexNotAtBeginning()) {
			updateUIForSearchHistoryItem(modelSearch.getSearchHistoryItemAtIndex(currIndex - 1));
			uiController.setExtendedSearch(false); // New search cancels the next results
			uiController.doPreviousSearch();

			if (isConnectionAvailable) {
				activity.showGIFProgressDialog();
			}
			MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kWareHouseSearch,
					MMVAnalytics.GAEventAction.kPreviousSearch);

		} else {
			titleSearchBar.getSearchLeftIcon().setBackgroundResource(R.drawable.arrow_left);
		}

	}

	public void onHistoryNextClicked() {

		final int currIndex = modelSearch.getCurrentSearchHistoryIndex();

		// The forward counterpart of onHistoryPrevClicked, using the item at currIndex + 1 and the
		// controller's doNextSearch.
		if (modelSearch.isSearchIndexNotAtEnd()) {
			updateUIForSearchHistoryItem(modelSearch.getSearchHistoryItemAtIndex(currIndex + 1));
			uiController.setExtendedSearch(false); // New search cancels the next results
			uiController.doNextSearch();

			if (isConnectionAvailable) {
				activity.showGIFProgressDialog();
			}
			MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kWareHouseSearch,
					MMVAnalytics.GAEventAction.kNextSearch);
		} else {
			titleSearchBar.getSearchRightIcon().setBackgroundResource(R.drawable.arrow_right);
		}
	}

	public void updateUIForSearchHistoryItem(final ModelSearch.SearchHistoryItem item) {

		// Clears the screen and restores the item's query, filter and sort into the controller and
		// bar. It does not start a search; callers do that afterwards.
		clearOldModelsAndUpdateViews();
		uiController.getScreenContentForView(cloudType).searchString = item.getQueryText();
		Log.d(LOG_TAG, "SearchHistory sort type : " + item.getSortType() + " SearchType : " + item.getFilterType());
		titleSearchBar.setFilterTypeInUI(item.getFilterType());
		titleSearchBar.setSortTypeInUI(item.getSortType());
		isConnectionAvailable = true;
		titleSearchBar.setQueryInSearchView(item.getQueryText(), false);
	}

	private void sendGAEventForSearch(final MMVAnalytics.GAEventAction modelSearchEvent, 
			final MMVAnalytics.GAEventAction collectionSearchEvent ,final String searchText){

		// Pick the event matching the current filter option

		final ScreenContent content = uiController.getScreenContentForView(cloudType);		
		// Chooses the model or the collection event from the current filter option; any other
		// filter sends nothing. A null search text sends the event without a label.
		MMVAnalytics.GAEventAction eventAction = null ;  
		if(content.currentFilterOption == AppEnums.WareHouseFilterType.WarehouseEntityTypeModel){
			eventAction = modelSearchEvent ;
		} else if(content.currentFilterOption == AppEnums.WareHouseFilterType.WarehouseEntityTypeCollection){
			eventAction = collectionSearchEvent ;
		}
		if(eventAction != null){
			if(searchText == null){
				MMVAnalytics.sendGAEvent( MMVAnalytics.GAEventCategory.kWareHouseSearch , eventAction);
			} else {
				MMVAnalytics.sendGAEvent( MMVAnalytics.GAEventCategory.kWareHouseSearch , eventAction,searchText);
			}
		}
	}

	@Override
	public void onViewTypeChanged(final AppEnums.CloudType cloudType) {
		activity.onViewTypeChanged(cloudType) ;
	}

	@Override
	public void showDevModeAlertDialog() {
		activity.showDevModeAlertDialog();
	}

	@Override
	public void onHamburgerClicked() {
	}

	@Override
	public void signIntoCloud(final AppEnums.CloudType cloudType ,final boolean signIn) {
		// Only reacts to requests for this fragment's own cloud type.
		if(this.cloudType == cloudType){
			if(signIn){
				activity.signInWarehouse();
			} else {
				activity.signOutFromWarehouse();
			}
		}
	}

	@Override
	public void showUpdateProgressInMobSearchFragment(final boolean visibility) {
		activity.showUpdateProgressInMobSearchFragment(visibility);
	}

	public void onSearchStringEnteredFromMobFrag(final String searchString){
		// The search runs before the text is placed in the bar.
		doSearch(searchString);
		titleSearchBar.setQueryInSearchView(searchString, false);
	}

	public void onSearchHistorySelectedFromMobFrag(final ModelSearch.SearchHistoryItem item){
		// Restores the item's filter and sort first, so the rerun uses them. Author items drop the
		// 7-character "author:" prefix before searching.
		this.updateUIForSearchHistoryItem(item) ;
		final String queryString = item.getQueryText();

		if(queryString.contains("author:") && item.getAuthorId()!= null){
			final String authorId = item.getAuthorId();
			final String title = queryString.substring(7,queryString.length()) ;
			this.doAuthorSearch(authorId, title) ;
		} else {
			this.doSearch(item.getQueryText()) ;
		}
	}
	
	/**
	 * Set the search grid position as per the search view screen index passed.
	 * @param searchResultIndex
	 */
	public void setSearchGridPosition(final int searchResultIndex) {
				
		// An index of -1 means there is no position to restore.
		if(searchResultIndex == -1) {
			return;
		}
		int numColumns = isTablet?3:2;
		// The grid scrolls only for an index that starts a row; with 2 columns, index 4 scrolls
		// but 5 does not. Posting waits until the pending layout has run, and the list, when
		// present, always scrolls.
		if(searchResultIndex % numColumns ==0) {
			searchGridView.post(new Runnable() {

				@Override
				public void run() {
					searchGridView.setSelection(searchResultIndex);
				}
			});
		}
		if(searchListView!= null) {
			searchListView.post(new Runnable() {

				@Override
				public void run() {
					searchListView.setSelection(searchResultIndex);
				}
			});

		}
	}
}
