package com.welvavex.buildings.sketchup.db;

/**
 * Used for DB entity operations
 */
public enum DBEntityType {
    /**
     * Constants carry no values; reordering them changes their ordinal() results.
     */
    kModel,kCollection,kBoth;
}
