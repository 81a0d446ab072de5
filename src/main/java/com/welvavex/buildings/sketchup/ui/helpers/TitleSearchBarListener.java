/*
 * Callback contract for a title and search bar, through which the implementer receives home,
 * hamburger, search icon and query, view type, cloud name, filter, sort, sign-in, dev mode,
 * progress and phone-page events. It holds no state, and nothing in it sets an order of calls.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import com.welvavex.buildings.sketchup.common.AppEnums;

public interface TitleSearchBarListener {

    public void onHomeClicked();

    public void onConnectionError();

    public void onViewTypeChanged(AppEnums.CloudType cloudType);

    public void onSearchIconClicked();

    public void onSearchQueryEntered(String query);

    public void onSearchNavigationClicked(int viewType);

    public void onCloudNameSelected(String cloudName);

    public void onHamburgerClicked();

    public void showUpdateProgressInMobSearchFragment(boolean value);
    
    public void showDevModeAlertDialog();

    public void onFilterItemClicked();

    public void onSortItemClicked();

    public void signIntoCloud(AppEnums.CloudType cloudType, boolean isSignDialogShown);

    public void onPhoneUIToggleClicked(int pageNum);
}
