/*
 * Binds search results, both models and collections, into list rows and routes row clicks to a
 * registered SearchScreenListener. setModels copies the results into gridModels, and getView fills
 * each recycled row from that list. When a model is stored in the local database, its title,
 * author and download status are used in place of the search data. The update methods change only
 * the progress bar or texts of a row that is on screen, without rebuilding the list.
 * registerListener must be called before rows can be clicked, because every click path calls the
 * listener without a null check.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.helpers.HomeScreenListHolder;
import com.welvavex.buildings.sketchup.ui.helpers.SearchScreenListener;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;

import java.util.ArrayList;
import java.util.List;

/*
 * Adapter showing searched models and collections in a list.
 *
 * */
public class SearchListAdapter extends BaseAdapter {

	private Context context;
	private SearchCellClickListener searchCellClickListener;
	private SearchScreenListener listener;
	
	private final LayoutInflater inflater;
	/**
	 * Holds the ModelData items in row order, so a row position indexes straight into it;
	 * setModels and clearModels refill it in place rather than replacing it.
	 */
	private List gridModels = new ArrayList();
	private DaoWrapper mDaoWrapper = null;
	
	/*
	 * constructor
	 * */
	public SearchListAdapter(Context context)
	{
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mDaoWrapper = DaoWrapper.getInstance(context);
		// One click listener is shared by all rows; it finds the row through the holder tag
		// instead of capturing a position.
		searchCellClickListener = new SearchCellClickListener();
	}
	
	/*
	 * Dispatches author and model info clicks of a cell to the listener.
	 */
	private class SearchCellClickListener implements View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			// getView sets the holder as the tag on both clickable views and rewrites its position
			// on every bind, so a recycled row reports the row it currently shows.
			HomeScreenListHolder holder = (HomeScreenListHolder) v.getTag();
			int position = holder.position;
			int id = v.getId();

			ModelData modelData = (ModelData) gridModels.get(position);

