/*
 * Lists the account options from a string-array resource, showing each label in a recycled row
 * with an icon chosen by matching the label against the localized names of four account kinds.
 * Rows reuse their child views through a holder kept in the row's tag, and the selection mark is
 * hidden on every row.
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
import com.welvavex.buildings.sketchup.common.Constants;

public class CloudListAdapter extends BaseAdapter {

	private final LayoutInflater layoutInflater;
	private String[] clouds = null;
	private final Resources res;
	

	public CloudListAdapter(Context context) {
		
		this.res = context.getResources();
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded once at construction; a change in the resource needs a new adapter.
		clouds = res.getStringArray(R.array.accounts_options);
		
	}

	@Override
	public int getCount() {
		return clouds.length;
	}

	@Override
	public Object getItem(int pos) {
		return clouds[pos];
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		CloudListViewHolder holder;
		// Child views are inflated and looked up only for a fresh row; recycled rows get their
		// holder back from the tag.
		if(convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.account_child_cell, parent, false);
			
			holder = new CloudListViewHolder();
			holder.selectedOption = (TextView)convertView.findViewById(R.id.tv_accountName);
			holder.isSelected = (ImageView)convertView.findViewById(R.id.iv_accountSelected);
			holder.accountImage = (ImageView)convertView.findViewById(R.id.iv_accountType);
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (CloudListViewHolder)convertView.getTag();
		}
		final String cloud = (String)getItem(pos);
		holder.selectedOption.setText(cloud);
		holder.selectedOption.setTypeface(Constants.fontRegular);
		holder.isSelected.setVisibility(View.INVISIBLE);
		
		// Labels are compared with the current locale's strings; a label matching none of the four
		// keeps the icon the row already had.
		if(cloud.equals(res.getString(R.string.Warehouse)))
		{			
			holder.accountImage.setImageDrawable(res.getDrawable(R.drawable.warehouse_selector, null));
		}
		else if(cloud.equals(res.getString(R.string.Dropbox)))
		{
			holder.accountImage.setImageDrawable(res.getDrawable(R.drawable.dropbox_selector, null));
		}
		else if(cloud.equals(res.getString(R.string.Welvavex_Connect)))
		{
			holder.accountImage.setImageDrawable(res.getDrawable(R.drawable.connect_selector, null));
		}
		else if(cloud.equals(res.getString(R.string.Files_On_Device)))
		{
			holder.accountImage.setImageDrawable(res.getDrawable(R.drawable.fta_cloudlist_selector, null));
			
		}
		return convertView;
	}
	
	private static class CloudListViewHolder {
		private ImageView isSelected;
		private ImageView accountImage;
		private TextView selectedOption;
	}

}
