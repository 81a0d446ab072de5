/*
 * A panel listing the current selection: a title row, then one row per info record, with layer
 * rows showing a colour swatch or a "Multiple" value. Create inflates the layout and injects the
 * controller. On attach, the view builds the adapter, registers as the model's selection-set
 * listener and fills the list. On detach, it unregisters. Later changes arrive through
 * onSelectionChanged, update forces a refresh, and the list height is capped at five rows.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.jni.Layer;
import com.welvavex.buildings.sketchup.jni.Model;
import com.welvavex.buildings.sketchup.jni.SelectionSet;
import com.welvavex.buildings.sketchup.ui.ModelController;

import java.util.ArrayList;

/**
 * The view to show entity infos in model viewer.
 */
final class EntityInfoView extends LinearLayout implements Model.SelectionSetListener {
    /**
     * Once the rows exceed this count, the list gets a fixed height and scrolls.
     */
    private static final int MAX_NUMBER_ROWS_SHOWN = 5;
    private Resources res;
    private LayoutInflater inflater;
    private ModelController modelController;
    private ListView listView;
    private ListAdapter listAdapter;

    /**
     * The controller is set after inflation and before attach, so onAttachedToWindow can register.
     * A view inflated some other way has no controller and keeps an empty list.
     */
    public static EntityInfoView Create(Context context, ModelController modelController) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, and its root element must be this class for the
        // cast to work.
        EntityInfoView view = (EntityInfoView) inflater.inflate(R.layout.entity_info_view, null, false);
        view.modelController = modelController;
        return view;
    }

    /**
     * The inflater uses this constructor; the list view and adapter only exist after
     * onAttachedToWindow.
     */
    public EntityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listView = findViewById(R.id.info_list_view);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        if(modelController != null) {
            Model model = modelController.getModelView().getLoadedModel();
            model.registerSSListener(this);
            listAdapter.update(model.getSelectionSet());
        }
    }

    /**
     * Needs the view attached and created through Create, since it uses the adapter and controller
     * set up there. It marks the selection set with setNeedsUpdate, then rebuilds the rows from
     * it.
     */
    public void update()
    {
        SelectionSet ss = modelController.getModelView().getLoadedModel().getSelectionSet();
        ss.setNeedsUpdate();
        listAdapter.update(ss);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the listener registration made in onAttachedToWindow.
        if(modelController != null) {
            Model model = modelController.getModelView().getLoadedModel();
            model.unregisterSSListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than five rows, this panel takes touches itself instead of passing them to
        // the list. With five or more rows, the list receives them and can scroll.
        return listAdapter.dataSet.size() < MAX_NUMBER_ROWS_SHOWN;
    }

    @Override
    public void onSelectionChanged(SelectionSet selectionSet) {
        this.listAdapter.update(selectionSet);
    }

    /**
     * Adapter class for list view.
     * When calling update to change data set, notifyDataSetChanged is called automatically.
     */
    private class ListAdapter extends BaseAdapter
    {

        /**
         * A null infoType marks the title row. layerColor stays 0 unless the selection has exactly
         * one layer.
         */
        private class DataItem
        {
            SelectionSet.InfoType infoType;
            String infoValue;
            int layerColor;
            DataItem(SelectionSet.InfoType infoType, String value)
            {
                this.infoType = infoType;
                this.infoValue = value;
            }
        }
        private class ViewHolder
        {
            private TextView typeView;
            private LayerColorView layerColorView;
            private TextView valueView;
        }

        private ArrayList<DataItem> dataSet = new ArrayList<>();
        @Override
        public int getCount() {
            return dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, and the holder caches the three child views on the row's tag. Each
         * branch below therefore sets visibility and gravity explicitly to clear what the previous
         * row left behind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.entity_info_row_view, parent, false);
                holder = new ViewHolder();
                holder.typeView = convertView.findViewById(R.id.info_type_view);
                holder.layerColorView = convertView.findViewById(R.id.info_layer_color_view);
                holder.valueView = convertView.findViewById(R.id.info_value_view);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();
            DataItem item = (DataItem)getItem(position);
            // The title row hides the type label and centres its value; record rows show the type
            // name and align the value left.
            if(item.infoType == null) {
                holder.typeView.setVisibility(GONE);
                holder.valueView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
            else {
                holder.typeView.setVisibility(VISIBLE);
                holder.typeView.setText(res.getString(item.infoType.getTypeNameId()));
                holder.valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            // A colour of 0 counts as no colour, so the swatch only appears on layer rows with a
            // non-zero colour.
            if(item.infoType == SelectionSet.InfoType.Layer && item.layerColor != 0) {
                holder.layerColorView.setVisibility(VISIBLE);
                holder.layerColorView.layerColor = item.layerColor;
                holder.layerColorView.invalidate();
            }
            else
                holder.layerColorView.setVisibility(GONE);
            holder.valueView.setText(item.infoValue);
            return convertView;
        }
        public void update(SelectionSet selectionSet)
        {
            // Rebuilt from scratch each time: the title first, then the records in the selection
            // set's order.
            dataSet.clear();
            dataSet.add(new DataItem(null, selectionSet.getTitle()));
            for(SelectionSet.InfoRecord infoRecord : selectionSet.getInfoRecords())
            {
                DataItem item = new DataItem(infoRecord.type, infoRecord.value);
                if(infoRecord.type == SelectionSet.InfoType.Layer){
                    // With one layer, the record keeps its text and gains that layer's colour.
                    // With several layers, the text is replaced by the localised "Multiple"
                    // string. With none, the record is shown unchanged.
                    int number = selectionSet.getNumberOfLayers();
                    if(number == 1) {
                        Layer layer = selectionSet.getNthLayer(0);
                        if (layer != null)
                            item.layerColor = layer.getARGBColor();
                    }
                    else
                    if(number > 1){
                        item.infoValue = res.getString(R.string.Multiple);
                    }
                }
                dataSet.add(item);
            }
            // For example, seven rows including the title fix the height at five row heights and
            // the rest scroll. Five rows or fewer let the list wrap its content.
            if (dataSet.size() > MAX_NUMBER_ROWS_SHOWN)
                listView.getLayoutParams().height =
                        (int)res.getDimension(R.dimen.model_viewer_info_panel_row_height) * MAX_NUMBER_ROWS_SHOWN;
            else
                listView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            //need to call this so the layout can be updated.
            notifyDataSetChanged();
        }
    }

    /**
     * A circular layer swatch: a white disc with the layer colour drawn inside it, leaving a white
     * ring one stroke wide.
     */
    public static class LayerColorView extends AppCompatImageView
    {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int layerColor;
        private float strokeWidth;

        public LayerColorView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

            paint.setStyle(Paint.Style.FILL);

            // One density-independent pixel converted to pixels.
            strokeWidth = 1 * context.getResources().getDisplayMetrics().density;
        }
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            float cx = getWidth() / 2f;
            // Both circles take their radius from the width and are shifted down from the centre
            // by one stroke width.
            float cy = (getHeight() / 2f) + strokeWidth;
            float radius = (float)getWidth() / 2f;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(layerColor);
            // The inner disc is smaller by strokeWidth: a 20 px width at density 2 gives an outer
            // radius of 10 and an inner radius of 8.
            canvas.drawCircle(cx, cy, radius - strokeWidth, paint);
        }
    }
}
