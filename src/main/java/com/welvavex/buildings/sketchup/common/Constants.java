package com.welvavex.buildings.sketchup.common;

import android.graphics.Typeface;

/**
 * App-wide typefaces, loaded from the assets by MMVApplication at start-up.
 */
public class Constants {

	public static Typeface fontRegular;
	public static Typeface fontbold;
	public static Typeface fontPopupHelper;
	public static Typeface openSansSemiBold;
	public static Typeface muliSemiBold;
}
