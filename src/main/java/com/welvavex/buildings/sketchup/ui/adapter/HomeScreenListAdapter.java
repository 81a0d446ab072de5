/*
 * Backs the home-screen list, whose rows show either local entries (single models or collections)
 * or cloud and SD-card file entries, depending on the view type passed with the data.
 * storeModelList replaces the shared item list and view type, and getView binds each row from
 * them, handing local rows to setModelUI or setCollectionUI. The updateUI methods change rows that
 * are already on screen during download and update events, finding a row by list index or by
 * matching id, and do nothing for rows that are scrolled away. Taps on a row's download icon,
 * name, info and author views all go through one listener, which forwards the row position to the
 * HomeScreenListener; registerHomeListener must be called before any such tap arrives.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.helpers.HomeScreenListHolder;
import com.welvavex.buildings.sketchup.ui.helpers.HomeScreenListener;
import com.welvavex.buildings.sketchup.ui.helpers.ProgressBarAnimation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeScreenListAdapter extends BaseAdapter {
	private final String LOG_TAG = "MMV_HomeScreenListAdapter";
	private LayoutInflater inflater =  null;
	/**
	 * Holds BaseEntity items when currentViewType is kLocal and CloudFile items otherwise; every
	 * cast in getView, the id lookup and the click handler relies on this pairing.
	 */
	private List models = null;
	private final HomeCellClickListener homecellclickListener;
	private HomeScreenListener listener;
	/**
	 * Chooses both the row layout branch in getView and how items in models are cast, so it must
	 * always describe the list last passed to storeModelList.
	 */
	private AppEnums.CloudType currentViewType;	 
	private final DaoWrapper mDaoWrapper;
    /**
     * The list starts empty, so getCount is 0 and the list view draws no rows until storeModelList
     * is called.
     */
    public HomeScreenListAdapter(Context ctx)
	{
		// The literal is the value of Context.LAYOUT_INFLATER_SERVICE.
		inflater= (LayoutInflater) ctx.getSystemService("layout_inflater");
		if(models == null) {
			models = new ArrayList();
		}
		
		mDaoWrapper = DaoWrapper.getInstance(ctx);
		// A single listener serves every row; it tells rows apart by the holder stored in the tag
		// of the tapped view.
		homecellclickListener = new HomeCellClickListener();
		
	}
	
	/**
	 * Copies the items into the adapter's own list instead of keeping the caller's list, so later
	 * changes to modelList are not seen until this is called again.
	 */
	public void storeModelList(List modelList, AppEnums.CloudType viewType)
	{
		currentViewType = viewType;
		if(models != null) {
			models.clear();
		}
		if(models == null){
			models = new ArrayList();
		}
		models.addAll(modelList);
		notifyDataSetChanged();
	}
	public void setPremium(boolean isPremium) {
		notifyDataSetChanged();
	}
	/**
	 * Does not call notifyDataSetChanged, so the rows keep their old bindings until a redraw is
	 * triggered elsewhere; an index outside the list throws.
	 */
	public void removeModelFromList(int index) {
		models.remove(index);
	}
	public void registerHomeListener(HomeScreenListener intf)
	{
		listener = intf;
	}
	
	
	public int getCount()
	{
		return models == null? 0:models.size();
	}

	public Object getItem(int arg0)
	{
		return models.get(arg0);
	}
	public long getItemId(int arg0)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows reuse the holder saved in the view's tag, so the child views are looked up only
		// when a row is first inflated.
		HomeScreenListHolder holder = null;
		if (convertView == null)
		{
			convertView = (View)inflater.inflate(R.layout.homelist_cell,parent,false); 
			holder = new HomeScreenListHolder(convertView);
			convertView.setTag(holder);   
		}
		else
		{
			holder = (HomeScreenListHolder)convertView.getTag(); 
		}
		// Listeners and tags are set again on every bind because a recycled row may now show a
		// different position; the click handler reads the holder back from the tapped view's tag.
		holder.downloadView.setOnClickListener(homecellclickListener);
		holder.modelName.setOnClickListener(homecellclickListener);
		holder.modelInfo.setOnClickListener(homecellclickListener);
		holder.authorName.setOnClickListener(homecellclickListener);

		holder.downloadView.setTag(holder);
		holder.modelName.setTag(holder);
		holder.modelInfo.setTag(holder);
		holder.authorName.setTag(holder);

		// The click listener reads this to know which item was tapped, so it must be updated on
		// every bind.
		holder.position = position;		
		holder.tryARBadgeView.setVisibility(View.GONE);
		holder.modelName.setTypeface(Constants.fontRegular);
		holder.authorName.setTypeface(Constants.fontRegular);
		TextView author = (TextView)convertView.findViewById(R.id.tv_homecell_search_by);
		author.setTypeface(Constants.fontRegular);
		TextView collModelsCount = (TextView)convertView.findViewById(R.id.tv_homecell_coll_models);
		collModelsCount.setTypeface(Constants.fontRegular);



		// Local rows show either a model or a collection, decided by whether the entity has a
		// collection attached.
		if(currentViewType == AppEnums.CloudType.kLocal){
			LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll_homecell_textarea_second_line);
			ll.setVisibility(View.VISIBLE);
			holder.modelInfo.setVisibility(View.VISIBLE);
			holder.collectionBadgeView.setVisibility(View.VISIBLE);
			BaseEntity entity = (BaseEntity) getItem(position);
			if(entity.getCollection() == null)
			{
				setModelUI(holder,convertView,entity);
			}
			else{
				Collection collection = entity.getCollection();
				// The badge counts sub-collections and models together, e.g. 2 sub-collections and
				// 5 models show 7.
				int modelsCount = collection.getCollectionCount() + collection.getModelsCount();
				setCollectionUI(holder,convertView, modelsCount);
			}
			holder.modelName.setText(entity.getTitle());
			String auhtorName = entity.getAuthorname();
			// With no author, the author label and name are hidden and the whole second text line
			// is removed from the layout.
			if(TextUtils.isEmpty(auhtorName)) {
				author.setVisibility(View.INVISIBLE);
				holder.authorName.setVisibility(View.INVISIBLE);
				ll.setVisibility(View.GONE);
			}
		else {
				author.setVisibility(View.VISIBLE);
				holder.authorName.setVisibility(View.VISIBLE);
				holder.authorName.setText(Utils.getUnderlinedSpannableString(auhtorName));
			}
				
		}
		else if(currentViewType == AppEnums.CloudType.kDropbox || currentViewType == AppEnums.CloudType.kTConnect 
				|| currentViewType == AppEnums.CloudType.kSDCard){
			
			LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll_homecell_textarea_second_line);
			ll.setVisibility(View.GONE);
			ImageView icon = (ImageView)convertView.findViewById(R.id.ph_iv_list_icon);
			View separator = convertView.findViewById(R.id.separator);
			View separatorSti = convertView.findViewById(R.id.cell_text_separator);
			separatorSti.setVisibility(View.GONE);
			collModelsCount.setVisibility(View.GONE);
			holder.collectionBadgeView.setVisibility(View.GONE);
			CloudFile file = (CloudFile) getItem(position);
				 if (file != null)
				 {
					  holder.modelName.setText(file.name);
					  // Clearing the author text keeps the author tap handler from acting on cloud
					  // rows, since it returns early when that text is empty.
					  holder.authorName.setText("");
					  if(file.isFile)
					  {
						  holder.modelInfo.setVisibility(View.VISIBLE);
						  icon.setImageResource(R.drawable.model);
						  if(file.status == AppEnums.ModelStatus.InProgress)
						  {
							  Log.d(LOG_TAG,"CloudFile name is"+file.name +" DW BYTES" + file.downloadedBytes);
							  holder.downloadView.setVisibility(View.VISIBLE);
							  holder.downloadView.setImageResource(R.drawable.model_close_selector);
							  holder.progBar.setVisibility(View.VISIBLE);
							  separator.setVisibility(View.VISIBLE);
							  if(file.downloadedBytes != null) {
								  // Progress is the downloaded share of the file size as a
								  // percentage, e.g. 512 of 2048 bytes gives 0.25 and a bar value
								  // of 25.
								  float progressCount = (float)file.downloadedBytes/file.size;
								  holder.progBar.setProgress((int)(progressCount*100));
							  }
							  else {
								  holder.progBar.setProgress(0);
							  }
						  }
						  else if(file.status == AppEnums.ModelStatus.NotDownloaded)
						  {
							  // SD-card files offer no download action, so the icon and its
							  // separator are hidden, while other sources show the download icon.
							  if(currentViewType == AppEnums.CloudType.kSDCard) {
								  holder.downloadView.setVisibility(View.INVISIBLE);
								  separator.setVisibility(View.INVISIBLE);
							  }
							  else {
								holder.downloadView.setVisibility(View.VISIBLE);
								separator.setVisibility(View.VISIBLE);
								holder.downloadView.setImageResource(R.drawable.download_selector);
							  }
							  holder.progBar.setVisibility(View.INVISIBLE);
						  }
						  else if(file.status ==AppEnums.ModelStatus.FullyDownloaded)
						  {
							  holder.downloadView.setVisibility(View.INVISIBLE);
							  holder.progBar.setVisibility(View.INVISIBLE);
							  separator.setVisibility(View.INVISIBLE);
							  // A downloaded file that is not an skp shows the alert icon; since
							  // isSkp is false, tapping it calls onupdateClicked.
							  if(!file.isSkp)
							  {
								  holder.downloadView.setVisibility(View.VISIBLE);
								  holder.downloadView.setImageResource(R.drawable.alert_selector);
							  }
						  }
					  }
					  else
					  {
						  // Folders get the folder icon and no info, download or progress views.
						  holder.modelInfo.setVisibility(View.INVISIBLE);
						  icon.setImageResource(R.drawable.folder_listview);
						  separator.setVisibility(View.INVISIBLE);
						  holder.downloadView.setVisibility(View.INVISIBLE);
						  holder.progBar.setVisibility(View.INVISIBLE);
					  }
				 }
		}
		return convertView;
		
	}

	/**
	 * Turns an item position into a child index of the list view, e.g. with first visible position
	 * 10, item 12 is child 2; returns null when the item is not on screen.
	 */
	private HomeScreenListHolder getHomeListCellAtIndex(int idx, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if(idx >= first && idx <= last) {
			return (HomeScreenListHolder)listView.getChildAt(idx - first).getTag();
		}
		return null;
	}
	
	/**
	 * Scans the items in order and uses the first whose id matches: the warehouse id for local
	 * entries, the file id for cloud entries; a null id or no match gives null.
	 */
	private HomeScreenListHolder getHomeListCellViewWithModelId(String modelId, ListView listView) {
		if(modelId != null) {
			for(int i = 0; i < models.size(); i++) {
				String modelid = currentViewType == AppEnums.CloudType.kLocal ? ((BaseEntity)models.get(i)).getWarehouseid() : (((CloudFile)models.get(i)).id);
				if(modelId.equals(modelid))
					return getHomeListCellAtIndex(i, listView);
			}
		}
		return null;
	}
	public void updateUIOnModelDownloadFailed(int pos, ListView listView) {
		setDownloadSelector(pos, listView);
	}

	/**
	 * Shows the close icon while an update runs; a fully downloaded model's bar is reset to 0 so
	 * the update starts from an empty bar.
	 */
	public void updateUIonModelUpdateStart(BaseEntity entity, ListView listView)
	{
		HomeScreenListHolder holder = getHomeListCellViewWithModelId(entity.getWarehouseid(), listView);
		if(holder == null) {
			return;
		}
		holder.downloadView.setVisibility(View.VISIBLE);
		holder.downloadView.setImageResource(R.drawable.model_close_selector);
		if(entity.getModel().getStatus() == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
			holder.progBar.setProgress(0);
		}

		holder.progBar.setVisibility(View.VISIBLE);

	}

	/**
	 * The title is always refreshed, but the download icon is hidden only when the new status is
	 * FullyDownloaded.
	 */
	public void updateHomeScreenGridOnModelUpdateSuccess(ListView listView, String modelId, String title, int status) {
		HomeScreenListHolder holder = getHomeListCellViewWithModelId(modelId, listView);
        if(holder!= null) {
            if(status == AppEnums.ModelStatus.FullyDownloaded.ordinal())
                holder.downloadView.setVisibility(View.INVISIBLE);
            holder.modelName.setText(title);
        }
	}
	/**
	 * Reads the entity fresh from the database; an entity without a model is treated as a
	 * collection and its badge is recomputed from sub-collection plus model counts.
	 */
	public void revertToUpdateStatus(String modelId, ListView listView) {
		HomeScreenListHolder holder = getHomeListCellViewWithModelId(modelId, listView);
        if(holder!= null) {
        	BaseEntity entity = mDaoWrapper.getBaseEntity(modelId);
        	Model model = entity.getModel();
        	if(model != null) {
	        	if(entity.getIsupdateavailable()) {
	        	    holder.downloadView.setVisibility(View.VISIBLE);
	        	    holder.downloadView.setImageResource(R.drawable.update_selector);
	        	}
	        	else {
	        		holder.modelName.setText(entity.getTitle());
	        	}
        	}
        	else {
        		Collection coll = entity.getCollection();
        		holder.modelName.setText(entity.getTitle());
        		int modelsCount = coll.getCollectionCount() + coll.getModelsCount();
        		holder.collectionBadgeView.setText(NumberFormat.getInstance().format(modelsCount));
        	}
        	
        }
	}
	/**
	 * progressCount is a fraction from 0 to 1, scaled to a bar value, e.g. 0.42 gives 42.
	 */
	public void updateProgress(int idx, ListView listView, float progressCount) {
		HomeScreenListHolder holder = getHomeListCellAtIndex(idx, listView);
		if(holder!= null)
			holder.progBar.setProgress((int)(progressCount*100));
	}

	/**
	 * Animates the bar to 100, then 150 ms later resets it to 0 and hides it; the download icon is
	 * hidden at once.
	 */
	public void updateUIOnDownloadFinish(int idx, ListView listView) {
		final HomeScreenListHolder homecellView = getHomeListCellAtIndex(idx, listView);
		if(homecellView != null) {
			Log.d(LOG_TAG, "Hiding views in home grid");
			new ProgressBarAnimation(homecellView.progBar, 1000).setProgress(100);
			homecellView.progBar.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					homecellView.progBar.setProgress(0);
					homecellView.progBar.setVisibility(View.INVISIBLE);
				}
			}, 150);
			
			homecellView.downloadView.setVisibility(View.INVISIBLE);

		}
	}
	/**
	 * Shows the bar and switches the icon to close, so a tap on it can cancel the download.
	 */
	public void updateUIOnDownloadStart(int idx, ListView listView) {
		HomeScreenListHolder homecellView = getHomeListCellAtIndex(idx, listView);
		if(homecellView != null) {
			homecellView.progBar.setVisibility(View.VISIBLE);
			homecellView.downloadView.setImageResource(R.drawable.model_close_selector);
		}
	}
	/**
	 * If model is null, the bar is shown but its progress is left unchanged.
	 */
	public void updateUIOnModelDownloadStartWithProgress(String modelId,
			ListView listView, Model model) {
		HomeScreenListHolder holder = getHomeListCellViewWithModelId(modelId, listView);
		if(holder != null) {
			holder.progBar.setVisibility(View.VISIBLE);
			holder.downloadView.setImageResource(R.drawable.model_close_selector);
			if(model != null) {
				float progressCount = (float)model.getDownloaded_bytes()/model.getFilesize();
				holder.progBar.setProgress((int)(progressCount*100));
			}
		}
	}
	public void updateUIOnModelDownloadCancel(int pos, ListView listView) {
		setDownloadSelector(pos, listView);
	}
	/**
	 * Shared by the failed and cancelled paths: it restores the download icon and hides the bar.
	 */
	private void setDownloadSelector(int pos, ListView listView) {
		HomeScreenListHolder listCell = getHomeListCellAtIndex(pos, listView);
		if(listCell != null) {
			listCell.downloadView.setImageResource(R.drawable.download_selector);
			listCell.progBar.setVisibility(View.INVISIBLE);
		}
	}
	public void updateUIOnCloudModelDownloadProgress(ListView listView, CloudFile file) {
		HomeScreenListHolder holder = getHomeListCellViewWithModelId(file.id, listView);
		if(holder != null)
		{
			// Same percentage as in getView, e.g. 300 of 1200 bytes gives 25.
			float progressCount = (float)file.downloadedBytes/file.size;
			holder.progBar.setVisibility(View.VISIBLE);
			holder.progBar.setProgress((int)(progressCount*100));
		} 
	}
	public void updateUIOnCloudModelDownloadFinished(String modelId, ListView listView) {
		final HomeScreenListHolder holder = getHomeListCellViewWithModelId(modelId, listView);	
		if(holder != null) {
			
			ProgressBarAnimation pb = new ProgressBarAnimation(holder.progBar, 1000);
			Log.d(LOG_TAG, "prog bar animating to 100");
			pb.setProgress(100);
			holder.progBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_TAG, "prog setting invisible");
					holder.progBar.setProgress(0);
					holder.progBar.setVisibility(View.INVISIBLE);
				}
			}, 150);
			
			holder.downloadView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * The bar restarts at 0, and the download icon is hidden even though its image is set to
	 * close.
	 */
	public void updateUIOnCloudModelDownloadStarted(String modelId,
			ListView listView) {
		HomeScreenListHolder holder = getHomeListCellViewWithModelId(modelId, listView);
		if(holder != null)
		{
			holder.progBar.setProgress(0);
			holder.progBar.setVisibility(View.VISIBLE);
			holder.downloadView.setVisibility(View.INVISIBLE);
			holder.downloadView.setImageResource(R.drawable.model_close_selector);
		}
	}
	public void updateUIOnCloudModelDownloadCancelled(String modelId, ListView listView) {
		HomeScreenListHolder holder = getHomeListCellViewWithModelId(modelId, listView);
		if(holder != null)
		{
			Log.d(LOG_TAG, "CloudFIle download cancelled callback");
			holder.progBar.setProgress(0);
			holder.progBar.setVisibility(View.INVISIBLE);
			holder.downloadView.setVisibility(View.VISIBLE);
			holder.downloadView.setImageResource(R.drawable.download_selector);
		}
	}
	/**
	 * Statuses are compared through enum ordinals because the model stores its status as an int.
	 * The update-available check runs after the status branches and so overrides their icon, and
	 * the invalid-skp check for downloaded models runs last; these rules match the ones the click
	 * handler uses to route a download-icon tap to onupdateClicked.
	 */
	private void setModelUI(HomeScreenListHolder holder,
			View convertView,
			BaseEntity entity)
	{
		if(convertView != null && entity != null) {
			View separator = convertView.findViewById(R.id.separator);
			separator.setVisibility(View.VISIBLE);
			View separatorSti = convertView.findViewById(R.id.cell_text_separator);
			separatorSti.setVisibility(View.GONE);
			TextView collModelsCount = (TextView)convertView.findViewById(R.id.tv_homecell_coll_models);
			collModelsCount.setVisibility(View.GONE);
			ImageView icon = (ImageView)convertView.findViewById(R.id.ph_iv_list_icon);
			icon.setImageResource(R.drawable.model);
			Model model = entity.getModel();
			int modelstatus = model.getStatus();
			if(modelstatus == AppEnums.ModelStatus.FullyDownloaded.ordinal()) 
			{
			  holder.progBar.setVisibility(View.GONE);
			  holder.downloadView.setVisibility(View.INVISIBLE);
			  separator.setVisibility(View.INVISIBLE);
			}
			else if(modelstatus == AppEnums.ModelStatus.InProgress.ordinal()) 
			{
				holder.progBar.setVisibility(View.VISIBLE);
				float progressCount = (float)model.getDownloaded_bytes()/model.getFilesize();
				holder.progBar.setProgress((int)(progressCount*100));
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.downloadView.setImageResource(R.drawable.model_close_selector);
			}
			else if(modelstatus == AppEnums.ModelStatus.NotDownloaded.ordinal()) 
			{
				  holder.progBar.setVisibility(View.GONE);
				  holder.downloadView.setVisibility(View.VISIBLE);
				  holder.downloadView.setImageResource(R.drawable.download_selector);
			}

			else if(modelstatus == AppEnums.ModelStatus.BundledModel.ordinal())
			{
				holder.progBar.setVisibility(View.GONE);
				holder.downloadView.setVisibility(View.INVISIBLE);
				separator.setVisibility(View.INVISIBLE);
			}

			if(model.getBaseEntity().getIsupdateavailable()) 
			{
			   holder.downloadView.setVisibility(View.VISIBLE);
			   holder.downloadView.setImageResource(R.drawable.update_selector);
			}
			if( modelstatus == AppEnums.ModelStatus.FullyDownloaded.ordinal() && !Utils.isAValidskp(entity))
			{
			   holder.downloadView.setVisibility(View.VISIBLE);
			   // Entries whose server type is kLocal show the update icon, and others show the
			   // alert icon.
			   if(model.getBaseEntity().getServertype() == AppEnums.CloudType.kLocal.ordinal())
			   {
			   holder.downloadView.setImageResource(R.drawable.update_selector);
			   }
			   else
			   {
				   holder.downloadView.setImageResource(R.drawable.alert_selector);
			   }
			}
			if(holder.collectionBadgeView != null)
			{
				holder.collectionBadgeView.setVisibility(View.GONE);
			}
		}
		else {
			Log.d(LOG_TAG, "Invalid params in setModelUI");
		}
	}
	
	/**
	 * Collections never show download progress; instead they show the collection icon, the count
	 * label and the badge with the locale-formatted total.
	 */
	private void setCollectionUI(HomeScreenListHolder holder,
			View convertView,
			int modelsCount)
	{
		if(holder!= null && convertView != null) {
			View separator = convertView.findViewById(R.id.separator);
			separator.setVisibility(View.INVISIBLE);
			TextView collModelsCount = (TextView)convertView.findViewById(R.id.tv_homecell_coll_models);
			collModelsCount.setVisibility(View.VISIBLE);
			collModelsCount.setTypeface(Constants.fontRegular);
			View separatorSti = convertView.findViewById(R.id.cell_text_separator);
			separatorSti.setVisibility(View.VISIBLE);
			ImageView icon = (ImageView)convertView.findViewById(R.id.ph_iv_list_icon);
			icon.setImageResource(R.drawable.collection);
			holder.progBar.setVisibility(View.INVISIBLE);
			holder.downloadView.setVisibility(View.INVISIBLE);
			if(holder.collectionBadgeView != null)
			{
				holder.collectionBadgeView.setVisibility(View.VISIBLE);
				TextView tv = (TextView)holder.collectionBadgeView.findViewById(R.id.ph_tv_list_collcount);
				tv.setText(NumberFormat.getInstance().format(modelsCount));
			}
		}
	}
	/**
	 * Routes row taps by the id of the tapped view, taking the row position from the holder saved
	 * in the view's tag.
	 */
	private class HomeCellClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HomeScreenListHolder holder  = (HomeScreenListHolder) v.getTag();
			int position = holder.position;
			int id = v.getId();
			if (id == R.id.ph_iv_list_modelDownload) {
				// For a local model the order matters: update available, or a downloaded file that
				// is not a valid skp, leads to update; otherwise in progress leads to cancel and
				// not downloaded leads to download. Collections and other statuses do nothing.
				if(currentViewType == AppEnums.CloudType.kLocal) {
					BaseEntity entity = (BaseEntity) getItem(position);
					if(entity.getCollection() == null)
					{
						int modelstatus = entity.getModel().getStatus();
						Log.d(LOG_TAG,"Model Status at download click "+ modelstatus+ " at pos " + position);
					if(entity.getIsupdateavailable() || (!Utils.isAValidskp(entity) && modelstatus==AppEnums.ModelStatus.FullyDownloaded.ordinal()))
						listener.onupdateClicked(position);  
					
					else
					{
						if(modelstatus == AppEnums.ModelStatus.InProgress.ordinal())
						{
							Log.d(LOG_TAG,"Model Status at Cancelling model download");
							listener.oncancelDownloadClicked(position);
						}
					else if(modelstatus == AppEnums.ModelStatus.NotDownloaded.ordinal()) 
						listener.onDownloadClicked(position); 
					}
					}
				} else {
					CloudFile file = (CloudFile)models.get(position);
					// For cloud rows a file being cancelled goes to cancel, an skp file to
					// download, and anything else to update.
					if(file.isCancel)  //means it is in state of cancelling
					{
						listener.oncancelDownloadClicked(position);
					}
					else if(file.isSkp)
						listener.onDownloadClicked(position); 
					else
					{
						listener.onupdateClicked(position);
					}
				}
			} else if (id == R.id.ph_tv_list_modelname) {
				listener.onDirectLaunchClicked(position,false);
			} else if (id == R.id.ph_iv_list_modelInfo) {
				listener.onModelInfoClicked(position);
			} else if (id == R.id.tv_homecell_search_author) {
				// Only rows showing an author reach the BaseEntity cast, and cloud rows have their
				// author text cleared in getView. Collections always start an author search;
				// models do so only if they are not bundled and have a warehouse id.
				if(!TextUtils.isEmpty(holder.authorName.getText().toString())) {

					BaseEntity entity = (BaseEntity)models.get(position);
					
					if(entity.getCollection() != null)
						listener.onAuthorSearchClicked(position);
					else if(entity.getCollection() == null &&
                            entity.getModel().getStatus() != AppEnums.ModelStatus.BundledModel.ordinal() &&
                            entity.getWarehouseid() != null)
							listener.onAuthorSearchClicked(position);
				}
			}
			
		}
	}

}
