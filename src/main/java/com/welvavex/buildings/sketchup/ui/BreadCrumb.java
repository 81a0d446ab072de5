/*
 * Keeps a breadcrumb trail in step with a list of BreadCrumbContent entries. The trail is a home
 * icon that reflects the current cloud type, followed by one inflated text node per entry, chained
 * left to right and scrolled so the newest is in view. The list and the container's children run
 * in parallel, with child i showing entry i. Callers set the view type and register a callback
 * first, then supply content whole through initializeBreadCrumbContent or one entry at a time
 * through addBreadCrumbView. Tapping a crumb trims everything after it and reports
 * onBreadCrumbTextClicked, while tapping the home icon empties the trail and reports
 * onHomePressed.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.ui.helpers.BreadCrumbContent;

import java.util.ArrayList;
import java.util.List;

/**
 * This controller class manages the BreadCrumb View,
 * which includes the breadcrumb icon and the folder hierarchy texts
 *
 */
public class BreadCrumb extends Object {

    private static final String LOG_TAG = "MMV_BreadCrumb";

    private ViewGroup breadCrumbParent;
    /**
     * Holds the crumb nodes; its children stay index-aligned with breadCrumbContent, which
     * handleBreadCrumbClick relies on when it removes views by list index.
     */
    private ViewGroup breadCrumb = null;
    private ImageView viewTypeImage = null;
    /**
     * Stays null until initializeBreadCrumbContent runs, so that call must come before
     * addBreadCrumbView, a crumb click or a home tap with crumbs present.
     */
    private List<BreadCrumbContent> breadCrumbContent = null;
    private AppEnums.CloudType viewType = null;
    /**
     * Last id handed to a crumb node, equal to the number of nodes shown; it is reset to 0, or to
     * the trimmed list size, whenever nodes are removed so that ids restart in sequence.
     */
    private int viewId = 0;
    private LayoutInflater inflater = null;
    private BreadCrumbCallbacks callback = null;
    private HorizontalScrollView scrollView = null;

