package com.welvavex.buildings.sketchup.ui.helpers;

import com.welvavex.buildings.sketchup.warehouse.search.ModelData;

/**
 * Callbacks from search result items. The int arguments carry the caller's current navigation view
 * type, so the receiver can open the next screen in that same view.
 */
public interface SearchScreenListener {
    /**
     * Shows the viewer screen
     * @param context The model to show
     * @param viewType The view type to launch with
     */
    public void launchViewerScreen(ModelData context, int viewType);

    /**
     * Called when a model's info is clicked on.
     */
    public void onModelInfoClicked(ModelData modelData, int currentNavigationViewType);

    /**
     * Called when a model's image is clicked on.
     */
    public void onSearchImageClicked(ModelData modelData, int currentNavigationViewType);

	/**
	 * Starts a search for the author of the given model.
	 * @param modelData  ---- Model Data of the selected model
	 */
	public void startAuthorSearch(ModelData modelData);
}
