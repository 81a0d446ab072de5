/*
 * Turns a list of UserGuideView targets into PopUpEntity objects for the guide overlay and keeps
 * the guide flags in SPManager preferences. generatePopUpEntities rebuilds one shared list on each
 * call. For each target it makes the rectangle relative to the content view, picks an arrow head
 * with fillArrowLocations, lets PopUpEntity compute the arrow, then attaches button and help
 * message ids. The flag methods store booleans under each GuideScreenType's string key, plus a
 * reset time and a reset action.
 */
package com.welvavex.buildings.sketchup.ui.apptour;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums.GuideScreenType;
import com.welvavex.buildings.sketchup.common.SPManager;
import com.welvavex.buildings.sketchup.common.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the popup entities shown by the user guide overlay and keeps the user guide flags
 * 
 */

public class PopUpEntityController{

    private static final String LOG_TAG = "MMV_PopupController";
    /**
     * This list is reused across calls and returned as is by getPopUpEntities, so a held reference
     * sees the next rebuild.
     */
    private ArrayList<PopUpEntity> popUpEntities;
    private static PopUpEntityController entityGenerator;

    private PopUpEntityController(){
        popUpEntities = new ArrayList<PopUpEntity>();
    }

    /**
     * The context is not used; the first call creates the single shared instance and later calls
     * return it.
     */
    public static PopUpEntityController getInstance(final Context applicationContext){

        if(entityGenerator == null){
            entityGenerator = new PopUpEntityController();
        }
        return entityGenerator;
    }


    public void generatePopUpEntities(final Activity callingActivity, final ArrayList<UserGuideView> view){

        int topMargin = 0;

        int[] location = new int[2];
        final View contentView = callingActivity.findViewById(android.R.id.content);
        if (contentView != null) {
            // If the content view is missing, the offset stays (0, 0) and the rects remain in
            // screen coordinates.
            contentView.getLocationOnScreen(location);
        }

        Resources resources = callingActivity.getResources();
        float density = resources.getDisplayMetrics().density;
        // getDimension returns pixels, so dividing by density gives the value in dp units before
        // it is passed on as topMargin.
        topMargin = (int) (resources.getDimension(R.dimen.viewerpop_helpertopmargin) / density);
        popUpEntities.clear();
        for(int type = 0; type < view.size(); type++){
            final UserGuideView guideEntity = view.get(type);
            final PopUpEntity popUpEntity = new PopUpEntity();
            if(guideEntity.guideView != null){
                // Copying screenRect lets the offset below leave the UserGuideView's rectangle
                // untouched. visibleRect must be set before fillArrowLocations reads it.
                final Rect rect = new Rect(guideEntity.screenRect);
                rect.offset(-location[0], -location[1]);
                popUpEntity.setVisibleRect(rect);
                if(guideEntity.isArrowCalculationNeeded){
                    final int displayWidth = Utils.getDisplayWidth();
                    final int displayHeight = Utils.getDisplayHeight();
                    // Viewer targets take the menu path in generatePopUp, which ignores
                    // isArrowCurved.
                    if(guideEntity.guideScreenType == GuideScreenType.kViewer){
                        popUpEntity.generatePopUp(fillArrowLocations(guideEntity, popUpEntity), displayWidth, displayHeight, true, topMargin);
                    }else{
                        popUpEntity.generatePopUp(fillArrowLocations(guideEntity, popUpEntity), displayWidth, displayHeight, false, topMargin);
                    }

                    // Every target but the last gets Next and Close, and the last gets only Got
                    // It. For example, with three targets, indices 0 and 1 get Next/Close and
                    // index 2 gets Got It.
                    if(type < view.size() - 1){
                        popUpEntity.setPosMessage(R.string.Next);
                        popUpEntity.setNegMessage(R.string.Close);
                    }else{
                        popUpEntity.setNegMessage(R.string.Got_It);
                    }

                    fillMsgForViews(guideEntity, popUpEntity);
                }

            }else if (guideEntity.guideScreenType == GuideScreenType.kWelcomeTour){
                // A welcome tour entry has no view, so it gets no rectangle or arrow, only its
                // buttons and message.
                popUpEntity.setPosMessage(R.string.Tour_App);
                popUpEntity.setNegMessage(R.string.MaybeLater);
                fillMsgForViews(guideEntity, popUpEntity);
            }
            // These run for every entry, including entries with no view that are not the welcome
            // tour, which get nothing else.
            popUpEntity.setIsViewCut(guideEntity.isViewCutNeeded);
            popUpEntity.setIsArrow(guideEntity.isArrowCalculationNeeded);
            popUpEntities.add(popUpEntity);

        }
    }

    /**
     * Picks the head point from the visible rect. Home, search and side targets use the bottom
     * centre. Viewer targets and the model thumbnail use the right middle, and the thumbnail also
     * gets a straight arrow. Other screen types return (0, 0).
     */
    private Point fillArrowLocations(final UserGuideView guideEntity, final PopUpEntity entity){
        final View guideView = guideEntity.guideView;
        final Point arrowHead = new Point();
        final Rect rect = entity.visibleRect;
        switch(guideEntity.guideScreenType){
        case kHome:
        case kSearch:
            arrowHead.set(rect.centerX(), rect.bottom);
            if(guideView.getId() == R.id.iv_ModelThumbnail){
                arrowHead.set(rect.right, rect.centerY());
                entity.isArrowCurved = false;
            }
            break;
        case kSide:
            arrowHead.set(rect.centerX(), rect.bottom);
            break;
        case kViewer:
            arrowHead.set(rect.right, rect.centerY());
            break;
        default:
            //do nothing
            break;
        }
        return arrowHead;
    }

