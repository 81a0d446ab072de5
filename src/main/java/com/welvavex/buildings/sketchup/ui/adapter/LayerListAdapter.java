/*
 * Lists a model's layers with a check mark on each visible layer and switches a layer's visibility
 * when it is tapped. The layer list is taken from the model once, in the constructor.
 * handleOnItemClick will not hide the current layer until model.findVisibleLayer returns a layer
 * that can be made current; if it returns null, the tap has no effect. After each change the
 * adapter calls notifyDataSetChanged, so getView redraws the check marks.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.jni.Layer;
import com.welvavex.buildings.sketchup.jni.Model;

import java.util.ArrayList;

public class LayerListAdapter extends BaseAdapter {
	private LayoutInflater inflater =  null;

	private Model model = null;
	
	private Resources res = null;
	/**
	 * Fetched once from the model, so layers added later do not appear in this list.
	 */
	private ArrayList<Layer> layers;

	public LayerListAdapter(Context context, Model modelVal) {
		res = context.getResources();
		inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		model = modelVal;
		layers = model.getLayers();
	}
	
	public void handleOnItemClick(int position) {
		//update layer visibility, is_visible flag
		if(position < 0 || position >= layers.size())
			return;
		
		Layer layer = (Layer)layers.get(position);
		boolean isVis = layer.getVisibility();
		
		// Hiding the current layer first moves the current layer to the one findVisibleLayer
		// returns.
		if ( isVis && model.isCurrentLayer(layer) )
		{
				Layer tempLayer = model.findVisibleLayer(); 
				
				//there is atleast one visible layer so set the current layer
				if ( tempLayer != null )
				{
					model.setCurrentLayer(tempLayer);
				
					//now set the visibility of clicked layer to false
					layer.setVisibility(false);
					
					notifyDataSetChanged();
				}
		}
		else
		{
			layer.setVisibility(!isVis);
			
			notifyDataSetChanged();
		}
	}

	
	@Override
	public int getCount() {
		return layers.size();
	}

	@Override
	public Object getItem(int position) {
		return layers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		// reuse views
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.layer_list_row,parent,false);
		}

		Layer layer = layers.get(position);
		
		TextView name = (TextView) rowView.findViewById(R.id.layer_name);
		name.setText(layer.getDisplayName());
		
		name.setTypeface(Constants.fontRegular);
		name.setTextColor(res.getColor(R.color.PanelText));
		boolean isVis = layer.getVisibility();
		
		View iv = rowView.findViewById(R.id.iv_selected);
		// The check mark is shown only for visible layers.
		int visibility = isVis ? View.VISIBLE : View.GONE;
		iv.setVisibility(visibility);

		iv = rowView.findViewById(R.id.list_separator);
		// The first row has no separator above it.
		visibility = (position == 0) ? View.GONE : View.VISIBLE;
		iv.setVisibility(visibility);
		
		return rowView;
	}

}
