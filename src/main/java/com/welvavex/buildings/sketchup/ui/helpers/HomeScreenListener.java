/*
 * Callbacks for actions taken on a home-screen list cell, each identified by the item's list
 * position; onDirectLaunchClicked also passes an isMR flag.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

public interface HomeScreenListener {
    void onModelInfoClicked(int position);
    void onDownloadClicked(int position);
    void onDirectLaunchClicked(int position, boolean isMR);
    void oncancelDownloadClicked(int position);
    void onDeleteClicked(int position);
    void onupdateClicked(int position);
    void onAuthorSearchClicked(int position);
}
