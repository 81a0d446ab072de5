/*
 * Shows a search screen with a query field and a list of recent searches, and reports user actions
 * to the host activity through MobileSearchCallbacks. The recent list and the prefilled query both
 * come from the ModelSearch history, which getReversedList copies and reverses so the newest entry
 * comes first. onAttach stores the activity as the callback target, and onDetach clears it.
 * onCreate must run before onCreateView, because configSearchView reads the Resources that
 * onCreate caches. Picking a history row moves that item to the top of the shared history and then
 * hands it to the activity.
 */
package com.welvavex.buildings.sketchup.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.ui.adapter.RecentSearchListAdapter;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch.SearchHistoryItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileSearchFragment extends Fragment {

    private static final String LOG_TAG = "MMV_MobileSearchFragment";
    /**
     * Cap on the number of history rows shown; older entries beyond this count stay in ModelSearch
     * but are not listed.
     */
    private static final int NUM_OF_RECENT_SEARCH_LIMIT = 10;
    private RecentSearchListAdapter recentSearchListAdapter;
    private ImageView warehouse_iv;
    private TextView cancel_tv;
    private ProgressBar update_pb;
    private Resources res;
    private SearchView searchView;
    /**
     * Set in onAttach and cleared in onDetach; the click and submit handlers call through it.
     */
    private MobileSearchCallbacks mobileSearchCallbacks;

    // Container Activity must implement this interface
    public interface MobileSearchCallbacks {
        public void onCancelClicked();

        public void onUserIconClicked();

        public void onSignInClicked();

        public void onWarehousePressedInMobileSearchFragment();

        public void onSearchStringEntered(String searchString);

        public void onSearchHistorySelected(SearchHistoryItem history);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view exists so that initializeUI can bind it to the
        // ListView right away.
        recentSearchListAdapter = new RecentSearchListAdapter(getActivity());
        res = getActivity().getApplicationContext().getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mobile_search, container, false);
        initializeUI(v);
        initializeRecentSearches();

        return v;
    }

    /**
     * Finds each view in the inflated layout, styles it and wires it up; one
     * TitleViewClickListener serves both the home icon and the cancel text.
     */
    public void initializeUI(View v) {

        TitleViewClickListener clickListener = new TitleViewClickListener();

        warehouse_iv = (ImageView)v.findViewById(R.id.iv_title_bar_home);
        warehouse_iv.setOnClickListener(clickListener);

        /* Recent Search UI Stuff */
        TextView tv_recent_access = (TextView)v.findViewById(R.id.tv_recentSearch);
        tv_recent_access.setTypeface(Constants.fontRegular);

        ListView lv = (ListView)v.findViewById(R.id.lv_recentSearch);
        lv.setAdapter(recentSearchListAdapter);
        lv.setOnItemClickListener(new ListItemClickListener());
        searchView = (SearchView)v.findViewById(R.id.mobile_searchView);

        /* Dirty hack to apply the correct font and color */
        configSearchView(searchView);

        searchView.setOnQueryTextListener(new SearchViewQueryHandler());

        cancel_tv = (TextView)v.findViewById(R.id.tv_cancel);
        cancel_tv.setTypeface(Constants.fontRegular);
        cancel_tv.setOnClickListener(clickListener);

        update_pb = (ProgressBar)v.findViewById(R.id.model_progress);
        // The progress bar starts hidden; showUpdateProgress toggles it later.
        update_pb.setVisibility(View.GONE);
    }

    /**
     * Styles the platform's internal query text field, which SearchView does not expose, by
     * looking up the framework ids search_plate and search_src_text by name.
     */
    private void configSearchView(SearchView mSearchView) {
        if (mSearchView != null) {
            int searchPlateId = mSearchView.getContext().getResources()
                    .getIdentifier("android:id/search_plate", null, null);
            View searchPlate = mSearchView.findViewById(searchPlateId);

            // Text styling runs only when the search plate view is found under that framework id.
            if (searchPlate != null) {
                int searchTextId = searchPlate.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null);

                TextView searchTextView = (TextView)mSearchView.findViewById(searchTextId);
                // Uses res, the application Resources cached in onCreate, which is why onCreate
                // must run before this method.
                searchTextView.setTextColor(res.getColor(R.color.text_color));
                searchTextView.setHintTextColor(res.getColor(R.color.text_color));

                searchTextView.setTypeface(Constants.fontRegular);

                searchTextView.setCursorVisible(true);
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_size));
                try {
                    // Sets a private TextView field to 0 through reflection; if the field is
                    // missing or access fails, the exception is printed and the remaining styling
                    // still runs.
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(searchTextView, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.recentSearch_Fontsize));
            }
            int imeOptions = mSearchView.getImeOptions();
            // IME_FLAG_NO_EXTRACT_UI keeps the soft keyboard from taking over the screen with its
            // full-screen extract editor, for example in landscape.
            imeOptions = imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            mSearchView.setImeOptions(imeOptions);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement
        // MobileSearchCallbacks.
        mobileSearchCallbacks = (MobileSearchCallbacks)activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        /* On fragment resume, set last search item as query */
        setSearchViewQuery();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LOG_TAG, "Fragment detached");
        // Dropping the reference means the fragment does not keep the activity alive after it
        // detaches.
        mobileSearchCallbacks = null;
    }

    /* Based on Search History List. Create the Recent Search list */
    public void initializeRecentSearches() {
        /* Most recent search item shall be at top in the list. */
        ArrayList<SearchHistoryItem> reversedList = getReversedList();

        int listSize = reversedList.size();
        List<SearchHistoryItem> stringToShow = null;

        // Example: with 15 history items, the reversed copy is cut to indices 0 to 9, the 10
        // newest; with 4 items, all 4 are shown.
        if (listSize > NUM_OF_RECENT_SEARCH_LIMIT) {
            // subList is a view of the local reversed copy, so the ModelSearch history itself is
            // not changed.
            stringToShow = reversedList.subList(0, NUM_OF_RECENT_SEARCH_LIMIT);
        } else {
            stringToShow = reversedList;
        }

        recentSearchListAdapter.modifyRecentSearchList(stringToShow);
    }

    /* Set query on search view */
    private void setSearchViewQuery() {
        /* Display last search item as a query in search view */
        ArrayList<SearchHistoryItem> reversedList = getReversedList();
        int listSize = reversedList.size();

        // With empty history, the query field keeps whatever text it already had.
        if (listSize > 0) {
            // Index 0 of the reversed copy is the last element of the stored history, which is the
            // most recent search.
            String lastSearchItem = reversedList.get(0).getQueryText();
            searchView.setQuery(lastSearchItem, false); // Query is not
                                                        // submitted
        }
    }

    private class SearchViewQueryHandler implements android.widget.SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false lets SearchView apply its default handling to each text change.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitted text goes straight to the activity; this fragment does not add it to the
            // history list.
            mobileSearchCallbacks.onSearchStringEntered(query);
            return false;
        }
    }

    /**
     * Refers to update_pb, so it can only be called after onCreateView has run initializeUI.
     */
    public void showUpdateProgress(boolean toShow) {
        update_pb.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    private class TitleViewClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int titleRowId = v.getId();

            // Both title views share this listener, so the clicked view's id decides which
            // callback fires.
            if (titleRowId == warehouse_iv.getId()) {
                mobileSearchCallbacks.onWarehousePressedInMobileSearchFragment();
            } else if (titleRowId == cancel_tv.getId()) {
                // Focus is cleared from the query field before the activity handles the cancel.
                searchView.clearFocus();
                mobileSearchCallbacks.onCancelClicked();
            }
        }
    }

    private class ListItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's reversed, capped list, so position 0 is the
            // newest search.
            SearchHistoryItem searchHistoryItem = (SearchHistoryItem)recentSearchListAdapter.getItem(position);

            /*
             * Selected history is set to search view, so that next time it is
             * visible
             */
            searchView.setQuery(searchHistoryItem.getQueryText(), false);

            /* Move the selected item to the top in the search list */
            ModelSearch.getInstance().moveSearchHistoryItemToTop(searchHistoryItem);

            mobileSearchCallbacks.onSearchHistorySelected(searchHistoryItem);
        }
    }

    /**
     * Returns a new list, so reversing it leaves the order of the ModelSearch history untouched.
     */
    private ArrayList<SearchHistoryItem> getReversedList() {
        /* Most recent search item shall be at top in the list. */
        ArrayList<SearchHistoryItem> searchList = ModelSearch.getInstance().getSearchHistoryList();
        ArrayList<SearchHistoryItem> reversedList = new ArrayList<SearchHistoryItem>();
        reversedList.addAll(searchList);
        Collections.reverse(reversedList);
        return reversedList;
    }

}
