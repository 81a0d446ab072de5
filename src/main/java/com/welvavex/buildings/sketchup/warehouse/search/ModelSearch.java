/*
 * Runs warehouse model searches as Volley GET requests and keeps the results, paging state and a
 * back/forward history in one shared instance. startSearch and startCollectionSearch clear the
 * results and request a first page of 30. getNextResults rewrites the current URL to start after
 * the parser's last row and appends the next page. Each request stores its URL in currentUrl, and
 * only a response for that URL is parsed, added to models and passed to the registered listener.
 * startSearch can also record the search in two lists, history items and URLs, which
 * startPreviousSearch and startNextSearch walk with one shared index.
 */
package com.welvavex.buildings.sketchup.warehouse.search;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvavex.android.utils.Connectivity;
import com.welvavex.buildings.sketchup.common.AppEnums.SearchSortType;
import com.welvavex.buildings.sketchup.common.AppEnums.WareHouseFilterType;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelSearch {
	
	
	private JSONParser jsonParser;
	private Listener   listener;
	
	// -1 means no search URL has been recorded yet.
	private int currentSearchStringIndex = -1;
	private List<String> searchStringList;
	/**
	 * URL of the latest request sent; responses for any other URL are dropped, and the next page
	 * is built from it.
	 */
	private String currentUrl;
	private ArrayList<SearchHistoryItem> searchHistoryList = null;
	
	/**
	 * All results of the current search so far; cleared when a new search or history step starts,
	 * and grown by each page.
	 */
	private ArrayList<ModelData> models;
	/**
	 * True while a request started here awaits its response; getNextResults will not start another
	 * page while it is set.
	 */
	private boolean bSearchInProg = false;
	private static ModelSearch modelSearcher;
	private static final String LOG_TAG = "MMV_SearchMgr";
	
	private ModelSearch() {
		searchHistoryList = new ArrayList<>(0);
		jsonParser = new JSONParser();
		searchStringList = new ArrayList<>();
		models = new ArrayList<>();
	}
	
	
	/**
	 * Synchronized so concurrent first calls create a single instance; after destroy the next call
	 * builds a new one with empty history.
	 */
	public static synchronized ModelSearch getInstance() {
		if (null == modelSearcher) {
			modelSearcher = new ModelSearch();
		}
			
		return modelSearcher;
	}
	
	
	
	/**
	 * Only one listener is held, and a new registration replaces the old one. It must be set
	 * before searching, since the offline paths and the callbacks call it directly.
	 */
	public void registerSearchListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Starts a search. Returns null when there is no connection
	 * or no search URL could be built.
	 * @param searchQuery text to search for
	 * @return the search URL, or null
	 */
	public String startSearch(String searchQuery, WareHouseFilterType filterType, boolean isFilterByUser, SearchSortType sortBy,
			boolean isHistoryUpdated, String authorId) {
		
		String searchURL = null;
		
		// Offline: results and history stay untouched and only onConnectionError is called.
		if (!Connectivity.isConnected()) {
			listener.onConnectionError();
			return null;
		}
		
		
		
        models.clear();
		Log.d(LOG_TAG, "Search started");
        
        // Searching by user leaves searchQuery out of the URL and filters by authorId instead;
        // both branches ask for 30 rows from offset 0.
        if (!isFilterByUser) {
        	UrlBuilder b = new UrlBuilder();
    		searchURL = b.searchType(filterType).searchFor(searchQuery)
    				   		.showBinaryMetadata(true).offsetFrom(0).
    				         returnCount(30).
    				         sortBy(sortBy). 
    				         build();
        } else {
        	UrlBuilder b = new UrlBuilder();
    		searchURL = b.searchType(filterType)
    				   		.filterByUser(authorId)
    				   		.showBinaryMetadata(true).offsetFrom(0).
    				         returnCount(30).
    				         sortBy(sortBy). 
    				         build();
        }
       
		if (null != searchURL) {
			currentUrl = searchURL;
			// History item first, then URL: addToSearchHistoryList cuts entries past
			// currentSearchStringIndex before addUrlInSearchURLlist advances it. Example: with
			// index 1 and four entries in each list, both lists drop entries 2 and 3 and gain the
			// new one, and the index becomes 2.
			if (isHistoryUpdated) {
				// add this search item to history list.
				if (isFilterByUser) {
					addToSearchHistoryList(
							new SearchHistoryItem(searchQuery,filterType,sortBy, authorId));
				} else {
					addToSearchHistoryList(
							new SearchHistoryItem(searchQuery,filterType,sortBy));
				} 
				// history is getting enabled only for search and not for flipping through...
				addUrlInSearchURLlist(searchURL);
			}
			// Set before sending, so a getNextResults call made during the request is ignored.
			bSearchInProg = true;
			Log.d(LOG_TAG, "Search called" + searchURL);
	        doTransaction(searchURL);
			
		}
		
          
		return searchURL;
		
	}
	
	public ArrayList<SearchHistoryItem> getSearchHistoryList() {
		return (searchHistoryList);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the history list.
	 */
	public SearchHistoryItem getSearchHistoryItemAtIndex(int selectedIndex) {
		return (searchHistoryList.get(selectedIndex));
	}
	
	public int getCurrentSearchHistoryIndex() {
		return (currentSearchStringIndex);
	}
	
	/**
	 * Appends currentUrl, which startSearch has just set to searchURL. On the first call the index
	 * moves from -1 to 0 and nothing is cut.
	 */
	private void addUrlInSearchURLlist(String searchURL) {
		if (null != searchURL) {
			if (currentSearchStringIndex >= 0) {
	    		// Drop any entries after the current position.
	    		if(currentSearchStringIndex + 1 < searchStringList.size())
	    			searchStringList.subList(currentSearchStringIndex + 1, searchStringList.size()).clear();
	    	}
			searchStringList.add(currentUrl);
			currentSearchStringIndex++;
		}
		Log.d(LOG_TAG, "URL ADDED IN LIST" + currentUrl + " POSITON :" + currentSearchStringIndex);
	}
	
	private void addToSearchHistoryList(SearchHistoryItem searchStringItem) {
    	// Runs before the URL list advances, so it cuts at the same index. With index -1 and a
    	// non-empty list, every entry is removed, because the cut starts at 0.
    	if (currentSearchStringIndex < searchHistoryList.size() - 1) {
    		// Drop any entries after the current position.
    		searchHistoryList.subList(currentSearchStringIndex + 1, searchHistoryList.size()).clear();
    	}
    	if (null != searchStringItem) {
    		searchHistoryList.add(searchStringItem);
    	}
	}
	
	
	
	/**
	 * True when there is an earlier entry to go back to, judged by the history list's size; for
	 * example, size 3 with index 1 gives true.
	 */
	public boolean isSearchIndexNotAtBeginning() {
		
		if (searchHistoryList.size() > 1 && currentSearchStringIndex > 0) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Example: size 3 with index 1 gives true, and with index 2 gives false.
	 */
	public boolean isSearchIndexNotAtEnd() {
		
		if (searchHistoryList.size() > 0 && currentSearchStringIndex < searchHistoryList.size() - 1) {
	
			return true;
		}
		
		return false;
	}
	
	
	public int getTotalResultsCount() {
		return (jsonParser.getTotalResultsCount());
	}
	
	
	
	/**
	 * Adds a page to the current search without clearing models. When offline, it only clears the
	 * in-progress flag and notifies no one.
	 */
	public void getNextResults() {
		final String nextSetResultsURL;
		if (!Connectivity.isConnected()) {
			bSearchInProg = false;
			return;
		}
		
		if (bSearchInProg) {
			Log.d(LOG_TAG, "Search in prog so existing getNextResults");
			return;
		}
		// Example: endRow 30 on an offset URL gives offset=30&count=30. A URL without paging
		// parameters comes back unchanged.
		nextSetResultsURL = UrlHelper.generateURLWithStartRow(jsonParser.getEndRow() + 1,currentUrl);
		if (null != nextSetResultsURL) {
			currentUrl = nextSetResultsURL;
			bSearchInProg = true;
			doTransaction(nextSetResultsURL);
		}
		
	}
	
	/**
	 * Steps back one URL and reruns it as a fresh first page. The history-item list is not
	 * changed, and nothing happens at index 0.
	 */
	public void startPreviousSearch() {

		if (!Connectivity.isConnected()) {
			listener.onConnectionError();
			return;
		}
		
		if (( currentSearchStringIndex <= 0)) 
			return;
		currentSearchStringIndex--;
        currentUrl = searchStringList.get(currentSearchStringIndex);
    	
        Log.d(LOG_TAG,"Current INDEX :" + currentSearchStringIndex 
    		 + " :SearchURl:" + currentUrl);
       
    	models.clear();
    	
		bSearchInProg = true;
		doTransaction(currentUrl);
    	
    	return;
	}
	
	
	public void startNextSearch() {
		
		String nextUrl = null;

		if (!Connectivity.isConnected()) {
			listener.onConnectionError();
			return;
		}
	
		// Stops at the last recorded URL, measured against the URL list's size.
		if ((currentSearchStringIndex + 1) >= searchStringList.size()) {
			return;
		}
		
		currentSearchStringIndex++;
		
        nextUrl = searchStringList.get(currentSearchStringIndex);
        currentUrl = nextUrl;
           
        Log.d(LOG_TAG,"Current INDEX :" + currentSearchStringIndex + "SearchURl:" + nextUrl);
          
    	models.clear();
		bSearchInProg = true;
		doTransaction(currentUrl);
    	return;
	}
	
	
/**
 * Collection listings are not recorded in either list. When offline, it returns null without
 * notifying the listener.
 */
public String startCollectionSearch(String collectionId, WareHouseFilterType filterType,SearchSortType sort) {
		
	String searchURL = null;
		
		if (Connectivity.isConnected()) {
			UrlBuilder b = new UrlBuilder();
			searchURL = b.searchType(filterType).filterByParentCollectionId(collectionId).offsetFrom(0).returnCount(30).sortBy(sort).build();
			
			// Set even when building fails, so any pending response for the previous URL is then
			// ignored.
			currentUrl = searchURL;
			if (null != searchURL) {
				models.clear();
				bSearchInProg = true;
				doTransaction(searchURL);
			}
				
		} else {
			// not connected
			
		}
                  
		return searchURL;
		
	}

	/**
	 * Returns the internal list itself, so the caller sees it cleared and grown by later searches
	 * and pages.
	 */
	public List<ModelData> getCurrentResults() {
		return models;
		
	}
	
	
	
	
	/**
	 * Sends one GET through the shared Volley queue; by default Volley delivers both callbacks on
	 * the main thread.
	 */
	private void doTransaction(final String url) {
		
		if (null != url) {
			 GzipRequest stringRequest = new GzipRequest(Request.Method.GET, url,
						    new Response.Listener<String>() {
						        @Override
						        public void onResponse(final String response) {
						        	if (null != response) {
						        	    Log.d(LOG_TAG, " User model  REsponse is" + response);
						        	} else {
						        		Log.d(LOG_TAG, "Response Received is NULL");
						        	}
						        	// Ignore responses for URLs that are no longer current.
						        	if (!url.equals(currentUrl)) {
						        		return;
						        	}
						        	
						        	Log.d(LOG_TAG, "Search finished" + response);
						        	// The parser keeps this response's paging state, which
						        	// getNextResults and getTotalResultsCount read afterwards.
						        	jsonParser.convertToJSONObject(response);
									ArrayList<ModelData> newModels = (ArrayList<ModelData>) jsonParser.parseJSON();
									// Cleared only for a current response; a dropped stale
									// response leaves the flag set until the current request
									// finishes.
									bSearchInProg = false;
									models.addAll(newModels);
									// The listener gets only this page, while models holds every
									// page so far.
									listener.searchFinished(newModels,url);
									return;
						        }	
						    }, new Response.ErrorListener() {
						        @Override
						        public void onErrorResponse(VolleyError error) {
						        	  // Errors are not compared with currentUrl, so a failure of
						        	  // an older request also clears the flag and reaches the
						        	  // listener.
						        	  bSearchInProg = false;
						        	
						        	  listener.onSearchFailed(error);
						        	  return;
						        	
						        }
			 }) {
				    @Override
				    public Map<String, String> getHeaders() {
				        // Built on every call so the cookie read is the latest one; the Cookie
				        // header is left out when there is no warehouse cookie.
				        Map<String, String> params = new HashMap<>();
				        
				        String warehouseCookie = UserInfoManager.getInstance().getWarehouseCookie();
				        
				        params.put("Accept-Encoding", "gzip");
				       
				        if (null != warehouseCookie) {
				            params.put("Cookie", warehouseCookie);
				        }
				        return params;
				    }
				};
				// Add the request to the RequestQueue.
			  stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1));
			  // The request allows up to 3 retries with a 2500 ms initial timeout.
			  VolleyQueue.getQueue().add(stringRequest);
		}
	
	}
	
	/**
     * Returns the history item whose query text and filter type match exactly, or null.
     * @param searchStr query text to look for
     * @param filter filter type to look for
     * @return the matching item, or null
     */
	public SearchHistoryItem isSearchItemPresent(String searchStr,  WareHouseFilterType filter) {
		
		// Linear scan that returns the first item whose query text equals searchStr and whose
		// filter has the same ordinal; filter must not be null.
		for (Iterator<SearchHistoryItem> iterator = searchHistoryList.iterator(); iterator.hasNext();) {
			SearchHistoryItem searchHistoryItem = (SearchHistoryItem) iterator.next();
			
			if (searchHistoryItem.getQueryText().equals(searchStr) 
					&& searchHistoryItem.getFilterType().ordinal() == filter.ordinal())
				return searchHistoryItem;
			
		}
		return null;
	}
	
	/**
	 * Drops only the static reference, so a holder of the old instance keeps using it, and
	 * getInstance then builds a fresh one.
	 */
	public void destroy() {
		modelSearcher = null;
	}
	
	public interface Listener {
		public void searchFinished(List<ModelData> results, String url);
		public void onConnectionError();
		
		public void onSearchFailed(VolleyError error);
	}
	
	
	/**
	 * Holds a search's parameters with no setters; the three-argument constructor leaves authorId
	 * null.
	 */
	public static class SearchHistoryItem {
		private String queryText = null;
		private WareHouseFilterType filterType;
		private SearchSortType sortType;
		private String authorId;
		
		SearchHistoryItem(String searchText,WareHouseFilterType filterType, SearchSortType sorttype) {
			this.queryText =  searchText;
			this.filterType = filterType;
			this.sortType = sorttype;
		}
		
		SearchHistoryItem(String searchText,
			WareHouseFilterType filterType, SearchSortType sorttype, String authorId) {
			this.queryText =  searchText;
			this.filterType = filterType;
			this.sortType = sorttype;
			this.authorId = authorId;
		}
		
		
		
		public String getQueryText() {
			return queryText;
		}
		
		
		
		public WareHouseFilterType getFilterType() {
			return filterType;
		}
		
		public SearchSortType getSortType() {
			return sortType;
		}

		public String getAuthorId() {
			return authorId;
		}
	}
	
	/*
	 * Removes a matching history item, if any, and appends the given
	 * item at the end of the history list.
	 */
	
	public void moveSearchHistoryItemToTop(SearchHistoryItem shi) {
	
		// Removes at most one match and leaves the loop at once, so the iterator is not used after
		// the removal. The item is then appended at the end whether or not a match was found, and
		// the index and URL list are not changed.
		for (SearchHistoryItem currentItem : searchHistoryList) {
			if (currentItem.getQueryText().equals(shi.queryText) 
					&& currentItem.getFilterType().ordinal() == shi.getFilterType().ordinal()) {
				searchHistoryList.remove(currentItem);
				break;
			}
		}
		
		searchHistoryList.add(shi);
		
	}
	
}
