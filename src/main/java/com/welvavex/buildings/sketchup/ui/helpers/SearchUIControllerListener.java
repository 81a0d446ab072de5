package com.welvavex.buildings.sketchup.ui.helpers;

import com.android.volley.VolleyError;
import com.welvavex.buildings.sketchup.entity.Model;

/**
 * Reports warehouse search outcomes and model deletions back to the screen that owns the search
 * grid.
 */
public interface SearchUIControllerListener {
   /**
    * Handle update when model delete is triggered
    */
   public void updateSearchGridOnModelDelete(Model model);
   
   /** Function to notify that the warehouse search is completed. */
   public void onWareHouseSearchFinished();
   
   /** Function to notify that the warehouse search is running into errors. */
   public void onWareHouseSearchFailed(VolleyError error);
   
   public void onWareHouseSearchConnectionError();

}
