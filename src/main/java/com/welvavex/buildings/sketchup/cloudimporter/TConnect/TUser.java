package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

/**
 * The createdBy / modifiedBy user of a TFileEntity; none of its fields are read.
 */
public class TUser {
}
