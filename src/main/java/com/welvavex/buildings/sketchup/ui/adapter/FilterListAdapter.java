/*
 * Backs a filter list whose options depend on the account kind and tracks which filter is active.
 * setFilterOptions picks the option labels for a cloud type; setSelectedOption turns a tapped
 * position into a filter enum, toggling back to the show-all value when the active option is
 * tapped again; getView then marks the row whose position matches the stored filter.
 * getCurrentFilterType returns the result, a WareHouseFilterType or a CloudFilterType depending on
 * the cloud type.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;

import java.util.Arrays;
import java.util.List;

public class FilterListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final Resources res;
	private List<String> filterOptions_list;
	
	/**
	 * Held as Object because it stores constants from either WareHouseFilterType or
	 * CloudFilterType, or null before any selection.
	 */
	private Object currentFilterType;
	private final Context context;
	private AppEnums.CloudType currentCloudType;
	
	/**
	 * Both enum families use positions 0 and 1, so isSelected tells them apart by which enum is
	 * stored, not by position.
	 */
	private static final int WH_FILTER_TYPE_MODEL = 0;
	private static final int WH_FILTER_TYPE_COLL = 1;
	
	private static final int CLOUD_FILTER_TYPE_FILE = 0;
	private static final int CLOUD_FILTER_TYPE_FOLDER = 1;
	
	public FilterListAdapter(final Context mContext)
	{
		this.context = mContext;
		res = context.getResources();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setFilterOptions(final AppEnums.CloudType cloudType)
	{
		currentCloudType = cloudType;
		// Local and warehouse search both use the local_filter labels; every other cloud type uses
		// cloud_filter.
		if(currentCloudType == AppEnums.CloudType.kLocal)
		{
			filterOptions_list = Arrays.asList(res.getStringArray(R.array.local_filter));
		}
		else if(currentCloudType == AppEnums.CloudType.kSearchWareHouse)
		{
			filterOptions_list = Arrays.asList(res.getStringArray(R.array.local_filter));
		}
		else
		{
			filterOptions_list = Arrays.asList(res.getStringArray(R.array.cloud_filter));
		}
		
	}
	
	/**
	 * Stores any enum constant as given, with no check that it belongs to the current cloud type's
	 * filter family.
	 */
	public <T extends Enum> void setSelectedOption(final T type)
	{
		
		currentFilterType = type;
	}
	
	/**
	 * Set the current option indicator to the provided selected option.
	 * Selecting the already selected option switches back to showing all entries.
	 * @param pos position of the selected option
	 */
	public void setSelectedOption(final int pos)
	{
		// Example: with Model active, tapping 0 gives Any and tapping 1 gives Collection; a
		// position other than 0 or 1 always gives the show-all value.
		if(currentCloudType == AppEnums.CloudType.kSearchWareHouse || currentCloudType == AppEnums.CloudType.kLocal) 
		{
			if(pos == 0 && !AppEnums.WareHouseFilterType.WarehouseEntityTypeModel.equals(currentFilterType))
			{
				currentFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeModel;
			}
			else if(pos == 1 && !AppEnums.WareHouseFilterType.WarehouseEntityTypeCollection.equals(currentFilterType))
			{
				currentFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeCollection;
			}
			else{
				currentFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeAny;
			}
		}
		else
		{
			if(pos == 0 && !AppEnums.CloudFilterType.CloudFile.equals(currentFilterType))
			{
				currentFilterType = AppEnums.CloudFilterType.CloudFile;
			}
			else if(pos == 1 && !AppEnums.CloudFilterType.CloudFolder.equals(currentFilterType))
			{
				currentFilterType = AppEnums.CloudFilterType.CloudFolder;
			}
			else
			{
				currentFilterType = AppEnums.CloudFilterType.CloudBoth;
			}
		}
		
	}
	
	public Object getCurrentFilterType()
	{
		return currentFilterType;
	}
	
	private boolean isSelected(final int pos)
	{
		// The Any and Both values match no position, so no row is marked while everything is
		// shown.
		if(pos == WH_FILTER_TYPE_MODEL && AppEnums.WareHouseFilterType.WarehouseEntityTypeModel.equals(currentFilterType))
		{
			return true;
		}
		if(pos == WH_FILTER_TYPE_COLL && AppEnums.WareHouseFilterType.WarehouseEntityTypeCollection.equals(currentFilterType))
		{
			return true;
		}
		if(pos == CLOUD_FILTER_TYPE_FILE && AppEnums.CloudFilterType.CloudFile.equals(currentFilterType))
		{
			return true;
		}
		return pos == CLOUD_FILTER_TYPE_FOLDER && AppEnums.CloudFilterType.CloudFolder.equals(currentFilterType);
	}

	@Override
	public int getCount() {
		// Reports no rows until setFilterOptions has supplied a list.
		if(filterOptions_list != null)
		{
			return filterOptions_list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		// Needs setFilterOptions to have run first; the list is null before that.
		return filterOptions_list.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		FilterHolder holder;
		// Fresh rows get their two child views wrapped in a holder kept in the tag; recycled rows
		// reuse it.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.sort_cell, parent, false);
			final TextView filterOption = (TextView)convertView.findViewById(R.id.tv_sceneName);
			final ImageView selectionPoint = (ImageView)convertView.findViewById(R.id.iv_sceneSelected);
			holder = new FilterHolder(filterOption, selectionPoint);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FilterHolder)convertView.getTag();
		}
		
		final String filterText = (String)getItem(pos);
		
		holder.filterOption_tv.setTypeface(Constants.fontRegular);
		
		// Set the Option text to the current View
		holder.filterOption_tv.setText(filterText);
		
		//if the current view is showing the current filter option, show the selection indicator
		if(isSelected(pos))
		{
			holder.selection_iv.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.selection_iv.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	private class FilterHolder
	{
		private final TextView filterOption_tv;
		private final ImageView selection_iv;
		FilterHolder(final TextView filter_tv, final ImageView selection_iv)
		{
			this.filterOption_tv = filter_tv;
			this.selection_iv = selection_iv;
		}
	}

}