    public BreadCrumb(Context context, ViewGroup viewGroup)
    {
        breadCrumbParent = viewGroup;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        viewTypeImage = (ImageView) viewGroup.findViewById(R.id.iv_home);
        breadCrumb = (ViewGroup) viewGroup.findViewById(R.id.rl_breadcrumbs);
        scrollView =(HorizontalScrollView) viewGroup.findViewById(R.id.scroll_breadcrumb);

        viewTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            //Add some toast message when breadcrumb list contains only the home icon header?
            public void onClick(View view) {
                // Only acts when at least one crumb is shown, so tapping home on an empty trail
                // sends no callback.
                if(breadCrumb.getChildCount() !=0){
                    breadCrumbContent.clear();
                    breadCrumb.removeAllViews();
                    viewId = 0;
                    callback.onHomePressed(viewType);
                }
            }
        });
    }

    /**
     * Set the implemented callback interface
     * @param callBack
     */
    public void registerCallBack(BreadCrumbCallbacks callBack){
        callback = callBack;
    }

    /**
     * Set current view type and set breadcrumb view icon
     * @param type
     */
    public void setViewType(AppEnums.CloudType type) {
        viewType = type;
        initializeBreadCrumbView();
    }

    /**
     * Create and set breadcrumb list view
     * @param content
     */
    public void initializeBreadCrumbContent(List<BreadCrumbContent> content) {

        if (breadCrumbContent != null)
            breadCrumbContent.clear();

        if (breadCrumbContent == null)
            breadCrumbContent = new ArrayList<>();

        breadCrumbContent.addAll(content);
        // Refreshes the icon before rebuilding the nodes; viewType must already be set through
        // setViewType because initializeBreadCrumbView calls equals on it.
        initializeBreadCrumbView();
        setBreadCrumbViews();
    }

    private void initializeBreadCrumbView() {

        // Types not matched below leave the icon as it was.
        if(viewType.equals(AppEnums.CloudType.kLocal)){
            viewTypeImage.setImageResource(R.drawable.home_selector);
        }else if(viewType.equals(AppEnums.CloudType.kSearchWareHouse)){
            viewTypeImage.setImageResource(R.drawable.warehouse_selector);
        }else if(viewType.equals(AppEnums.CloudType.kDropbox)){
            viewTypeImage.setImageResource(R.drawable.dropbox_selector);
        } else if (viewType.equals(AppEnums.CloudType.kTConnect)) {
            viewTypeImage.setImageResource(R.drawable.connect_selector);
        } else if (viewType.equals(AppEnums.CloudType.kSDCard)) {
            viewTypeImage.setImageResource(R.drawable.fta_cloudlist_selector);
        }
    }

    /**
     * Create a UI view element and add it to the breadcrumb list
     * @param content
     */
    public void addBreadCrumbView(BreadCrumbContent content) {
        if (breadCrumbParent.getVisibility() == View.GONE) {
            breadCrumbParent.setVisibility(View.VISIBLE);
        }

        // Appends to both the list and the UI so they stay aligned; the new node goes after the
        // current last one.
        breadCrumbContent.add(content);
        addBreadCrumbinUI(content);
    }

    private void handleBreadCrumbClick(View v) {
        BreadCrumbContent tag = (BreadCrumbContent)v.getTag();
        if (breadCrumbContent.contains(tag)) {
            int index = breadCrumbContent.indexOf(tag);
            // Counts the entries after the clicked one. Example: with [A, B, C, D] and B clicked,
            // index is 1 and the count is 2, so views 2 and 3 are removed, the list becomes [A, B]
            // and viewId becomes 2, which makes the next node id 3. Clicking the last crumb gives
            // a count of 0, so nothing is removed and no callback fires.
            int breadCrumbListSize = breadCrumbContent.subList(index + 1, breadCrumbContent.size()).size();
            // Views are removed before the list is trimmed, using the same index and count, so
            // both end up the same length.
            breadCrumb.removeViews(index+1, breadCrumbListSize);
            breadCrumbContent.subList(index+1, breadCrumbContent.size()).clear();
            viewId = breadCrumbContent.size();
            Log.d(LOG_TAG, "BreadCrumbContent size" + breadCrumbContent.size() + " count : " + breadCrumbListSize);
            //Only make callback if this back tab is not the last item in list
            if (breadCrumbListSize != 0)
                callback.onBreadCrumbTextClicked((BreadCrumbContent) v.getTag(), viewType);
        }
    }

    // Refactor on code from initializeBreadCrumbContent - remove clear lists?
    private void setBreadCrumbViews() {

        // keep the breadcrumb list view VISIBLE or GONE
        // Add custom breadcrumb props animation?
        if (breadCrumbContent.isEmpty()) {
            if (breadCrumbParent.getVisibility() == View.VISIBLE) {
                breadCrumbParent.setVisibility(View.GONE);
            }
        } else {
            if (breadCrumbParent.getVisibility() == View.GONE) {
                breadCrumbParent.setVisibility(View.VISIBLE);
            }
        }

        // Rebuilds every node from the list, restarting ids at 1.
        breadCrumb.removeAllViews();
        viewId = 0;

        for (BreadCrumbContent content : breadCrumbContent) {

            addBreadCrumbinUI(content);

        }
    }


    private void addBreadCrumbinUI(BreadCrumbContent content){

        // Inflated with the container to get layout parameters but not attached, because it is
        // added below with explicit RelativeLayout rules.
        View collection_breadcrumb_node = inflater.inflate(R.layout.collection_breadcrumbnode, breadCrumb, false);
        TextView collection_text = (TextView) collection_breadcrumb_node.findViewById(R.id.tv_collectionName);

        // Pre-increment gives the first node id 1 and each later node the next integer, which the
        // RIGHT_OF rule uses to find its left neighbour.
        collection_breadcrumb_node.setId(++viewId);
        // The content is stored as the text view's tag; handleBreadCrumbClick reads it back to
        // find the entry's position in the list.
        collection_text.setTag(content);
        collection_text.setText(content.getBreadCrumbText());
        collection_text.setTypeface(Constants.fontRegular);

        RelativeLayout.LayoutParams RLParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if(viewId == 0){
            RLParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else{
            // Node n is placed to the right of node n-1, so the crumbs form one row in list order.
            RLParam.addRule(RelativeLayout.RIGHT_OF, viewId-1);
        }

        collection_breadcrumb_node.setLayoutParams(RLParam);

        breadCrumb.addView(collection_breadcrumb_node, RLParam);

        collection_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBreadCrumbClick(v);
            }
        });

        // Runs after each node is added so the newest crumb is scrolled into view.
        scrollToRight();
    }

    //  This function used to scroll the scrollview to extreme right
    private void scrollToRight()
    {
        // Posted with a 100 ms delay so the scroll runs after the new node has had a chance to be
        // laid out and counts toward the scroll range.
        scrollView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    public AppEnums.CloudType getCurrViewType() {
        return viewType;
    }

    public void clearTagViews() {
        // Hides the trail, then rebuilds from an empty list, which removes all nodes and resets
        // viewId to 0.
        breadCrumbParent.setVisibility(View.GONE);
        breadCrumbContent.clear();
        setBreadCrumbViews();
    }
}
