/*
 * Lists the sort choices for either the warehouse search or the local home list and marks the
 * chosen one with an image. setSortOptions picks the string array by cloud type and must run
 * first: getCount is 0 until then, and both setSelectedOption(int) and isSelected branch on the
 * stored cloud type. The choice is kept as a value of AppEnums.SearchSortType or
 * AppEnums.LocalSortType, which callers read back through getCurrentSortType. getView checks that
 * value against each row index to decide whether to show the mark.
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

public class SortListAdapter extends BaseAdapter{
	
	
	/**
	 * Holds a SearchSortType, a LocalSortType or null; it is typed as Object so that both enums
	 * fit.
	 */
	private Object currentSortType;

	private AppEnums.CloudType currentCloudType;

	private Resources res;
	private LayoutInflater inflater;

	private List<String> sortOptions_list;

	/**
	 * Row indexes in the warehouse sort array, 0 to 6; the row index is used as the option number,
	 * so these must follow that array's order.
	 */
	private static final int DATE_NEW_TO_OLD = 6;

	private static final int DATE_OLD_TO_NEW = 5;
	
	private static final int TITLE_Z_TO_A = 4;
	
	private static final int TITLE_A_TO_Z = 3;
	
	private static final int MOST_LIKED = 2;
	
	/**
	 * Row indexes in the home sort array, 0 to 3, reusing values of the warehouse constants, e.g.
	 * 3 is both TITLE_A_TO_Z and RECENT_OLD_TO_NEW; only currentCloudType tells them apart.
	 */
	private static final int RECENT_OLD_TO_NEW = 3;
	
	private static final int RECENT_NEW_TO_OLD = 2;

	private static final int HOME_TITLE_Z_TO_A = 1;

	private static final int HOME_TITLE_A_TO_Z = 0;

	private static final int POPULARITY = 1;

	private static final int RELEVANCE = 0;

	public SortListAdapter(Context context)
	{
		res = context.getResources();
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public void setSortOptions(AppEnums.CloudType type)
	{
		currentCloudType = type;
		
		// Any cloud type other than kSearchWareHouse, including null, gets the home options.
		if(currentCloudType == AppEnums.CloudType.kSearchWareHouse)
		{
			sortOptions_list = Arrays.asList(res.getStringArray(R.array.warehouse_sort));
		}
		else
		{
			sortOptions_list = Arrays.asList(res.getStringArray(R.array.home_sort));
		}
	}
	
	/**
	 * Stores any enum as given, without checking it against the current cloud type.
	 */
	public <T extends Enum> void setSelectedOption(T type)
	{
		currentSortType =  type;		
	}
	
	
	/**
	 * Maps a tapped row index to a sort enum for the current cloud type; an index with no match
	 * leaves the previous choice unchanged. With no cloud type set, the home mapping is used.
	 */
	public void setSelectedOption(int option)
	{

		if(currentCloudType == AppEnums.CloudType.kSearchWareHouse)
		{
			if (option == RELEVANCE)
				currentSortType = AppEnums.SearchSortType.SortByDefault;
			else if (option == POPULARITY)
				currentSortType = AppEnums.SearchSortType.SortByPopularity;
			else if (option == MOST_LIKED)
				currentSortType = AppEnums.SearchSortType.SortByMostLiked;
			else if (option == TITLE_A_TO_Z)
				currentSortType = AppEnums.SearchSortType.SortByTitleAscending;
			else if (option == TITLE_Z_TO_A)
				currentSortType = AppEnums.SearchSortType.SortByTitleDescending;
			else if (option == DATE_OLD_TO_NEW)
				currentSortType = AppEnums.SearchSortType.SortByRecentAscending;
			else if (option == DATE_NEW_TO_OLD)
				currentSortType = AppEnums.SearchSortType.SortByRecentDescending;
		}
		else
		{
			if (option == HOME_TITLE_A_TO_Z)
				currentSortType = AppEnums.LocalSortType.SortByLocalTitleAscending;
			else if (option == HOME_TITLE_Z_TO_A)
				currentSortType = AppEnums.LocalSortType.SortByLocalTitleDescending;
			else if (option == RECENT_NEW_TO_OLD)
				currentSortType = AppEnums.LocalSortType.SortByLocalRecentNewToOld;
			else if (option == RECENT_OLD_TO_NEW)
				currentSortType = AppEnums.LocalSortType.SortByLocalRecentOldToNew;
		}
	}
	
	public Object getCurrentSortType()
	{
		return currentSortType;
	}
		
	/**
	 * True only when the row index and the stored enum name the same choice; equals is false when
	 * the stored value is of the other enum type or null, so no row is marked then.
	 */
	private boolean isSelected(int option)
	{
		if(currentCloudType == AppEnums.CloudType.kSearchWareHouse)
		{
			if(option == RELEVANCE && AppEnums.SearchSortType.SortByDefault.equals(currentSortType))
				return true;
			else if(option == POPULARITY && AppEnums.SearchSortType.SortByPopularity.equals(currentSortType))
				return true;
			else if(option == MOST_LIKED && AppEnums.SearchSortType.SortByMostLiked.equals(currentSortType))
				return true;
			else if(option == TITLE_A_TO_Z && AppEnums.SearchSortType.SortByTitleAscending.equals(currentSortType))
				return true;
			else if(option == TITLE_Z_TO_A && AppEnums.SearchSortType.SortByTitleDescending.equals(currentSortType))
				return true;
			else if(option == DATE_OLD_TO_NEW && AppEnums.SearchSortType.SortByRecentAscending.equals(currentSortType))
				return true;
			else if(option == DATE_NEW_TO_OLD && AppEnums.SearchSortType.SortByRecentDescending.equals(currentSortType))
				return true;
						
		}
		else
		{
			if(option == HOME_TITLE_A_TO_Z && AppEnums.LocalSortType.SortByLocalTitleAscending.equals(currentSortType))
				return true;
			else if(option == HOME_TITLE_Z_TO_A && AppEnums.LocalSortType.SortByLocalTitleDescending.equals(currentSortType))
				return true;
			else if(option == RECENT_NEW_TO_OLD && AppEnums.LocalSortType.SortByLocalRecentNewToOld.equals(currentSortType))
				return true;
			else if(option == RECENT_OLD_TO_NEW && AppEnums.LocalSortType.SortByLocalRecentOldToNew.equals(currentSortType))
				return true;		
		}
		return false;
	}
	
	@Override
	public int getCount() {
		if(sortOptions_list != null)
			return sortOptions_list.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Needs setSortOptions to have run, since the list stays null until then.
		return sortOptions_list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SortHolder holder = null;
		
		// Recycled rows reuse the views cached in SortHolder, so findViewById runs only when a row
		// is first inflated.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.sort_cell, parent, false);
			// TextView sort option
			TextView sortOption_tv = (TextView) convertView.findViewById(R.id.tv_sceneName);
			// Image marking the selected item
			ImageView selection_iv = (ImageView) convertView.findViewById(R.id.iv_sceneSelected);
		
			holder = new SortHolder(sortOption_tv, selection_iv);
			convertView.setTag(holder);
			
		}else{
			holder = (SortHolder) convertView.getTag();
		}
		
		// Sort option
		String title = (String) getItem(position);
		holder.sortOption_tv.setTypeface(Constants.fontRegular);
		holder.sortOption_tv.setText(title);
		if(isSelected(position))
		{
			holder.selection_iv.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the mark's space on unselected rows, so every row keeps the same
			// layout.
			holder.selection_iv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the two views of a row so that getView can bind them again without looking them up.
	 */
	private class SortHolder
	{
		private TextView sortOption_tv;
		private ImageView selection_iv;

		SortHolder( TextView sortOption_tv,  ImageView selection_iv)
		{
			this.sortOption_tv = sortOption_tv;
			this.selection_iv = selection_iv;
		}
	}

}
