/*
 * Builds and drives the app's top bar as a custom view: it inflates one layout, then wires up
 * either a phone set of views or a tablet set, chosen once when the view is built. All taps go to
 * one shared click handler, and the sort, filter and cloud-account lists open in a single reused
 * pointer popup. setTitleBarContent switches the bar to a given CloudType: it restores the saved
 * sort, filter and query, then sets which icons, logos and sign-in views show. Changes made here
 * are written back into the controller's ScreenContent for that view and saved through Utils; the
 * registered TitleSearchBarListener is told of each user action. registerListener must be called
 * before setTitleBarContent or any tap, since most paths call the listener without a null check.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.welvavex.android.utils.Connectivity;
import com.welvavex.android.utils.PointerPopupWindow;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.ui.adapter.CloudListAdapter;
import com.welvavex.buildings.sketchup.ui.adapter.FilterListAdapter;
import com.welvavex.buildings.sketchup.ui.adapter.SortListAdapter;
import com.welvavex.buildings.sketchup.ui.helpers.TitleSearchBarListener;

import java.lang.reflect.Field;
import java.text.NumberFormat;

/**
 * This class handles all the actions related to the title bar of the application.
 *
 */
public class TitleSearchBar extends RelativeLayout {

	/**
	 * Number of extra taps on the bare title bar, after the first, before the dev-mode check runs;
	 * the check therefore happens on the fifth tap in all.
	 */
	private static final int TITLE_VIEW_MAX_CLICKS = 3;
	/**
	 * Window in milliseconds, counted from the first of those taps, within which the fifth tap
	 * must land for the dev-mode dialog to open.
	 */
	private static final long TITLE_VIEW_MAX_TIMEOUT = 2000;
	private final String LOG_TAG = "MMV_TitleSearchBar";
	/**
	 * Margin handed to PointerPopupWindow.showAsPointer for every popup opened from this bar.
	 */
	private final int POP_UP_ARROW_MARGIN = 10;

	/**
	 * Holds the application context, not the one passed in; the MMVApplication casts further down
	 * depend on this.
	 */
	private final Context context;
	private final LayoutInflater inflater;
	private final Resources res;
	/**
	 * Fixed in the constructor, this flag decides which view fields get assigned. Fields for the
	 * other form factor stay null, which is why the click handler null-checks each view and why
	 * tablet-only helpers check isTablet first.
	 */
	private final boolean isTablet;

	private ImageView signInUser_iv;
	private TextView signIn_tv;
	private ImageView titleBarHome_iv;
	private ImageView titleBarHamburger_iv; 
	private ImageView cloud_iv;
	private View phCloudDivider_v;
	private ImageView phUIToggle_iv;
	private ImageView phSearchIcon_iv;
	private TextView cancel_tv;
	private ProgressBar update_pb;
	private LinearLayout phToolBarOptions_ll;

	private SearchView searchView;
	private TitleSearchBarListener listener;
	private AppUIController uiController;

	private FilterListAdapter filterListAdapter;
	private SortListAdapter sortListAdapter;
	private ImageView phSort_iv;
	private ImageView phFilter_iv;
	private View filterPopUp_v;
	private View sortPopUp_v;
	private View cloudPopUp_v;
	private PointerPopupWindow pointerPopupWindow;
	/**
	 * The view type last passed to setTitleBarContent. The click, list and query handlers branch
	 * on it, so it must be set before the user can interact.
	 */
	private AppEnums.CloudType currentViewType; 

	private TextView tabSort_tv;
	private TextView tabFilter_tv;
	private ImageView tabTitle_iv;
	private TextView searchCount_tv;
	private TextView searchResults_tv;
	private ImageView searchLeft_iv;
	private ImageView searchRight_iv;
	private TextView userName_tv;
	/**
	 * Together with the two fields below, forms the tap counter for the title bar: whether a
	 * sequence is running, how many taps followed the first, and when the first one came.
	 */
	private boolean titleViewClicked = false;
	private TitleViewClickListener titleViewClickListener;
	private RelativeLayout titleBar_rl;
	private int titleViewClickCount = 0;
	private long titleViewFirstClickTime = 0;
	/**
	 * Only stored and returned by the two accessors below; nothing else in this view reads it.
	 */
	private boolean isModelSyncStarted = false;

	public TitleSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The inflater comes from the caller's context so the layout is inflated with that
		// context's theme, before the field below swaps to the application context.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context.getApplicationContext();
		res = context.getResources();
		isTablet = Utils.isTablet(context);

		// Inflates the bar's layout into this view itself. The findViewById calls in
		// onFinishInflate depend on that layout being present.
		if (inflater != null)
			inflater.inflate(R.layout.action_bar, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Called after construction, so the controller singleton and the inflated title and search
		// bars both exist when initializeUI runs.
		uiController = AppUIController.getInstance(this.context);

		RelativeLayout title = (RelativeLayout) findViewById(R.id.title_bar);
		RelativeLayout searchBar  = (RelativeLayout) findViewById(R.id.search_bar);

		initializeUI(title, searchBar);
	}

	/**
	 * Register for a listener. 
	 * @param listener 
	 */
	public void registerListener(TitleSearchBarListener listener) {
		this.listener = listener;
	}

	/** 
	 * Method called to initialize the views in the title bar both for tablet and phone. 
	 * @param titleBar - title bar view.
	 * @param searchBar - search bar view.
	 */
	private void initializeUI(ViewGroup titleBar, ViewGroup searchBar) {
		// The click listener is created before any view is looked up, because the phone and tablet
		// setup methods register this same instance on every view.
		titleViewClickListener = new TitleViewClickListener();
		titleBar_rl = (RelativeLayout) titleBar;
		titleBar_rl.setOnClickListener(titleViewClickListener);
		// The three popup views must be inflated before initializeOptionsListAndAdapters, which
		// looks up a list inside each of them.
		initializePopupView(titleBar);

		if(isTablet) 
			initializeTabUI(titleBar, searchBar);
		else 
		{
			// Phones have no separate search bar; their search field sits inside the title bar
			// instead.
			searchBar.setVisibility(View.GONE);
			initializePhoneUI(titleBar);
		}

		initializeOptionsListAndAdapters();
	}

