/*
 * A plain data holder with two package-visible fields, location and base URL.
 */
package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

public class TRegion {
	String location;

	/**
	 * Protocol-relative, "//host/...".
	 */
	String baseurl;
}
