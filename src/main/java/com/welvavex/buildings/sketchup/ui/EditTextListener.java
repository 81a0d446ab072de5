package com.welvavex.buildings.sketchup.ui;

/**
 * Interface class to listen to Edit box actions of Edit text custom class
 *
 */

public interface EditTextListener {

    void onEditDone(int oldPos, int newPos, String oldValue, String newValue);

    /**
     * Called after the back key has hidden the keyboard and cleared focus.
     */
    void onKeyBackPressed(CustomEditText customEditText);
}
