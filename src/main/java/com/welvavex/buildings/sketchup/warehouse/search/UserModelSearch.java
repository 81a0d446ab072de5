/*
 * Loads the children of one warehouse collection page by page, stores them in the local database
 * and notifies one listener. startCollectionSearch cancels any running fetch, remembers the
 * collection and its URL, and starts a first fetch. getNextCollectionEntities rewrites that URL to
 * start after the last row parsed by mCollJsonParser and starts an extended fetch. Each fetch is
 * an AsyncTask on the thread pool: it downloads with the warehouse cookie, parses, inserts or
 * updates each entity and links it as a child of the collection. onPostExecute then reports a
 * failure, a finished first page or an added page.
 */
package com.welvavex.buildings.sketchup.warehouse.search;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.welvavex.android.utils.Connectivity;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.HTTPClient;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

public class UserModelSearch {

	
	public interface Listener {
		public void searchStarted();
		public void searchFinished();
		public void onSearchFailed(VolleyError error);
		public void onConnectionError();
		// Notification for user models added to DB.
		public void sendNotificationForUserModelAdditionToDB();
	}
	
	private static UserModelSearch userSearcher = null;
	
	private final String LOG_TAG = "MMV_UserModelSearch";
	
	// base entity of the collection currently displayed (to extened result, or to remove an child from the collection/model from this parent).
	private BaseEntity currCollBE = null;
	
	// Json parser for data of the collections displayed currently.
	private JSONParser mCollJsonParser = null;
	
	/**
	 * URL of the last page requested; each extended fetch replaces it with the next page's URL.
	 */
	private String mCurrCollUrl = null;
	
	/**
	 * The latest fetch task; its status blocks overlapping fetches, and onCancelled compares
	 * itself against it.
	 */
	private AsyncTask<CollEntitiesFetchData, Void, CollEntitiesFetchData> mCollEntitesFetchTask = null;
	
	/**
	 * Set only for extended fetches; a first fetch is guarded by the task status instead.
	 */
	private boolean bNextCollSrchInProg = false;
	
	private Listener listener;
	
	/**
	 * Public, so instances other than the shared one can also be created.
	 */
	public UserModelSearch() {
		
	}
	
	public static synchronized UserModelSearch getInstance() {
		
		if (null == userSearcher) {
			userSearcher = new UserModelSearch();
		}
		
		return userSearcher;
		
	}
	
	// Api to add notifier of result completion.
	public void registerSearchListener(Listener listener) {
		this.listener = listener;
	}
	
	public void unregisterListener() {
		listener = null;
	}
	
	

	/**
	 * Unlike ModelSearch, the URL sets no offset or count. When offline, it returns null without
	 * calling the listener. The collection parser is kept, so its paging state stays that of the
	 * earlier response until this one is parsed.
	 */
	public String startCollectionSearch(BaseEntity collectionBE,
			AppEnums.WareHouseFilterType filterType, AppEnums.SearchSortType sort) {
		
	String searchURL = null;
		
		if (Connectivity.isConnected()) {
			UrlBuilder b = new UrlBuilder();
			searchURL = b.searchType(filterType).filterByParentCollectionId(collectionBE.getWarehouseid()).sortBy(sort).build();
			if (null != searchURL) {
				
				// Cancelling the old task first stops it from writing rows or calling back for the
				// previous collection, as long as it has not yet passed its cancel checks.
				if (mCollEntitesFetchTask != null) {
					mCollEntitesFetchTask.cancel(true);
				}
				currCollBE = collectionBE;
				mCurrCollUrl = searchURL;
				CollEntitiesFetchData data = new CollEntitiesFetchData();
				
				data.collectionBE = currCollBE;
				data.currQuery = searchURL;
				data.isExtenedSearch = false;
				
				doCollectionTransaction(data);
			}	
		} else {
			// not connected
			
		}
		          
		return searchURL;
		
	}
	
	
	public void cancelCollEntityFetchAsyncTask() {
		if (mCollEntitesFetchTask != null)
			mCollEntitesFetchTask.cancel(true);
	}
	
	
	//***************************** 
	// Functions & Thread used to fetch the 'next 30 set of results' for collection screen.
	