    /**
     * The welcome tour gets the confirmation text, and other entries map their view id to a help
     * string. Ids not listed, or search ids on screens other than home and search, leave
     * helpMessage at -1.
     */
    private void fillMsgForViews(final UserGuideView guideEntity, final PopUpEntity entity){

        final View guideView = guideEntity.guideView;
        if(guideEntity.guideScreenType == GuideScreenType.kWelcomeTour){
            entity.setHelpMessage(R.string.PopUp_Helper_Confirmation_Message);
        }else{
            final int id = guideView.getId();
            switch(id){
            case R.id.sv_search:
            case R.id.mobile_searchView:
            case R.id.iv_tb_search:
                if(guideEntity.guideScreenType == GuideScreenType.kHome){
                    entity.setHelpMessage(R.string.Search_Helper);
                }else if(guideEntity.guideScreenType == GuideScreenType.kSearch){
                    entity.setHelpMessage(R.string.Warehouse_Search_Helper);
                }
                break;

            case R.id.iv_cloudImport:
                entity.setHelpMessage(R.string.Cloud_Helper);
                break;
            case R.id.iv_ModelThumbnail:
            case R.id.ph_tv_list_modelname:
                entity.setHelpMessage(R.string.Model_Helper);
                break;
            case R.id.iv_toolbar_layerButton:
                entity.setHelpMessage(R.string.Layers_Helper);
                break;
            case R.id.iv_toobar_camButton:
                entity.setHelpMessage(R.string.Camera_Helper);
                break;
            case R.id.iv_toolbar_homeButton:
                entity.setHelpMessage(R.string.Home_Helper);
                break;
            case R.id.iv_toolbar_sceneButton:
                entity.setHelpMessage(R.string.Scenes_Helper);
                break;
            case R.id.iv_toolbar_styleButton:
                entity.setHelpMessage(R.string.View_Helper);
                break;
            case R.id.iv_toolbar_navoptions:
                entity.setHelpMessage(R.string.Nav_Toolbar_Helper);
                break;
            case R.id.iv_toolbar_toolButton:
                entity.setHelpMessage(R.string.Tools_Menu_Title);
                break;
            case R.id.iv_toolbar_arButton:
                entity.setHelpMessage(R.string.VR_Toolbar_Helper);
                break;
            }
        }
    }

    /**
     * Stores the flag under the guide type's string key, the same key checkIfGuideisTobeShown
     * reads.
     */
    public void setUserGuideToBeShownFlag(GuideScreenType guideID, boolean isToBeSet){
        SPManager.putBoolean(guideID.getString(), isToBeSet);
    }

    private boolean getUserGuideToBeShownFlag(GuideScreenType guideID){
        // A key that was never stored reads as false: the guide has not been shown yet.
        return SPManager.doesContain(guideID.getString()) ? SPManager.getBoolean(guideID.getString()) : false;
    }

    /**
     * Sets every guide flag except the welcome tour's, so the tour alert flag survives a reset.
     * Passing true hides every guide from checkIfGuideisTobeShown and disables tooltips; false
     * brings them back and enables tooltips. It also records the reset time in milliseconds since
     * the epoch and stores the inverted value as the reset action.
     */
    public void resetUserGuideToBeShown(boolean isToBeReset){
        for (GuideScreenType gsType : GuideScreenType.values()) {
        	if (gsType != GuideScreenType.kWelcomeTour)
        		setUserGuideToBeShownFlag(gsType, isToBeReset);
		}

        Utils.setEnableTooltips(!isToBeReset);
        SPManager.putLong("RESET_USER_GUIDE_TIME", new Date().getTime());
        SPManager.putBoolean("RESET_USER_GUIDE_ACTION", !isToBeReset);
    }

    public long getUserGuideResetTime(){
        // Returns 0 when no reset has been recorded.
        return SPManager.doesContain("RESET_USER_GUIDE_TIME") ? SPManager.getLong("RESET_USER_GUIDE_TIME") : 0;
    }

    public boolean getUserGuideResetValue(){
    	// Defaults to true when no reset has been recorded, which is the same value a reset with
    	// false stores.
    	return SPManager.doesContain("RESET_USER_GUIDE_ACTION") ? SPManager.getBoolean("RESET_USER_GUIDE_ACTION") : true;
    }

    public GuideScreenType checkIfGuideisTobeShown(GuideScreenType guideID){

        // Returns the guide only when its stored flag is false, as a missing key reads.
        if(!getUserGuideToBeShownFlag(guideID)){
            return guideID;
        }else{
            return null;
        }

    }

    public ArrayList<PopUpEntity> getPopUpEntities(){
        return popUpEntities;
    }
    
    /**
     * Shares the kWelcomeTour key with the guide flags, which resetUserGuideToBeShown skips.
     */
    public void setTourGuideAlertShown(boolean isToBeSet){
        SPManager.putBoolean(GuideScreenType.kWelcomeTour.getString(), isToBeSet);
    }
    
    public boolean getTourGuideAlertShown(){
        return SPManager.doesContain(GuideScreenType.kWelcomeTour.getString()) ? SPManager.getBoolean(GuideScreenType.kWelcomeTour.getString()) : false;
    }
}
