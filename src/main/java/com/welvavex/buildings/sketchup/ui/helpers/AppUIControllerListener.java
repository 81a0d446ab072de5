/*
 * Empty marker interface with no methods, so implementers take on no obligations.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

public interface AppUIControllerListener {
}
