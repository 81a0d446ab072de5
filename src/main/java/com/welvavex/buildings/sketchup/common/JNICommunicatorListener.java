/*
 * Callbacks that JNICommunicator forwards native requests to: tool changes, display density, label
 * bitmaps, frame scheduling and render requests.
 */
package com.welvavex.buildings.sketchup.common;

import android.graphics.Bitmap;

public interface JNICommunicatorListener {
	public void updateToolAttribute(String toolType);
	public double getDisplayDensity();
	public Bitmap createBitmapForMeasurementPoint(String string);
	public Bitmap createBitmapForDimensionText(String text, int type,
			boolean hasArrow, boolean hightLight, int numerator, String suffix);
	public void scheduleFrame(double fps);
	public void cancelNextFrame();
	public void requestRender();
}
