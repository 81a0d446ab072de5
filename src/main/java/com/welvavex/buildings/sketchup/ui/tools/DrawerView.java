/*
 * A vertical list of icon-and-label items that is driven by a finger position rather than by taps.
 * selectItem maps a y coordinate to a row, moves the highlight there and returns the row's index.
 * The highlighted row enlarges its icon and fades its label in, while the other rows keep a normal
 * icon and fade their label out. getItemPositions reports each row's vertical centre so a caller
 * can line things up with the rows.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;

import java.util.ArrayList;

/**
 * The drawer view in tool bar
 */
public class DrawerView extends LinearLayout
{
    /**
     * A highlighted icon is this factor larger than the row height.
     */
    private static float ICON_SCALE = 1.2f;
    private ArrayList<DrawerItemView> items = new ArrayList<>();
    private DrawerItemView highlightItem;
    /**
     * This layout object and the next are shared by every item's icon, which swaps between them
     * when highlighted.
     */
    private LayoutParams normalIconLayoutParams;
    private LayoutParams largeIconLayoutParams;

    private Resources res;
    public DrawerView(Context context) {
        super(context);
        res = context.getResources();
        setOrientation(VERTICAL);
        int iconHeight = res.getDimensionPixelOffset(R.dimen.toolbar_drawer_item_height);
        normalIconLayoutParams = new LayoutParams(iconHeight, iconHeight);
        iconHeight = (int)(ICON_SCALE * iconHeight);
        largeIconLayoutParams = new LayoutParams(iconHeight, iconHeight);
        // With a 100 px row, the large icon is 120 px, with a left margin of 25 px and a top
        // margin of -10 px, so it grows equally above and below the row.
        largeIconLayoutParams.setMargins(normalIconLayoutParams.height / 4,
                - (iconHeight - normalIconLayoutParams.height) / 2, 0, 0);
    }
    public void addItem(int iconId, int textId)
    {
        DrawerItemView item = new DrawerItemView(getContext(), iconId, textId);
        // Each row has the fixed item height, and its width wraps the icon and label.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                res.getDimensionPixelOffset(R.dimen.toolbar_drawer_item_height));
        addView(item, lp);
        items.add(item);
    }

    /**
     * y is in this view's coordinates and is compared with each child's top and bottom.
     */
    public int selectItem(float y)
    {
        DrawerItemView item = null;
        for(DrawerItemView v : items)
            if(y >= v.getY() && y <= v.getY() + v.getHeight())
            {
                item = v;
                break;
            }
        // A y outside every row is clamped: at or above the first row's top selects the first row,
        // and anything else selects the last. The result is -1 only when there are no items.
        if(item == null && items.size() > 0)
        {
            if(y <= items.get(0).getY())
                item = items.get(0);
            else
                item = items.get(items.size() - 1);
        }
        // The highlight only changes when the row differs, so repeated calls on the same row do
        // not restart the animation.
        if(item != highlightItem)
        {
            if(highlightItem != null)
                highlightItem.setHighlight(false);
            highlightItem = item;
            if(highlightItem != null)
                highlightItem.setHighlight(true);
        }

        return highlightItem != null ? items.indexOf(highlightItem) : -1;
    }

    public float[] getItemPositions()
    {
        float[] itemPositions = new float[items.size()];
        int i = 0;
        for(DrawerItemView v: items) {
            // Top plus half the height; getHeight()/2 is integer division, so a top of 40 and a
            // height of 51 give 65.
            itemPositions[i] = (float)v.getY() + v.getHeight() / 2;
            i++;
        }
        return itemPositions;
    }
    /**
     * An internal view class to represent a drawer item which consists of an icon and a text.
     * The icon will change its size when it's highlighted.
     */
    private class DrawerItemView extends LinearLayout {
        private TextView titleView;
        private ImageView iconView;
        public DrawerItemView(Context context, int iconId, int titleId) {
            super(context);
            setOrientation(HORIZONTAL);
            iconView = new ImageView(context);
            iconView.setImageResource(iconId);
            addView(iconView, normalIconLayoutParams);
            this.titleView = new TextView(context);
            titleView.setText(titleId);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // The label starts invisible and only shows while its row is highlighted.
            titleView.setAlpha(0);
            addView(this.titleView, new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void setHighlight(boolean highlight)
        {
            // Sets the label to 0.8 or 0.1 at once, then animates it to 1 or 0.
            // beginDelayedTransition animates the icon's switch between the normal and enlarged
            // layout params.
            titleView.setAlpha(highlight ? 0.8f : 0.1f);

            TransitionManager.beginDelayedTransition(this, null);
            if(highlight) {
                iconView.setLayoutParams(largeIconLayoutParams);
                titleView.animate().alpha(1);
            }
            else {
                iconView.setLayoutParams(normalIconLayoutParams);
                titleView.animate().alpha(0);
            }
        }
    }
}