	/**
	 * Method to initialize the popup view used to display the sort,filter,cloud names list. 
	 * @param view - parent view.
	 */
	private void initializePopupView(ViewGroup view)
	{
		// All three popups inflate the same list layout, giving three separate view trees that
		// each hold a list with the id list_sortBrowser.
		sortPopUp_v = inflater.inflate(R.layout.sort_listview, view, false);
		filterPopUp_v = inflater.inflate(R.layout.sort_listview, view, false);
		cloudPopUp_v = inflater.inflate(R.layout.sort_listview, view, false);
	}

	/**
	 *  Method to initialize the title bar view for phone.
	 * @param titleBar - parent view.
	 */
	private void initializePhoneUI(ViewGroup titleBar)
	{
		phSort_iv = (ImageView) titleBar.findViewById(R.id.iv_tb_sort);
		phSort_iv.setOnClickListener(titleViewClickListener);
		phFilter_iv = (ImageView) titleBar.findViewById(R.id.iv_tb_filter);
		phFilter_iv.setOnClickListener(titleViewClickListener);
		phUIToggle_iv = (ImageView) titleBar.findViewById(R.id.ph_view_selector);
		// The tag records the drawable id of the current mode. The toggle branch in the click
		// handler reads it to choose the next mode, starting from list.
		phUIToggle_iv.setTag(R.drawable.list_view);
		phUIToggle_iv.setOnClickListener(titleViewClickListener);
		cloud_iv = (ImageView) titleBar.findViewById(R.id.iv_cloudImport);
		cloud_iv.setOnClickListener(titleViewClickListener);
		phSearchIcon_iv = (ImageView) titleBar.findViewById(R.id.iv_tb_search);
		phSearchIcon_iv.setOnClickListener(titleViewClickListener);
		titleBarHome_iv = (ImageView) titleBar.findViewById(R.id.iv_title_bar_home);
		titleBarHome_iv.setOnClickListener(titleViewClickListener);
		titleBarHamburger_iv = (ImageView) titleBar.findViewById(R.id.iv_hamburger);
		titleBarHamburger_iv.setOnClickListener(titleViewClickListener);
		cancel_tv = (TextView) titleBar.findViewById(R.id.tv_cancel);
		cancel_tv.setTypeface(Constants.fontRegular);
		cancel_tv.setOnClickListener(titleViewClickListener);
		signIn_tv = (TextView) titleBar.findViewById(R.id.tv_signIn);
		signIn_tv.setTypeface(Constants.fontRegular);
		signIn_tv.setOnClickListener(titleViewClickListener);
		signInUser_iv = (ImageView) titleBar.findViewById(R.id.iv_user);
		signInUser_iv.setOnClickListener(titleViewClickListener);

		// The phone uses the search field inside the title bar; the tablet version uses sv_search
		// in the search bar.
		searchView = (SearchView) titleBar.findViewById(R.id.mobile_searchView);
		configSearchView(searchView);
		searchView.setOnQueryTextListener(new SearchQueryHandler());
		phToolBarOptions_ll = (LinearLayout) titleBar.findViewById(R.id.ll_options);
		update_pb = (ProgressBar) titleBar.findViewById(R.id.model_progress);
		phCloudDivider_v  = titleBar.findViewById(R.id.divider_4);
	}

	/**
	 * Method to initialize the interface for tablet.
	 * @param titleBar - title bar view.
	 * @param searchBar - search bar view.
	 */
	private void initializeTabUI(ViewGroup titleBar, ViewGroup searchBar)
	{
		tabSort_tv = (TextView) searchBar.findViewById(R.id.tv_sortOption);
		tabSort_tv.setTypeface(Constants.fontRegular);
		tabSort_tv.setOnClickListener(titleViewClickListener);
		tabFilter_tv = (TextView) searchBar.findViewById(R.id.tv_filterOption);
		tabFilter_tv.setTypeface(Constants.fontRegular);
		tabFilter_tv.setOnClickListener(titleViewClickListener);
		cloud_iv = (ImageView) titleBar.findViewById(R.id.iv_cloudImport);
		cloud_iv.setOnClickListener(titleViewClickListener);
		titleBarHome_iv = (ImageView) titleBar.findViewById(R.id.iv_title_bar_home);
		titleBarHome_iv.setOnClickListener(titleViewClickListener);
		titleBarHamburger_iv = (ImageView) titleBar.findViewById(R.id.iv_hamburger);
		titleBarHamburger_iv.setOnClickListener(titleViewClickListener);
		signIn_tv = (TextView) titleBar.findViewById(R.id.tv_signIn);
		signIn_tv.setTypeface(Constants.fontRegular);
		signIn_tv.setOnClickListener(titleViewClickListener);
		signInUser_iv = (ImageView) titleBar.findViewById(R.id.iv_user);
		signInUser_iv.setOnClickListener(titleViewClickListener);
		userName_tv = (TextView) titleBar.findViewById(R.id.tv_userName);
		userName_tv.setOnClickListener(titleViewClickListener);
		userName_tv.setTypeface(Constants.fontRegular);
		searchView = (SearchView) searchBar.findViewById(R.id.sv_search);
		configSearchView(searchView);
		searchView.setOnQueryTextListener(new SearchQueryHandler());
		searchLeft_iv = (ImageView) searchBar.findViewById(R.id.bt_left_arrow);
		// Both arrows start on the default drawables; updateSearchBarLeftRightButtons swaps them
		// later as the search index moves.
		searchLeft_iv.setBackgroundResource(R.drawable.search_bar_left_arrow);
		searchLeft_iv.setOnClickListener(titleViewClickListener);
		searchRight_iv = (ImageView) searchBar.findViewById(R.id.bt_right_arrow);
		searchRight_iv.setBackgroundResource(R.drawable.search_bar_right_arrow);
		searchRight_iv.setOnClickListener(titleViewClickListener);
		searchCount_tv = (TextView) searchBar.findViewById(R.id.tv_search_count);
		searchCount_tv.setTypeface(Constants.fontRegular);
		searchResults_tv = (TextView) searchBar.findViewById(R.id.tv_search_result);
		searchResults_tv.setTypeface(Constants.fontRegular);
		tabTitle_iv = (ImageView) titleBar.findViewById(R.id.iv_title);
		update_pb = (ProgressBar) titleBar.findViewById(R.id.model_progress);
	}

