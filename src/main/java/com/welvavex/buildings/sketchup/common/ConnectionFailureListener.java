package com.welvavex.buildings.sketchup.common;

/**
 * Told when the user closes the connection error alert.
 */
public interface ConnectionFailureListener {

	void handleUINetworkFailure();
}
