/*
 * Lists the kinds of entry a cloud listing can hold.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

public class CloudConstants {

    public enum FileType{
        kProjects,
        kRoot,
        kRegions,
        kFileOrFolder
    }
}
