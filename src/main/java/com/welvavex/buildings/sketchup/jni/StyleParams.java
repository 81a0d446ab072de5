package com.welvavex.buildings.sketchup.jni;

/**
 * This class contains a set of flags used to describe the characteristics of a style.
 */
public class StyleParams {

    /**
     * The type of style.
     */
    public int styletype;

    /**
     * is true if style swaps all materials are set to transparent.
     */
    public boolean isTransparent;

    /**
     * is true if style swaps all materials to xray.
     */
    public boolean isXray;
}
