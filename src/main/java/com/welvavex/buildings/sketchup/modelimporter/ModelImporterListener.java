/*
 * Callbacks ModelImporter uses to size, advance and finish a progress display.
 */
package com.welvavex.buildings.sketchup.modelimporter;

public interface ModelImporterListener {

	public void updateProgressBar(int incrementVal);

	public void endProgress();

	public void setMaximumValue(int max);

}
