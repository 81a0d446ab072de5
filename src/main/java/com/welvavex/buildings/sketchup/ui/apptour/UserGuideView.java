/*
 * Captures one view for the guide to point at and its screen type, and takes a snapshot of the
 * view's on-screen bounds at construction. A null view gives an empty rect, and the controller
 * treats such an entry as message-only.
 */
package com.welvavex.buildings.sketchup.ui.apptour;

import android.graphics.Rect;
import android.view.View;

import com.welvavex.buildings.sketchup.common.AppEnums.GuideScreenType;

/**
 * UserGuideView entity class which has all the data needed for overlay view by UserGuideActivity
 * 
 */
public class UserGuideView{

    public Rect screenRect;
    View guideView;
    /**
     * Both flags default to true, and the controller copies them into the PopUpEntity flags.
     */
    boolean isArrowCalculationNeeded = true;
    boolean isViewCutNeeded = true;
    GuideScreenType guideScreenType;

    public UserGuideView(final View sView, final GuideScreenType guideScreentype){
        guideView = sView;
        guideScreenType = guideScreentype;
        if(sView != null){
            int[] location = new int[2];
            sView.getLocationOnScreen(location);
            screenRect = new Rect(location[0], location[1], location[0] + sView.getWidth(), location[1] + sView.getHeight());
        }else{
            screenRect = new Rect();
        }

    }
}
