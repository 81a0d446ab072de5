/*
 * Holds the state of one listing screen for a cloud type: its breadcrumb trail, search text and
 * hint, two entity lists, and the chosen sort and filter options.
 */
package com.welvavex.buildings.sketchup.ui;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.ui.helpers.BreadCrumbContent;

import java.util.ArrayList;
import java.util.List;

public class ScreenContent {

    ScreenContent(AppEnums.CloudType type){
        currentViewType = type;
    }

    public AppEnums.CloudType currentViewType;
    public ArrayList<BreadCrumbContent> breadcrumbContent = new ArrayList<>();
    public String searchString = "";

    public String queryHint;
    public List entityContent;
    List masterEntityContent;
    Object currentSortOption;
    public Object currentFilterOption;
}
