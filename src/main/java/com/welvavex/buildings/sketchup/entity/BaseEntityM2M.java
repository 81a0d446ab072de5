/*
 * Holds one row of a parent-to-child link: an optional row id, a boxed Long that may be null, plus
 * the parent and child ids as primitive longs, which therefore default to 0 rather than null.
 */
package com.welvavex.buildings.sketchup.entity;

/**
 * Links a parent entity (a collection) to a child entity by their base ids.
 */
public class BaseEntityM2M {

    private Long id;
    private long parentid;
    private long childid;

    public BaseEntityM2M(Long id, long parentid, long childid) {
        this.id = id;
        this.parentid = parentid;
        this.childid = childid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getParentid() {
        return parentid;
    }

    public void setParentid(long parentid) {
        this.parentid = parentid;
    }

    public long getChildid() {
        return childid;
    }

    public void setChildid(long childid) {
        this.childid = childid;
    }

}