			// Clicks from any other view that uses this listener are ignored.
			switch (id) {

			case R.id.tv_homecell_search_author:
				// Start an author search..
				listener.startAuthorSearch(modelData);
				break;
			case R.id.ph_iv_list_modelInfo:
				listener.onModelInfoClicked(modelData, position);
				break;
			}
		}
	}
	
	public void registerListener(SearchScreenListener lis ){
		listener = lis;
	}
	
	
	/**
	 * Replaces the contents rather than the list object; models must not be null because addAll is
	 * called on it.
	 */
	public void setModels(List models)
	{
		if(gridModels != null){
			gridModels.clear();
		}
		
		if(gridModels == null){
			gridModels = new ArrayList();
		}
		
		gridModels.addAll(models);
		
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return gridModels.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View  convertView, ViewGroup parent) {

		HomeScreenListHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.homelist_cell,parent, false);
    		holder = new HomeScreenListHolder(convertView);
    		convertView.setTag(holder);
		}else{
    		holder = (HomeScreenListHolder) convertView.getTag();
    	}
		// Stored for the shared click listener, which reads it when the click happens.
		holder.position = position;
		
		holder.tryARBadgeView.setVisibility(View.GONE);
		
		holder.authorName.setOnClickListener(searchCellClickListener);
		holder.authorName.setTag(holder);

		ModelData data = (ModelData) gridModels.get(position);
		
		holder.modelInfo.setOnClickListener(searchCellClickListener);
		holder.modelInfo.setTag(holder);

		holder.downloadView.setImageResource(R.drawable.launch_selector);
		// A new listener is created on each bind and captures this call's position, so the launch
		// always matches the row just bound.
		holder.downloadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ModelData modelData = (ModelData)gridModels.get(position);
				listener.launchViewerScreen(modelData, position);
			}
		});
		
		View v = convertView.findViewById(R.id.cell_text_separator);
		v.setVisibility(View.VISIBLE);
		TextView collections = (TextView) convertView.findViewById(R.id.tv_homecell_coll_models);
		ImageView listIcon = (ImageView) convertView.findViewById(R.id.ph_iv_list_icon);
		// Models show the launch button and hide the count; collections hide the launch button and
		// show a badge with the sum of entities and subcollections, e.g. 3 entities and 2
		// collections show 5.
		if (data.isModel) {
			holder.collectionBadgeView.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			collections.setVisibility(View.GONE);
			listIcon.setImageResource(R.drawable.model);
			holder.downloadView.setVisibility(View.VISIBLE);
		} else {
			holder.downloadView.setVisibility(View.GONE);
			holder.collectionBadgeView.setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);
			collections.setVisibility(View.VISIBLE);
			holder.collectionBadgeView.setText(String.valueOf(data.entityCount+data.collectionCount));
			listIcon.setImageResource(R.drawable.collection);
		}
		
		
		// A stored model overrides the search title and author, and its status is copied back into
		// the shared ModelData, so the progress code below and later binds use it.
		Model model = mDaoWrapper.getModel(data.modelId);
		
		if(model!=null){
			holder.modelName.setText(model.getBaseEntity().getTitle());
			SpannableString mAuthorName = new SpannableString(model.getBaseEntity().getAuthorname());
			mAuthorName.setSpan(new UnderlineSpan(), 0, mAuthorName.length(), 0);
			holder.authorName.setText(mAuthorName);
			int status = model.getStatus();
			// Statuses are compared by ordinal, so these checks depend on the order of
			// AppEnums.ModelStatus; any other status leaves the flags as they were.
			if(status == AppEnums.ModelStatus.FullyDownloaded.ordinal())
			{
				data.isDownloaded = true;
				data.isDownloadInProgress = false;
				
			}
			else if(status == AppEnums.ModelStatus.InProgress.ordinal()){
				data.isDownloaded = false;
				data.isDownloadInProgress = true;
				data.downloadedDataLength = model.getDownloaded_bytes();
			}
			else if(status == AppEnums.ModelStatus.NotDownloaded.ordinal()){
				data.isDownloaded = false;
				data.isDownloadInProgress = false;
				data.downloadedDataLength = 0;
			}
		}
		else{
			// Models not stored locally show the title and author from the search result.
			holder.modelName.setText(data.modelTitle);
			SpannableString mAuthorName = new SpannableString(data.modelAuthorName);
			mAuthorName.setSpan(new UnderlineSpan(), 0, mAuthorName.length(), 0);
			holder.authorName.setText(mAuthorName);

		}
		
		if (data.isDownloaded) {
			holder.progBar.setProgress(0);
			holder.progBar.setVisibility(View.INVISIBLE);
		} else {
			// Fraction of the file fetched, e.g. 2,500,000 of 10,000,000 bytes gives 0.25 and a
			// bar at 25; when nothing has been fetched, the bar is hidden.
			float progress = (float) data.downloadedDataLength	/ (float) data.modelFileSize;
			if (progress == 0.0f) {
				holder.progBar.setVisibility(View.INVISIBLE);
			} else {
				holder.progBar.setVisibility(View.VISIBLE);
				holder.progBar.setProgress((int) (100.0f * progress));
			}
		}
		holder.modelName.setTypeface(Constants.fontRegular);
		holder.authorName.setTypeface(Constants.fontRegular);
		holder.collectionBadgeView.setTypeface(Constants.fontRegular);
		TextView tvSearchBy = (TextView) convertView.findViewById(R.id.tv_homecell_search_by);
		tvSearchBy.setTypeface(Constants.fontRegular);
		collections.setTypeface(Constants.fontRegular);
		
		return convertView;
	}
	
	/*
	 * Returns the holder of the visible cell at the given index, or null if it is not visible.
	 * */
	private HomeScreenListHolder getSearchListCellAtIndex(int index, ListView gridView)
	{
		// Only on-screen rows have child views, so the child index is the offset from the first
		// visible row, e.g. index 12 with first visible 10 is child 2.
		int first = gridView.getFirstVisiblePosition();
	    int last = gridView.getLastVisiblePosition();
	    
	    if (index < first || index > last) {
	       
	    	return null;
	    }else{
	    	 int wantedChild = index - first;
	 		return (HomeScreenListHolder) gridView.getChildAt(wantedChild).getTag();
	    }
	    
	}
	
	/*
	 * Returns the holder of the visible cell showing the given model, or null.
	 * */
	private HomeScreenListHolder getSearchListCellViewWithModelId(String modelId, ListView  listView)
	{
		// Searches ModelSearch's current results rather than gridModels, so it relies on both
		// lists having the same order; a null id or no match gives null.
		if (modelId != null) {

			List<ModelData> results = ModelSearch.getInstance()
					.getCurrentResults();

			for (int i = 0; i < results.size(); i++) {
				ModelData data = results.get(i);

				if (data.modelId.compareTo(modelId) == 0) {
					return getSearchListCellAtIndex(i, listView);
				}
			}
		}

		return null;
	}
	
	/**
	 * Each update method below touches only a visible row and does nothing when that row is off
	 * screen; off-screen rows get their state from getView when they are bound again.
	 */
	public void updateonModelDelete(int position, ListView  listView) {
		HomeScreenListHolder modelGridItemHolder = getSearchListCellAtIndex(position, listView);
		
		if (modelGridItemHolder != null) {
			modelGridItemHolder.progBar.setProgress(0);
			modelGridItemHolder.progBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void updateonModelDownloadStart(String modelId, ListView  listView, int position) {
		// A negative position means there is no row to update.
		if (position  > -1) {
			HomeScreenListHolder modelGridItemHolder = getSearchListCellAtIndex(position, listView);
			if (modelGridItemHolder != null) {
				modelGridItemHolder.progBar.setVisibility(View.VISIBLE);
			}			
		}

	}
	
	public void updateonModelDownloadFinished(int position, ListView  listView) {
		HomeScreenListHolder modelGridItemHolder = getSearchListCellAtIndex(position, listView);	
		if (modelGridItemHolder!= null) {
			modelGridItemHolder.progBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void updateonModelDownloadProgress(int position, ListView  listView, float Progress) {
		HomeScreenListHolder modelGridItemHolder = getSearchListCellAtIndex(position, listView);
		if (modelGridItemHolder!= null) {
			modelGridItemHolder.progBar.setVisibility(View.VISIBLE);
			// The fraction is scaled to percent, e.g. 0.4 sets 40.
			modelGridItemHolder.progBar.setProgress((int) (100 * Progress));
		}
	}
	
	public void updateonModelUpdate(String modelId, ListView  listView, String modelName, String authorName) {
		HomeScreenListHolder mHolder = getSearchListCellViewWithModelId(modelId, listView);
		if (mHolder == null) {
			return;
		}
		// set the model title and the author name
		mHolder.modelName.setText(modelName);
		// The author is set as plain text, so the underline added in getView is missing until the
		// row is bound again.
		mHolder.authorName.setText(authorName);
	}
	
	/**
	 * Empties the list, so getCount returns 0 and the list redraws with no rows.
	 */
	public void clearModels(){
		gridModels.clear();
		notifyDataSetChanged();
	}
	
}
