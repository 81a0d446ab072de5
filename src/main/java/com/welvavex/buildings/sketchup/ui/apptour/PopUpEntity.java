/*
 * Holds the geometry and message resource ids for one user guide popup. A controller fills the
 * visible rectangle, message ids and flags through the package-private setters. generatePopUp then
 * turns an arrow head point into a tail point and two margins, and wraps both points in an Arrow.
 * The head Point passed in is stored and shifted in place, so the caller's Point object changes
 * too.
 */
package com.welvavex.buildings.sketchup.ui.apptour;

import TutorialView.Arrow;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Popup entity class which has all the data needed for overlay view to holds its data
 * 
 */
@SuppressWarnings("unused")
public class PopUpEntity{

    public String LOG_TAG = "MMV_" + PopUpEntity.class.getSimpleName();
    private static final int viewerAdjustableArrowEnd = 200;
    private static final int adjustableArrow = 10;
    private static final int margin_offset = 50;
    public Point head = null;
    public Point tail = null;
    public Rect visibleRect;
    /**
     * These message fields hold string resource ids; -1 means none was set.
     */
    public int helpMessage = -1;
    public int posMessage = -1;
    public int negMessage = -1;
    public int guideLeftMargin;
    public int guideTopMargin;
    /**
     * The controller clears this for targets whose arrow should run straight out to the right; it
     * is only read when isViewMenu is false.
     */
    boolean isArrowCurved = true;
    public boolean isArrow = true;
    public boolean isViewCut = true;
    public Arrow arrow;

    void generatePopUp(Point head, int displayWidth, int displayHeight, boolean isViewMenu, int topMargin){

        int guideTailX, guideTailY;

        this.head = head;
        guideTailX = this.head.x;
        guideTailY = this.head.y;
        if(!isViewMenu){
            if(isArrowCurved){
                // original head position, before the arrow adjustment
                final int headY = head.y;
                // The 10 px shift only moves the drawn head, while the tail and margins below are
                // computed from headY.
                this.head.y += adjustableArrow;
                boolean leftSideScreen = head.x>displayWidth / 2?false:true;
                int remWidth = displayWidth - head.x;
                int remHeight = displayHeight - headY;
                // Example on a 1080x1920 display with head (200, 500): the head is on the left
                // half, so the tail is (200+880/3, 500+1420/3) = (493, 973), the left margin is
                // 493 and the top margin is 973-50 = 923. A head at (800, 500) gives tail (400,
                // 973) and left margin (800-400)/3 = 133.
                if (leftSideScreen) {
                    guideTailX = head.x + remWidth / 3;
                    guideTailY = headY + remHeight / 3;
                    guideLeftMargin = Math.max(head.x, guideTailX);
                } else {
                    guideTailX = head.x / 2;
                    guideTailY = headY + remHeight / 3;
                    guideLeftMargin = (head.x - guideTailX) / 3;
                }
                guideTopMargin = Math.max(headY, guideTailY) - margin_offset;
            }else{

                // For a straight arrow, guideTailX still holds the original x, so the tail sits
                // 200 px right of it at the head's height while the head moves 10 px right.
                this.head.x += adjustableArrow;
                guideTailX += viewerAdjustableArrowEnd;
                guideLeftMargin = guideTailX;
                guideTopMargin = head.y - topMargin;
            }
        }else{
            this.head.x += adjustableArrow;
            guideTailX += viewerAdjustableArrowEnd;
            guideLeftMargin = guideTailX;
            guideTopMargin = head.y - topMargin;
        }
        tail = new Point(guideTailX, guideTailY);
        arrow = new Arrow();
        arrow.setHead(this.head);
        arrow.setTail(tail);
    }

    void setHelpMessage(final int messageId){
        this.helpMessage = messageId;
    }

    void setPosMessage(final int posMessage){
        this.posMessage = posMessage;
    }

    void setNegMessage(final int negMessage){
        this.negMessage = negMessage;
    }

    void setVisibleRect(final Rect rect){
        this.visibleRect = rect;
    }

    void setIsArrow(final boolean isArrow){
        this.isArrow = isArrow;
    }

    void setIsViewCut(final boolean isViewcut){
        this.isViewCut = isViewcut;
    }
}