	/**
	 * Method to initialize the sort, filter and cloud option lists.
	 */
	private void initializeOptionsListAndAdapters()
	{
		// Integer division, so on a 1080 px wide display the sort and filter lists are 270 px
		// wide. The sort and filter lists share this one LayoutParams instance.
		final int listWidth = Utils.getDisplayWidth()/ 4;
		final RelativeLayout.LayoutParams listViewLayoutParams = new RelativeLayout.LayoutParams(listWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ListView sortList = (ListView) sortPopUp_v.findViewById(R.id.list_sortBrowser);
		sortListAdapter = new SortListAdapter(context);
		sortList.setAdapter(sortListAdapter); 
		sortList.setLayoutParams(listViewLayoutParams);
		sortList.setOnItemClickListener(new SortListClickListener());

		ListView filterList = (ListView) filterPopUp_v.findViewById(R.id.list_sortBrowser);
		filterListAdapter = new FilterListAdapter(context);
		filterList.setAdapter(filterListAdapter); 
		filterList.setLayoutParams(listViewLayoutParams);
		filterList.setOnItemClickListener(new FilterListClickListener());

		// The cloud-account list is wider, at a third of the display: 1080 px gives 360 px.
		final int listWidth1 = Utils.getDisplayWidth()/3;
		final RelativeLayout.LayoutParams listViewLayoutParams1 = new RelativeLayout.LayoutParams(listWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ListView cloudList = (ListView) cloudPopUp_v.findViewById(R.id.list_sortBrowser);
		cloudList.setAdapter(new CloudListAdapter(context)); 
		cloudList.setLayoutParams(listViewLayoutParams1);
		cloudList.setOnItemClickListener(new CloudListClickListener());
	}

	/**
	 * Method used to reset the widths of the option lists to the current display width.
	 */
	public void resetOptionsLayout()
	{
		// Looks the lists up again and gives them new LayoutParams built from the current display
		// width, using the same quarter and third split as at setup.
		ListView sortListV =(ListView)sortPopUp_v.findViewById(R.id.list_sortBrowser);
		ListView filterListV = (ListView)filterPopUp_v.findViewById(R.id.list_sortBrowser);
		ListView cloudListV = (ListView)cloudPopUp_v.findViewById(R.id.list_sortBrowser);
		final int sortlistWidth = Utils.getDisplayWidth()/4;
		final RelativeLayout.LayoutParams sortListViewLayoutParams = new RelativeLayout.LayoutParams(sortlistWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sortListV.setLayoutParams(sortListViewLayoutParams);
		filterListV.setLayoutParams(sortListViewLayoutParams);
		final int cloudListWidth = (Utils.getDisplayWidth()/3);
		final RelativeLayout.LayoutParams cloudListlayoutParams = new RelativeLayout.LayoutParams(cloudListWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cloudListV.setLayoutParams(cloudListlayoutParams);
	}

	/**
	 * Method to get the search view from title bar
	 * @return searchView.
	 */
	public SearchView getSearchView() {
		return searchView;
	}

	/**
	 * Method to get the search icon
	 * @return search icon
	 */
	public ImageView getSearchIcon() {
		return phSearchIcon_iv;
	}

	/**
	 * Method to get the cloud icon
	 * @return cloud icon
	 */
	public ImageView getCloudIcon() {
		return cloud_iv;
	}

	/**
	 * Method to get the left arrow of the search bar.
	 * @return search left icon.
	 */
	public ImageView getSearchLeftIcon() {
		return searchLeft_iv;
	}

	/**
	 * Method to get the right arrow of the search bar.
	 * @return search right Icon.
	 */
	public ImageView getSearchRightIcon() {
		return searchRight_iv;
	}

	/**
	 * Method to get the object which can be used later for checking if the view selector icon 
	 * has been pressed.
	 * @return View selector icon.
	 */
	public ImageView getPhUIToggleIcon() {
		return phUIToggle_iv;
	}

	/**
	 * Shows the result count on tablets only; on phones searchCount_tv is never assigned.
	 */
	public void updateSearchCountView(int count)
	{
		if (isTablet) {
			// Uses the default locale's grouping, so 12345 appears as "12,345" in a US English
			// locale.
			NumberFormat nf = NumberFormat.getInstance();
			searchCount_tv.setText(nf.format(count));
		}
	}

	/**
	 * Method to change the searchview properties. 
	 * @param searchView
	 */
	private void configSearchView(SearchView searchView) {
		if(searchView != null) {
			// Platform-internal view ids are looked up by name. If the name doesn't resolve, the
			// id is 0, findViewById finds nothing, and all the styling below is skipped.
			int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
			View searchPlate = searchView.findViewById(searchPlateId);
			if (searchPlate != null) {
				int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
				TextView searchText = (TextView) searchView.findViewById(searchTextId);
				// The hint uses the same color as the typed text.
				searchText.setTextColor(res.getColor(R.color.text_color));
				searchText.setHintTextColor(res.getColor(R.color.text_color));

				searchText.setTypeface(Constants.fontRegular);
				searchText.setCursorVisible(true);
				searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_size));
				// Sets TextView's private cursor resource to 0 through reflection. Any failure,
				// such as the field not being there, is printed and the rest of the setup still
				// runs.
				Field mCursorDrawableRes;
				try {
					mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
					mCursorDrawableRes.setAccessible(true);
					mCursorDrawableRes.set(searchText, 0);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				if (isTablet) {
					searchPlate.setBackgroundColor(res.getColor(R.color.tab_searchbg));
				} else {
					// On phones this overrides the font_size set a few lines above with a smaller
					// search dimension.
					searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.recentSearch_Fontsize));
				}
			}
			// The flag is added to the existing IME options rather than replacing them. It stops
			// the keyboard from opening its full-screen edit mode, for example in landscape.
			searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}	
	}

	/**
	 * Method used to initialize the title bar. 
	 * @param screenContent
	 */
	public void setTitleBarContent(AppEnums.CloudType currentViewType, ScreenContent screenContent) {

		// Must be assigned first, since the three initialize helpers and updateToolbarOnViewType
		// all read the field instead of a parameter.
		this.currentViewType = currentViewType;
		initializeSortView(screenContent);
		initializeFilterView(screenContent);
		initializeSearchView(screenContent);

		updateToolbarOnViewType(this.currentViewType);
	}

	/**
	 * Method to initialize the sort view. 
	 * @param screenContent 
	 */
	private void initializeSortView(ScreenContent screenContent) {
		// The adapter is reloaded with the option set for this view type before a selection is
		// applied, so the selected option matches the entries in the list.
		sortListAdapter.setSortOptions(currentViewType);

		// The saved sort type comes back as an Object. It is cast to SearchSortType for the
		// warehouse view and to LocalSortType for every other view. A null value leaves the
		// adapter's default selection as it is.
		Object currentSortType = uiController.getSortTypeForViewType(screenContent.currentViewType);
		if (currentSortType  != null) {

			if (currentViewType  == AppEnums.CloudType.kSearchWareHouse) 
				sortListAdapter.setSelectedOption((AppEnums.SearchSortType)currentSortType );
			else 
				sortListAdapter.setSelectedOption((AppEnums.LocalSortType)currentSortType );
		}
	}

	/**
	 * Method to initialize the filter view.
	 */
	private void initializeFilterView(ScreenContent screenContent) {
		filterListAdapter.setFilterOptions(currentViewType);
		// Both the warehouse and the local view use WareHouseFilterType; every other view type
		// uses CloudFilterType. The stored option must match that enum, or the cast throws.
		if (currentViewType  ==  AppEnums.CloudType.kSearchWareHouse || currentViewType  ==  AppEnums.CloudType.kLocal) {
			filterListAdapter.setSelectedOption((AppEnums.WareHouseFilterType)screenContent.currentFilterOption);
		} else {
			filterListAdapter.setSelectedOption((AppEnums.CloudFilterType)screenContent.currentFilterOption);
		}	
	}	

	/**
	 * Method to initialize the search view.
	 */
	private void initializeSearchView(ScreenContent screenContent) {
		String searchString = screenContent.searchString;
		// Restores the saved query without submitting it.
		setQueryInSearchView(searchString, false);
		String queryHint = screenContent.queryHint;
		searchView.setQueryHint(queryHint);
	}

	private void updateToolbarOnViewType(AppEnums.CloudType viewType)
	{
		Log.d(LOG_TAG, "In updateToolbarOnViewType: " + currentViewType.getString());

		uiController.getScreenContentForView(viewType);

		// The local view shows the hamburger menu; every other view shows the home icon in its
		// place. The cloud icon shows only in the local view, and the phone divider next to it
		// starts hidden.
		showTitleBarHomeIcon(viewType != AppEnums.CloudType.kLocal ? true : false);
		showTitleBarCloudIcon(viewType == AppEnums.CloudType.kLocal ? true : false, false);
		// Both sign-in views are hidden first, so each case below only turns on the ones it needs.
		signIn_tv.setVisibility(View.GONE);
		signInUser_iv.setVisibility(View.GONE);

		if(isTablet) {
			userName_tv.setVisibility(View.GONE);
		}

		// Runs before the switch, so any per-type change below, such as hiding the search on the
		// connect view, overrides the general search layout.
		setSearchView(viewType);

		switch (viewType)
		{
		case kLocal:
			if (isTablet) {
				tabTitle_iv.setImageResource(R.drawable.sketchup_header);
			}
			// Also tells the listener to hide its own progress indicator, so the listener must
			// already be registered here.
			setProgressBarVisibility(false);
			setSearchBarViews(View.GONE);
			break;

		case kTConnect:
			if (isTablet) {
				tabTitle_iv.setImageResource(R.drawable.connect_textlogo_navbar);
				// On tablets the connect view keeps the space taken by the search field but hides
				// it. setSearchView has already set it to GONE, and this changes it to INVISIBLE.
				searchView.setVisibility(View.INVISIBLE);
			} else {
				titleBarHome_iv.setImageResource(R.drawable.titlebar_connect_selector);
				phSearchIcon_iv.setVisibility(View.INVISIBLE);
			}

			setSearchBarViews(View.GONE);
			break;
		case kDropbox:

			if (isTablet) {
				tabTitle_iv.setImageResource(R.drawable.dropbox_textlogo);
			} else {
				titleBarHome_iv.setImageResource(R.drawable.titlebar_dropbox_selector);
			}

			// getCloudSignedInfo returns a user id, or null when signed out. A non-null id shows
			// the account icon, and on tablets the id is also shown as text.
			String userID = ((MMVApplication)context).getCloudSignedInfo(AppEnums.CloudType.kDropbox);
			if (userID != null) {

				if (!isTablet) {
					phCloudDivider_v.setVisibility(View.VISIBLE);
				}

				signIn_tv.setVisibility(View.GONE);
				signInUser_iv.setVisibility(View.VISIBLE);

				if (isTablet) {
					userName_tv.setVisibility(View.VISIBLE);
					userName_tv.setText(userID);
				}
			}

			setSearchBarViews(View.GONE);
			break;

		case kSearchWareHouse:

			if (isTablet) {
				tabTitle_iv.setImageResource(R.drawable.warehouse_3dtitle);
			} else {
				titleBarHome_iv.setImageResource(R.drawable.titlebar_3dwh_selector);
			}

			// Signed out, the sign-in text shows.
			if (((MMVApplication)context).getCloudSignedInfo(AppEnums.CloudType.kLocal) == null) {
				signIn_tv.setVisibility(View.VISIBLE);
			}

			// Only the warehouse view shows the tablet result counter and arrows; every other case
			// hides them.
			setSearchBarViews(View.VISIBLE);            
			break;

		default:
			break;
		}

		// Every path ends by notifying the listener, including when the cancel button calls this
		// method again.
		listener.onViewTypeChanged(viewType);
	}

	/**
	 * Method that sets the visibility of the views corresponding to search bar
	 * @param visibility : visibility to set to all the views.
	 */
	private void setSearchBarViews(int visibility)
	{
		// These views exist only in the tablet layout.
		if (isTablet) {
			searchCount_tv.setVisibility(visibility);
			searchResults_tv.setVisibility(visibility);
			searchLeft_iv.setVisibility(visibility);
			searchRight_iv.setVisibility(visibility);
		}
	}

	/**
	 * Method that sets the visibility of the cloud icon
	 * @param showCloud : whether the cloud icon is shown.
	 * @param showLine : whether the divider next to the cloud icon is shown on phone.
	 */
	private void showTitleBarCloudIcon(boolean showCloud, boolean showLine)
	{
		cloud_iv.setVisibility(showCloud == true ? View.VISIBLE : View.GONE);
		if (!isTablet) {
			// The divider belongs to the phone layout only.
			phCloudDivider_v.setVisibility(showLine == true ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Method to show/hide the progress bar in the title bar.
	 * @param show - true if his needs to be shown else false
	 */
	private void setProgressBarVisibility(boolean show)
	{
		update_pb.setVisibility(show ?  View.VISIBLE : View.GONE);
		listener.showUpdateProgressInMobSearchFragment(show);
	}

	/**
	 * Method to show the title bar home icon
	 * @param bShow : boolean that indicates whether to show or hide the title bar home icon
	 */
	private void showTitleBarHomeIcon(boolean bShow)
	{
		// Home and hamburger share a spot in the bar, so exactly one of the two is visible after
		// this call.
		if (bShow) {
			titleBarHome_iv.setVisibility(View.VISIBLE);
			titleBarHamburger_iv.setVisibility(View.GONE);
		} else {
			titleBarHome_iv.setVisibility(View.GONE);
			titleBarHamburger_iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Method that sets the visibility of the search view for the given view type.
	 * @param kCloudType : View type:
	 */
	private void setSearchView(AppEnums.CloudType kCloudType) {
		if(isTablet) {
			// On tablets the search field is hidden only for the connect view; the saved query
			// does not matter.
			int visibilty= kCloudType != AppEnums.CloudType.kTConnect? View.VISIBLE : View.GONE;
			searchView.setVisibility(visibilty);
		} else {
			// On phones the saved query decides the layout. Its searchString must not be null, or
			// equals throws.
			ScreenContent sc = uiController.getScreenContentForView(kCloudType);

			String searchString = sc.searchString;
			boolean cacheChecked = searchString.equals("");

			// An empty query, or the warehouse view, collapses the search into its icon and shows
			// the options row. For example, a Dropbox view with the saved query "house" opens with
			// the field and cancel button shown and the options hidden.
			if (cacheChecked== true || kCloudType == AppEnums.CloudType.kSearchWareHouse) {
				searchView.setVisibility(View.GONE);
				cancel_tv.setVisibility(View.GONE);
				phToolBarOptions_ll.setVisibility(View.VISIBLE);
				phSearchIcon_iv.setVisibility(View.VISIBLE);
			} else {
				searchView.setVisibility(View.VISIBLE);
				cancel_tv.setVisibility(View.VISIBLE);
				phToolBarOptions_ll.setVisibility(View.GONE);
				phSearchIcon_iv.setVisibility(View.GONE);
			}
		}
	}

	private void showCloudPopUp() {
		//Anchoring of Cloud PopUp on Click of CloudImport button
		cloud_iv.setImageDrawable(res.getDrawable(R.drawable.cloud_selected));
		// A view can have only one parent, so whichever popup was shown last is detached before
		// any of them is set as the popup's content again.
		clearPopUpViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		cloudPopUp_v.setLayoutParams(params);	

		// Measured here so the popup window can be sized to the list's width before it is shown.
		cloudPopUp_v.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		int width = cloudPopUp_v.getMeasuredWidth();

		showPointerPopUpWindow(cloudPopUp_v, width);

		// The cloud popup always points at the cloud icon, while sort and filter point at
		// whichever view was tapped.
		pointerPopupWindow.showAsPointer(cloud_iv, POP_UP_ARROW_MARGIN);
	}

	/**
	 * Method that creates the view to be displayed when sort option is clicked
	 */
	private void showSortPopup(View view)
	{
		//Anchoring of sort listView on click of sort button
		if (!isTablet) {
			// Only phones have icon versions of sort and filter to highlight; on tablets they are
			// text views.
			phSort_iv.setImageDrawable(res.getDrawable(R.drawable.sort_selected));
		}

		clearPopUpViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		sortPopUp_v.setLayoutParams(params);
		// Passes WRAP_CONTENT directly as the measure specs, then reads back the measured width to
		// size the popup.
		sortPopUp_v.measure(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
		int width = sortPopUp_v.getMeasuredWidth();

		showPointerPopUpWindow(sortPopUp_v, width);

		pointerPopupWindow.showAsPointer(view, POP_UP_ARROW_MARGIN);
	}

	/**
	 * Method that creates the view to be displayed when filter option is clicked
	 */
	private void showFilterPopup(View view)
	{
		//Anchoring of filter listView on click of filter button
		if (!isTablet) {
			phFilter_iv.setImageDrawable(res.getDrawable(R.drawable.filter_selected));
		}

		clearPopUpViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		filterPopUp_v.setLayoutParams(params);	
		filterPopUp_v.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int width = filterPopUp_v.getMeasuredWidth();

		showPointerPopUpWindow(filterPopUp_v, width);

		pointerPopupWindow.showAsPointer(view, POP_UP_ARROW_MARGIN);
	}

	/**
	 * Method used to detach the pop up views from any parent they were added to. 
	 */
	private void clearPopUpViews() {
		// Checks each of the three popup views in turn and detaches any that still has a parent
		// from an earlier showing.
		ViewGroup parentView = (ViewGroup) filterPopUp_v.getParent();
		if (parentView != null) {
			parentView.removeView(filterPopUp_v);
		}

		parentView = (ViewGroup) sortPopUp_v.getParent();
		if (parentView != null) {
			parentView.removeView(sortPopUp_v);
		}

		parentView = (ViewGroup) cloudPopUp_v.getParent();
		if (parentView != null) {
			parentView.removeView(cloudPopUp_v);
		}		
	}

	/**
	 * Creates the one PointerPopupWindow on first use and reuses it afterwards, only changing its
	 * width. Its content, pointer drawable and dismiss listener are shared by all three popups.
	 */
	private void showPointerPopUpWindow(View view, int width) {
		if (pointerPopupWindow == null) {
			pointerPopupWindow = new PointerPopupWindow(context, width);
			pointerPopupWindow.setAlignMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
			// The popup is focusable, so it can take focus while it is open.
			pointerPopupWindow.setOutsideTouchable(false);
			pointerPopupWindow.setFocusable(true);
			pointerPopupWindow.setAnimationStyle(R.style.AnimationPopup);

			pointerPopupWindow.setOnDismissListener(new PopUpDismissListener());
		} else {
			pointerPopupWindow.setWidth(width);
		}		

		// Sets the content on every call, since the same window shows the sort, filter and cloud
		// lists in turn.
		pointerPopupWindow.setContentView(view);
		Drawable pointOveriewButton = res.getDrawable(R.drawable.triangle);
		pointerPopupWindow.setPointerImageDrawable(pointOveriewButton);
	}

	/**
	 * Runs on every dismiss, whichever popup was open, and puts the plain drawables back on all
	 * the icons it might have highlighted.
	 */
	private class PopUpDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			if (!isTablet) {
				phFilter_iv.setImageDrawable(res.getDrawable(R.drawable.filter));
				phSort_iv.setImageDrawable(res.getDrawable(R.drawable.sort));
			}
			cloud_iv.setImageDrawable(res.getDrawable(R.drawable.cloud));
		}	
	}

	/**
	 * Setter for storing info as to whether the model sync has started.
	 * 
	 * @param flag
	 */
	public void setModelSyncStatus(boolean flag)
	{
		isModelSyncStarted = flag;
	}

	/**
	 * Method that gets the model sync status
	 * @return isModelSyncStarted
	 */
	public boolean getModelSyncStatus()
	{
		return isModelSyncStarted;
	}

	/**
	 * Dismisses only when the shared popup exists and is showing, so it is safe to call before any
	 * popup has been opened.
	 */
	private void hideSortFilterPointerPopUpWindow() {
		if (pointerPopupWindow != null && pointerPopupWindow.isShowing()) {
			pointerPopupWindow.dismiss();
		}
	}

	/**
	 * Method that changes the sort type to the one passed as parameter. 
	 * @param type - sort option.
	 */
	public void setSortTypeInUI(AppEnums.SearchSortType type) {

		// Always updates the warehouse view's ScreenContent, whatever view is current, and the
		// sort list adapter. The choice is also saved as the enum ordinal under the warehouse
		// view's ordinal.
		ScreenContent screenContent = uiController.getScreenContentForView(AppEnums.CloudType.kSearchWareHouse);
		screenContent.currentSortOption = type;

		sortListAdapter.setSelectedOption(type);
		sortListAdapter.notifyDataSetChanged();
		Utils.storeViewSortType(context, AppEnums.CloudType.kSearchWareHouse.ordinal(),((AppEnums.SearchSortType) screenContent.currentSortOption).ordinal());
	}

	/**
	 * Method to apply the sort criteria.
	 * @param position - position in list view. 
	 */
	private void applySort(int position)
	{
		// Used for views other than the warehouse: it selects the row, then reads the adapter's
		// current type back as a LocalSortType.
		sortListAdapter.setSelectedOption(position);
		sortListAdapter.notifyDataSetChanged();
		AppEnums.LocalSortType sortType = (AppEnums.LocalSortType) sortListAdapter.getCurrentSortType();

		// The controller re-sorts the current view's entities before the choice is saved and the
		// listener is told.
		uiController.sortEntitiesInView(currentViewType, sortType);
		Utils.storeViewSortType(context, currentViewType.ordinal(), sortType.ordinal());
		TitleSearchBar.this.listener.onSortItemClicked();
	}

	/**
	 * Method to update the current filter in the UI either by passing the position as parameter for phone or filter type
	 * as parameter for browse warehouse. If position is -1 then filter type is considered else position is used. 
	 * @param position - position in the list view.  
	 * @param filterType - warehouse filter type.
	 */
	public void updateFilterOption(int position, AppEnums.WareHouseFilterType filterType)
	{
		// Only the warehouse view's filter is updated here; the local and cloud views set theirs
		// in FilterListClickListener.
		ScreenContent screenContent = uiController.getScreenContentForView(AppEnums.CloudType.kSearchWareHouse);
		// A position of -1 selects by type instead. If the position is -1 and the type is null,
		// the adapter keeps its selection, and that selection is stored and saved again.
		if (position != -1) {
			filterListAdapter.setSelectedOption(position);
		}
		else if (filterType != null) {
			filterListAdapter.setSelectedOption(filterType);
		}

		filterListAdapter.notifyDataSetChanged();
		// The stored option is read back from the adapter rather than taken from the arguments, so
		// it always matches what the list shows.
		screenContent.currentFilterOption = filterListAdapter.getCurrentFilterType();
		Utils.storeViewFilterType(context, AppEnums.CloudType.kSearchWareHouse.ordinal(),((AppEnums.WareHouseFilterType)screenContent.currentFilterOption).ordinal());
	}

	/**
	 * Method to change the current filter selection in UI. 
	 * @param filterType - filter type to set the UI. 
	 */
	public void setFilterTypeInUI(AppEnums.WareHouseFilterType filterType)
	{
		// Unlike updateFilterOption, this updates the stored value and the list but does not save
		// it through Utils.
		ScreenContent screenContent = uiController.getScreenContentForView(AppEnums.CloudType.kSearchWareHouse);
		screenContent.currentFilterOption = filterType;

		filterListAdapter.setSelectedOption(filterType);
		filterListAdapter.notifyDataSetChanged();
	}

	/**
	 * Convenience method that is used to set a query string in search bar
	 * @param query : query that needs to be set.
	 * @param bSubmit : boolean that indicates if a query submit needs to be done.
	 */
	public void setQueryInSearchView(String query, boolean bSubmit)
	{
		// With bSubmit true, the SearchView submits the query, which reaches onQueryTextSubmit
		// below.
		searchView.setQuery(query, bSubmit);
	}

	/**
	 * Convenience method that gets a query.
	 */
	public String getQueryInSearchView()
	{
		// The returned String is a copy of the current text.
		CharSequence chars = searchView.getQuery();
		return chars.toString();
	}

	/**
	 * 
	 * @param totalSearch : total no.of search results avaliable
	 * @param currentSearchIndex : the index that indicates that current search in progress
	 */
	public void updateSearchBarLeftRightButtons(int totalSearch, int	currentSearchIndex)
	{
		// Arrow drawables change only on tablets, and only when there are at least two results;
		// with 0 or 1 result the arrows stay as they were.
		if (isTablet) {
			if (totalSearch > 1) {
				// At the last index, for example 4 of 5, the left arrow uses arrow_left_black and
				// the right uses arrow_right. At index 0 this is reversed, and any index in
				// between gets the two black drawables.
				if (currentSearchIndex == totalSearch-1) {
					searchLeft_iv.setBackgroundResource(R.drawable.arrow_left_black); 
					searchRight_iv.setBackgroundResource(R.drawable.arrow_right);
				}
				else if(currentSearchIndex == 0 ) {
					searchLeft_iv.setBackgroundResource(R.drawable.arrow_left);
					searchRight_iv.setBackgroundResource(R.drawable.arrow_right_black);
				}
				else{
					searchLeft_iv.setBackgroundResource(R.drawable.arrow_left_black); 
					searchRight_iv.setBackgroundResource(R.drawable.arrow_right_black);
				}
			}
		}
	}

	public void setUpdateStatus(boolean status)
	{
	}	

	/**
	 * Click listener class for handling onClick of the sort listview.
	 */
	private class SortListClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup is closed first, whether or not the choice changes anything.
			hideSortFilterPointerPopUpWindow();

			// The row's label is compared with the current option's getString text, so tapping the
			// option already selected changes nothing.
			String option = ((TextView)view.findViewById(R.id.tv_sceneName)).getText().toString();
			ScreenContent screenContent = uiController.getScreenContentForView(currentViewType);

			// The warehouse view keeps SearchSortType values, so it is handled here. Every other
			// view's LocalSortType goes through applySort.
			if (currentViewType == AppEnums.CloudType.kSearchWareHouse) {
				Log.d(LOG_TAG, "Search option" + option);

				if (!option.equals(((AppEnums.SearchSortType)screenContent.currentSortOption).getString())) {
					sortListAdapter.setSelectedOption(position);
					sortListAdapter.notifyDataSetChanged();
					// The stored sort is read back from the adapter after the row is selected,
					// then saved and the listener is told.
					screenContent.currentSortOption = sortListAdapter.getCurrentSortType();

					Utils.storeViewSortType(context, AppEnums.CloudType.kSearchWareHouse.ordinal(),((AppEnums.SearchSortType) screenContent.currentSortOption).ordinal());
					listener.onSortItemClicked();
				}
			}
			else  {
				if (!((AppEnums.LocalSortType)screenContent.currentSortOption).getString().equals(option)) {
					applySort(position);
				}
			}

			// The analytics event is sent on every tap, including when the option was already
			// selected.
			MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUIOperations, MMVAnalytics.GAEventAction.kSortType, currentViewType.toString() + " - " +option);
		}
	}

	/**
	 * Click listener class for handling onClick of the filter listview.
	 */
	private class FilterListClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3)
		{
			// Closes the popup before the filter is applied.
			hideSortFilterPointerPopUpWindow();

			String option;
			if (currentViewType == AppEnums.CloudType.kSearchWareHouse) {
				option = ((TextView)view.findViewById(R.id.tv_sceneName)).getText().toString();
				// Every tap changes the warehouse filter (tapping the selected one clears it), so
				// the listener is always told.
				updateFilterOption(position, null);
				listener.onFilterItemClicked();
			}
			else  {
				option = ((TextView)view.findViewById(R.id.tv_sceneName)).getText().toString();
				// The local view filters with WareHouseFilterType; the cloud views and the SD card
				// use CloudFilterType.
				if (currentViewType == AppEnums.CloudType.kLocal) {
					// Unlike the warehouse path, the adapter is not told to refresh here.
					filterListAdapter.setSelectedOption(position);
					AppEnums.WareHouseFilterType currentFilter = (AppEnums.WareHouseFilterType) filterListAdapter.getCurrentFilterType();
					uiController.filterEntitiesInView(currentViewType, currentFilter);
					// A null filter is applied to the view but not saved.
					if (currentFilter != null) {
						Utils.storeViewFilterType(context, currentViewType.ordinal(),currentFilter.ordinal());
					}
				}
				else if (currentViewType == AppEnums.CloudType.kDropbox || currentViewType == AppEnums.CloudType.kTConnect  || currentViewType == AppEnums.CloudType.kSDCard ) {
					// Cloud views apply the filter only when signed in; the SD card needs no
					// sign-in. Even when nothing is applied, the listener is still told below.
					if (((MMVApplication)context).getCloudSignedInfo(currentViewType) != null || currentViewType == AppEnums.CloudType.kSDCard ) {
						filterListAdapter.setSelectedOption(position);
						AppEnums.CloudFilterType currentFilter = (AppEnums.CloudFilterType) filterListAdapter.getCurrentFilterType();
						uiController.filterEntitiesInView(currentViewType, currentFilter);
						if (currentFilter != null) {
							Utils.storeViewFilterType(context, currentViewType.ordinal(),currentFilter.ordinal());
						}
					}
				}

				listener.onFilterItemClicked();
			}

			MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUIOperations, MMVAnalytics.GAEventAction.kFilterType, currentViewType.toString() + " - " +option);
		}
	}

	/**
	 * Click listener class for handling onClick of the cloud listview.
	 */
	private class CloudListClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3)
		{
			// Reads the account name from the row's text and passes it on, then closes the popup.
			String cloudName = ((TextView)view.findViewById(R.id.tv_accountName)).getText().toString();
			listener.onCloudNameSelected(cloudName);

			hideSortFilterPointerPopUpWindow();
		}
	}

	/**
	 * Class that handles Searching.
	 */
	private class SearchQueryHandler implements SearchView.OnQueryTextListener
	{
		/**
		 * Returns false, so the SearchView's default handling still runs after each change.
		 */
		@Override
		public boolean onQueryTextChange(String query) {
			Log.d(LOG_TAG, "OnQueryTextListener " + query);
			// The local view searches again on every text change.
			if (currentViewType == AppEnums.CloudType.kLocal) {
				uiController.homeScreenSearch(query);
			} else if(currentViewType == AppEnums.CloudType.kDropbox || currentViewType == AppEnums.CloudType.kSDCard) {
				ScreenContent screenContent = uiController.getScreenContentForView(currentViewType);
				String searchString = screenContent.searchString;
				// For Dropbox and the SD card, typing does not search. Only clearing the field
				// while a saved query exists resets: the stored query is cleared, then the
				// controller's breadcrumb home action for that view runs.
				if (query.equals("") && !searchString.equals("")) {
					uiController.clearViewTypeSearchString(currentViewType);
					uiController.breadCrumbHomeClicked(currentViewType);
				}

			}
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Every view's submit goes to the listener; the focus is then taken off the search
			// field.
			listener.onSearchQueryEntered(query);
			searchView.clearFocus();
			return false;
		}
	}

	/**
	 * Class that handles click events on the title bar and search bar views.
	 */
	private class TitleViewClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			// The view id picks the branch. Views that do not exist in the current form factor are
			// null-checked, so their branches never match.
			int viewId = view.getId();

			// A tap on the bare title bar counts toward a hidden sequence.
			if(titleBar_rl != null && viewId == titleBar_rl.getId()) {

				// The first tap starts the sequence and records the time. Taps 2 to 4 raise the
				// count from 1 to 3, and the fifth tap, with the count at 3, runs the timeout
				// check. For example, five taps in 1.5 s open the dialog when not already in dev
				// mode; five taps over 3 s only log.
				if (titleViewClicked == false) {
					titleViewClicked = true;
					titleViewClickCount = 0;
					titleViewFirstClickTime = System.currentTimeMillis();
					Log.d(LOG_TAG, "First Click registered " + titleViewFirstClickTime);
				} else {

					if (titleViewClickCount == TITLE_VIEW_MAX_CLICKS) {
						if((System.currentTimeMillis() - titleViewFirstClickTime) < TITLE_VIEW_MAX_TIMEOUT) {
							if (!Utils.isInDevMode()) {
								Log.d(LOG_TAG, "Showing dev model alert dialog");
								listener.showDevModeAlertDialog();
							} else {
								Log.d(LOG_TAG, "Already in dev mode so neglecting");
							}
						} else {
							Log.d(LOG_TAG, "Clicks registered outside timeout so neglecting");
						}
						// The sequence resets after the check whatever its result, so the next tap
						// starts a new one.
						titleViewClicked = false;
						titleViewClickCount = 0;
					}
					else {
						titleViewClickCount ++;
						Log.d(LOG_TAG, "Click count " + titleViewClickCount);
					}
				}

			} else if((phSort_iv != null && viewId == phSort_iv.getId()) || (tabSort_tv != null && viewId == tabSort_tv.getId())) {
				// Warehouse sort and filter need a network connection. Without one, the listener
				// reports the error and no popup opens.
				if (currentViewType == AppEnums.CloudType.kSearchWareHouse && ! Connectivity.isConnected()) {
					listener.onConnectionError();
				} else {
					showSortPopup(view); 
				}
			} else if((phFilter_iv != null && viewId == phFilter_iv.getId()) || (tabFilter_tv != null && viewId == tabFilter_tv.getId())) {
				if (currentViewType == AppEnums.CloudType.kSearchWareHouse && ! Connectivity.isConnected()) {
					listener.onConnectionError();
				} else {
					showFilterPopup(view);
				}
			} else if(phUIToggle_iv != null && viewId == phUIToggle_iv.getId()) {
				String viewMode;
				// The tag saved in initializePhoneUI drives the toggle. From list it switches to
				// grid, saves the grid tag and sends 3 to the listener; otherwise it switches to
				// list and sends 2.
				if((Integer) view.getTag() == R.drawable.list_view) {
					((ImageView)view).setImageResource(R.drawable.mobile_gridview_selector);
					view.setTag(R.drawable.grid_view);                  
					listener.onPhoneUIToggleClicked(3);
					viewMode = "Grid";
				} else {
					((ImageView)view).setImageResource(R.drawable.mobile_listview_selector);
					view.setTag(R.drawable.list_view);
					listener.onPhoneUIToggleClicked(2);
					viewMode = "List";
				}

				MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUIOperations, MMVAnalytics.GAEventAction.kViewMode, currentViewType.toString() + " - " + viewMode);

			} else if(cloud_iv != null && viewId == cloud_iv.getId()) {
				// The cloud icon is visible only in the local view, so this branch is reached from
				// there.
				showCloudPopUp();
			} else if(titleBarHome_iv != null && viewId == titleBarHome_iv.getId()) {
				// The home icon does nothing on the local view.
				if (currentViewType != AppEnums.CloudType.kLocal) {
					listener.onHomeClicked();
				}
			} else if(titleBarHamburger_iv != null && viewId == titleBarHamburger_iv.getId()) {
				listener.onHamburgerClicked();
			} else if(cancel_tv != null && viewId == cancel_tv.getId()) {
				cancel_tv.setVisibility(View.GONE);
				searchView.setVisibility(View.GONE);
				phToolBarOptions_ll.setVisibility(View.VISIBLE);
				phSearchIcon_iv.setVisibility(View.VISIBLE);
				// Clearing the query with no submit, then clearing the stored search string, means
				// the call below sees an empty query and rebuilds the collapsed toolbar.
				searchView.setQuery("", false);
				uiController.clearViewTypeSearchString(currentViewType);
				updateToolbarOnViewType(currentViewType);

			} else if(phSearchIcon_iv != null && viewId == phSearchIcon_iv.getId()) {
				// The warehouse search is handled by the listener; in other views the phone search
				// field opens in place.
				if (currentViewType == AppEnums.CloudType.kSearchWareHouse) {
					listener.onSearchIconClicked();
				} else {
					searchView.setVisibility(View.VISIBLE);
					cancel_tv.setVisibility(View.VISIBLE);
					phToolBarOptions_ll.setVisibility(View.GONE);
				}
			} else if((signIn_tv != null && viewId == signIn_tv.getId()) ) {
				if (currentViewType == AppEnums.CloudType.kSearchWareHouse) {
					// In the warehouse view the local account's sign-in info is checked. A
					// signed-in user only gets a log entry; otherwise the listener starts sign-in
					// with true.
					String userName = ((MMVApplication) context).getCloudSignedInfo(AppEnums.CloudType.kLocal);
					if (userName != null) {
						Log.d(LOG_TAG, "SignIn called");
					} else {
						listener.signIntoCloud(currentViewType, true);	
					}

				}
			} else if((signInUser_iv != null && viewId == signInUser_iv.getId()) ||
					(userName_tv != null && viewId == userName_tv.getId())) {
				// The account icon and the user name ask the listener to sign in to the current
				// view's cloud, passing false, in every view except the warehouse.
				if (currentViewType != AppEnums.CloudType.kSearchWareHouse) {
					listener.signIntoCloud(currentViewType, false);
				}
			} else if(searchLeft_iv != null && viewId == searchLeft_iv.getId()) {
				// 0 is passed for the left arrow and 1 for the right.
				listener.onSearchNavigationClicked(0);
			} else if(searchRight_iv != null && viewId == searchRight_iv.getId()) {
				listener.onSearchNavigationClicked(1);
			}
		}	
	}
}
