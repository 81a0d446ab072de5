package com.welvavex.buildings.sketchup.ui;

import android.view.View;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.SPManager;
import com.welvavex.buildings.sketchup.common.Utils;

/**
 * Toggles the use of stage URLs on long click
 */
class StageUrlLongClickListener implements View.OnLongClickListener{

    final GetStartedActivity activity;

    StageUrlLongClickListener(GetStartedActivity getStartedActivity) {
        activity = getStartedActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        // This flips the stored flag from its current value, so each long click toggles stage
        // mode.
        SPManager.putBoolean("USE_STAGE_URL", !Utils.useStageUrls());
        // The colour comes from the value read back after the toggle.
        int colorId = Utils.useStageUrls() ? R.color.gif_tconnect_color : R.color.gif_sketchup_color;

        // Change the background to indicate whether we are in "Stage URL mode"
        v.setBackgroundColor(activity.getColor(colorId));

        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }
}
