/*
 * Holds one breadcrumb entry: a fixed id and display text, plus a mutable metaDataTag that callers
 * may attach after construction.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

public class BreadCrumbContent {
    private final String id;
    private final String breadCrumbText;
    /**
     * Public and mutable; it starts null and this class never sets it afterwards.
     */
    public Object metaDataTag;

    public BreadCrumbContent(String id, String bctext) {
        super();
        this.id = id;
        breadCrumbText = bctext;
        metaDataTag = null;
    }

    public String getId() {
        return id;
    }

    public String getBreadCrumbText() {
        return breadCrumbText;
    }
}
