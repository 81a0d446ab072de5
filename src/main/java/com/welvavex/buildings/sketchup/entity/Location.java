/*
 * Plain data holder for one geographic point of a model. Every coordinate and the link id are
 * boxed, so any of them may be null, and the no-argument constructor leaves all five fields null
 * until the setters fill them.
 */
package com.welvavex.buildings.sketchup.entity;

/**
 * Geo location of a model, linked by modelid.
 */
public class Location {

    private Long id;
    private Float latitude;
    private Float longitude;
    private Float altitude;
    /**
     * Boxed like the rest, so a location can exist with no model attached.
     */
    private Long modelid;

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public Location() {
    }

    public Location(Long id, Float latitude, Float longitude, Float altitude, Long modelid) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.modelid = modelid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Float getAltitude() {
        return altitude;
    }

    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }

    public Long getModelid() {
        return modelid;
    }

    public void setModelid(Long modelid) {
        this.modelid = modelid;
    }

}
