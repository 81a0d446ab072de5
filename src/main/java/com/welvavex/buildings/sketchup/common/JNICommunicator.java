/*
 * Static bridge through which native code reaches Java: the methods forward to one registered
 * JNICommunicatorListener or, for timers, to NativeTimerCB. registerListener must run first, since
 * the forwarding methods dereference the static listener, and a later registration replaces the
 * earlier one. Only the two createBitmap methods catch exceptions and return null; the others let
 * them propagate.
 */
package com.welvavex.buildings.sketchup.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class JNICommunicator {

	final static String LOG_TAG = "MMV_JNICommunicator";
	static JNICommunicatorListener jniCommunicatorListener;

	public static void registerListener(JNICommunicatorListener listener) {
		jniCommunicatorListener = listener;
	}

	public static void updateToolAttribute(String toolName) {
		jniCommunicatorListener.updateToolAttribute(toolName);
	}
	static public Bitmap createBitmap(byte[] str, int type, boolean hasArrow, boolean hightLight, int numerator,
			String suffix) {
		try {
			// The native text arrives as UTF-8 bytes and is decoded before being passed on.
			String text = new String(str, "UTF-8");
			return jniCommunicatorListener.createBitmapForDimensionText(text,
					type, hasArrow, hightLight, numerator, suffix);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception exception) {
			Log.d(LOG_TAG, String.valueOf(exception.getMessage()));
		}
		return null;
	}

	static public void scheduleNextFrame(double fps){
		jniCommunicatorListener.scheduleFrame(fps);
	}

	static public void cancelNextFrame(){
		jniCommunicatorListener.cancelNextFrame();
	}

	/**
	 * Has no body, so calls return at once.
	 */
	static public void endLoopAnimation(){

	}

	static public Bitmap createBitmap(String str) {
		try {
			return jniCommunicatorListener
					.createBitmapForMeasurementPoint(str);
		} catch (Exception exception) {
			Log.d(LOG_TAG,
					"jniCommunicatorListener.createBitmapForDimensionText Exception caught");
		}
		return null;
	}

	public static double getDisplayDensity() {
		return jniCommunicatorListener.getDisplayDensity();
	}

	public static long startOSTimer(long time, long id) {
		return NativeTimerCB.start(time, id);
	}

	public static void stopOSTimer(long pid) {
		NativeTimerCB.stop(pid);
	}

	public static void requestRender() {
		jniCommunicatorListener.requestRender();
	}
}
