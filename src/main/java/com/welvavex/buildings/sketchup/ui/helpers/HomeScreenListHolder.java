/*
 * Caches the child views of one home-screen list cell so that binding code can reuse them without
 * repeated lookups. The constructor finds each view by id once, and callers set position to record
 * which list item the cell currently shows. The tinted try-AR badge background is built once and
 * shared by every holder.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.welvavex.buildings.sketchup.R;

/**
 * A class used to cache the views and other data in list item inflated in the Home screen.
 */
public class HomeScreenListHolder {
    public final TextView modelName;
    public final TextView authorName;
    public final ImageView modelInfo;
    public final ImageView downloadView;
    public final TextView collectionBadgeView;
    public final TextView tryARBadgeView;
    public final ProgressBar progBar;
    /**
     * Static, so one instance serves all holders and their badge views; it is created lazily by
     * the first constructor call.
     */
    private static Drawable tryARBadgeBackground;
    /**
     * Public and mutable; the constructor leaves it at 0 until a caller assigns it.
     */
    public int position;

    public HomeScreenListHolder(View root) {
        modelName = root.findViewById(R.id.ph_tv_list_modelname);
        authorName = root.findViewById(R.id.tv_homecell_search_author);
        modelInfo = root.findViewById(R.id.ph_iv_list_modelInfo);
        downloadView = root.findViewById(R.id.ph_iv_list_modelDownload);
        progBar = root.findViewById(R.id.ph_pb_home_cell_download_status);
        collectionBadgeView = root.findViewById(R.id.ph_tv_list_collcount);
        tryARBadgeView = root.findViewById(R.id.try_ar_badge);
        if (tryARBadgeBackground == null){
            Resources res = root.getContext().getResources();
            // mutate gives this drawable its own state, so the tint applied next does not alter
            // other users of the same resource.
            Drawable badgeBackground = res.getDrawable(R.drawable.rectangle_shape_cr100, null).mutate();
            DrawableCompat.setTint(badgeBackground, res.getColor(R.color.icon_highlight_color));
            tryARBadgeBackground = badgeBackground;
        }
        tryARBadgeView.setBackground(tryARBadgeBackground);
    }
}