	private boolean checkNextCollResultsAvailable() {
		// More pages exist while the server's total exceeds the last row received; for example,
		// total 75 with endRow 60 gives true.
		if (mCollJsonParser != null
				&& mCollJsonParser.getTotalResultsCount() > mCollJsonParser
						.getEndRow()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Returns true only when a fetch was started. When offline, it calls onConnectionError, so a
	 * listener must be registered.
	 */
	public boolean getNextCollectionEntities() {
		
		if (!Connectivity.isConnected()) {
			Log.d(LOG_TAG, "Connection error");
			listener.onConnectionError();
			return false;
		}

		// Refuses while any fetch, first or extended, is unfinished, so pages are requested one at
		// a time.
		if (bNextCollSrchInProg || (mCollEntitesFetchTask != null && mCollEntitesFetchTask.getStatus() != AsyncTask.Status.FINISHED)) {
			Log.d(LOG_TAG, "CollectionFetch in prog, so quitting getNextCollectionEntities");
			return false;
		}

		if (mCurrCollUrl == null) {
			return false;
		}

		// With no parser yet, no page has been parsed here, so the availability check is skipped.
		if (mCollJsonParser == null) {
			mCollJsonParser = new JSONParser();
		} else if (checkNextCollResultsAvailable() == false) {
			Log.d(LOG_TAG, "checkNextCollResultsAvailable is false");
			return false;
		}

		// Example: endRow 60 gives start row 61, while a URL without paging parameters comes back
		// unchanged.
		mCurrCollUrl = UrlHelper.generateURLWithStartRow(
				mCollJsonParser.getEndRow() + 1, mCurrCollUrl);

		CollEntitiesFetchData data = new CollEntitiesFetchData();
		data.collectionBE = currCollBE;
		data.currQuery = mCurrCollUrl;
		data.isExtenedSearch = true;

		// Set on the calling thread before the task starts, and cleared in onPostExecute, in
		// onCancelled, or on the early cancel path.
		bNextCollSrchInProg = true;
		
		Log.d(LOG_TAG, "COLLECTION FETCH FOR NEXT RESULTS");
		doCollectionTransaction(data);

		return true;
	}

	private void doCollectionTransaction(CollEntitiesFetchData data) {
		
	
		
		// doInBackground runs on a pool thread and writes to the database and mCollJsonParser,
		// while onPostExecute and onCancelled run on the main thread.
		mCollEntitesFetchTask = new AsyncTask<CollEntitiesFetchData, Void, CollEntitiesFetchData>() {
			@Override
			protected CollEntitiesFetchData doInBackground(CollEntitiesFetchData... collDataArray) {
				
				Log.d(LOG_TAG, "AsyncTest doCollectionTransaction starting");
				final CollEntitiesFetchData data = collDataArray[0];

				final String query = data.currQuery;
				if (query != null) {

					HTTPClient client = new HTTPClient();

					// Checked before the download and again after it, so a task cancelled by a new
					// search stops before touching the database.
					if (isCancelled()) {
						Log.d(LOG_TAG, "Quiting mCollEntitesFetchTask doInBackground as cancell called");
						if (data.isExtenedSearch) {
							bNextCollSrchInProg = false;
						}
						return null;
					}
					// A null response means the download failed; data is still returned so
					// onPostExecute reports onSearchFailed.
					data.response = client.downloadUrl(query, UserInfoManager
							.getInstance().getWarehouseCookie());

					if (data.response != null) {
						
						Log.d(LOG_TAG, "Response recieved for doCollectionTransaction task "+ data.response);
						if (isCancelled()) {
							Log.d(LOG_TAG, "mCollEntitesFetchTask onPostExecute cancel triggered so quiting");
							return null;
						}

						if (null == mCollJsonParser) {
							mCollJsonParser = new JSONParser();

						}

						mCollJsonParser.convertToJSONObject(data.response);
						ArrayList<ModelData> newModels = (ArrayList<ModelData>) mCollJsonParser.parseJSON();

						
							DaoWrapper dbWrapper = DaoWrapper.getInstance();
							
							// Only the first page runs the delete of the collection's
							// not-downloaded child entries, so extended pages add to the links the
							// first page rebuilt.
							if (false == data.isExtenedSearch) {
								Log.d(LOG_TAG, "Children relationship removed for" + data.collectionBE.getTitle());
								dbWrapper.deleteNotDownloadedBaseEntityM2MEntries(data.collectionBE,
										AppEnums.ModelStatus.NotDownloaded.ordinal());
							}
							for (ModelData localModel : newModels) {

								// An existing entity is refreshed as a collection when it has no
								// model, and as a model otherwise, then linked as a child. Refresh
								// and link run only while currCollBE is set, though the link uses
								// data.collectionBE.
								if (dbWrapper.isBaseEntityPresent(localModel.modelId) != null) {
									if (currCollBE != null) {

										Log.d(LOG_TAG,"Already present, so updating the join table");

										// Update the this entity also with the
										// same values.
										BaseEntity displayedEntities = dbWrapper.getBaseEntity(localModel.modelId);

										Utils.updateBaseInDb(displayedEntities,localModel);
										
										if (displayedEntities.getModel() == null) {
											Utils.updateCollectionInDB(localModel, displayedEntities);
										} else {
											Utils.updateModelInDB(localModel, displayedEntities);
										}
										

										dbWrapper.addBaseEntityChild(
												data.collectionBE,
												displayedEntities);
									}

									continue;
								}

								Log.d(LOG_TAG, "Adding entity to db "+ localModel.modelTitle);
								// convertToModelEntity yields the base entity at index 0 and a
								// Model or Collection at index 1, picked by isModel. The base is
								// stored before its id is read for the statistics row.
								List<Object> list = localModel.convertToModelEntity();

								BaseEntity base = (BaseEntity) list.get(0);
								if (localModel.isModel) {
									dbWrapper.addModelToDB(base,(Model) list.get(1));
								} else {
									dbWrapper.addCollectionToDB(base,(Collection) list.get(1));
								}

								Date todaysDate = Utils.getTodaysDate();

								// Each new entity gets a statistics row with today's date and a 0
								// value.
								Statistics newStat = new Statistics(
										null, todaysDate, null,
										Integer.valueOf(0),
										null, null,
										base.getId().longValue());

								dbWrapper.addStatsToDB(newStat);
								if (currCollBE != null) {
									dbWrapper.addBaseEntityChild(
											data.collectionBE, base);
								} else {
									Log.d(LOG_TAG,"CurrCollBaseEntity is null, so not adding child");
								}
							}
							// Data with a response is returned only after a successful parse. A null result
							// reaches onPostExecute and is reported as searchFinished.
							return data;
					} else {
						Log.d(LOG_TAG, "HTTP Response(" + client.responseCode+ ") " + client.errorMsg);
						return data;
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(CollEntitiesFetchData data) {
				
				// 2 possibilities of getting here is, Single Collection fetch task or extended task. 
				bNextCollSrchInProg = false;
				
				// A failed download is checked first, then an extended page; anything else is
				// treated as a finished first page.
				if (data != null && data.response == null) {
					if (listener != null)
						listener.onSearchFailed(new VolleyError());
					return;
				}
				
				if (data != null && data.isExtenedSearch == true) {
					if (listener != null)
						listener.sendNotificationForUserModelAdditionToDB();
					return;
				} else {
					
					if (listener != null)
						listener.searchFinished();
				}
				Log.d(LOG_TAG, "AsyncTest quitting doCollectionTransaction");
			}

			@Override
			protected void onCancelled() {
				// A task cancelled by startCollectionSearch has already been replaced in the
				// field, so it does not clear the flag of the fetch that replaced it.
				if (mCollEntitesFetchTask == this) {
					bNextCollSrchInProg = false;
				}
			}

			

		};

		// The thread pool executor lets this fetch run in parallel instead of queuing behind other
		// AsyncTasks in the app.
		Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;

		mCollEntitesFetchTask.executeOnExecutor(exec,new CollEntitiesFetchData[] { data });
	}
	
	
}
