/*
 * Fills a list with recent search entries, each shown in a reused account-row layout. Each row
 * gets its query text in the recent-search colour, font and size, has the selection mark hidden,
 * and gets an icon chosen by filter type. Callers push a new list through modifyRecentSearchList,
 * which replaces the adapter's own entries and asks the view to redraw. getView then reads those
 * entries by position.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The adapter keeps its own list object, so callers' lists are copied into it entry by entry
	 * and are never held directly.
	 */
	private List<ModelSearch.SearchHistoryItem> recentSearchList = new ArrayList<ModelSearch.SearchHistoryItem>();
	private LayoutInflater inflater;

	public Object getItem(int position) {
		return recentSearchList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell entries apart.
		return 0;
	}

	/**
	 * to get the number of recent searches
	 */
	public int getCount() {
		return recentSearchList.size();
	}

	public RecentSearchListAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public void modifyRecentSearchList(List<ModelSearch.SearchHistoryItem> _recentSearchList) {
		// A null list keeps the current entries but still triggers a redraw.
		if (_recentSearchList != null) {
			recentSearchList.clear();
			recentSearchList.addAll(_recentSearchList);
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated; a recycled row is fully restyled below because every
		// property is set on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.account_child_cell, parent,
					false);

		}

		final Resources resources = context.getResources();
		TextView searchTextView = (TextView) convertView
				.findViewById(R.id.tv_accountName);
		searchTextView.setTextColor(resources
				.getColor(R.color.recentSearch_Color));
		searchTextView.setText(recentSearchList.get(position).getQueryText());
		searchTextView.setTypeface(Constants.fontRegular);
		searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				resources.getDimension(R.dimen.recentSearch_Fontsize));

		// The layout is shared with account rows, whose selected marker has no meaning for a
		// search entry.
		convertView.findViewById(R.id.iv_accountSelected).setVisibility(
				View.GONE);
		ImageView typeImage = (ImageView) convertView
				.findViewById(R.id.iv_accountType);
		// Only the model filter type gets the model icon; every other value falls through to the
		// collection icon.
		if (recentSearchList.get(position).getFilterType() == AppEnums.WareHouseFilterType.WarehouseEntityTypeModel) {
			@SuppressWarnings("deprecation")
			Drawable modelDrawable = resources
					.getDrawable(R.drawable.model);
			typeImage.setImageDrawable(modelDrawable);
		} else {
			@SuppressWarnings("deprecation")
			Drawable collDrawable = resources
					.getDrawable(R.drawable.collection);
			typeImage.setImageDrawable(collDrawable);
		}

		return convertView;
	}
}
