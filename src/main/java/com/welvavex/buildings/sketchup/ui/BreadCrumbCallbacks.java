package com.welvavex.buildings.sketchup.ui;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.ui.helpers.BreadCrumbContent;

//To differentiate between Ware House,Local,DropBox
/**
 * Handles the actions when breadcrumb is pressed
 *
 */

public interface BreadCrumbCallbacks {

    /**
     * Called only when a crumb other than the last one is clicked, after the crumbs after it are
     * removed.
     */
    void onBreadCrumbTextClicked(BreadCrumbContent breadCrumbContent, AppEnums.CloudType currBreadCrumbType);

    void onHomePressed(AppEnums.CloudType viewType);
}
