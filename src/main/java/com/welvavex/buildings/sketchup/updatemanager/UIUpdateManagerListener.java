package com.welvavex.buildings.sketchup.updatemanager;

/**
 * UIUpdateManagerListener listens the update start, end  and onConnectionError from update
 *thread
 */
public interface UIUpdateManagerListener {

  void onUpdateStarted();

  void onUpdateFinished();

  /**
   * Posted on the UI handler once for each entity found to have an update.
   */
  void onUpdateFinishedForModel(String warehouseId);

  void onConnectionError();
}
