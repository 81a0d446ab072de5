/*
 * Two callbacks for a popup's choices: put it off until later, or start the app tour.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

public interface PopupHelperListener {
    void maybeLater();
    void tourApp();
}
