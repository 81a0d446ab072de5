/*
 * A plain data holder for one user profile: a collection count, an entity count, a display name,
 * an image URL, an email id, a Google id, a warehouse user id and two uid forms. It has no
 * session, DAO or relation fields, so it does no loading or persistence by itself. Every field is
 * a nullable wrapper or String, and each setter changes only its own field.
 */
package com.welvavex.buildings.sketchup.entity;

public class User {

    private Long id;
    private Integer collectioncount;
    private Integer entitycount;
    private String displayname;
    private String displayimageurl;
    private String emailid;
    private String googleid;
    private String warehouseuserid;
    private Integer uid;
    private String uidstr;

    public User() {
    }

    /**
     * Sets only the key; every other field stays null until it is set.
     */
    public User(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order and may each be null.
     */
    public User(Long id, Integer collectioncount, Integer entitycount, String displayname, String displayimageurl, String emailid, String googleid, String warehouseuserid, Integer uid, String uidstr) {
        this.id = id;
        this.collectioncount = collectioncount;
        this.entitycount = entitycount;
        this.displayname = displayname;
        this.displayimageurl = displayimageurl;
        this.emailid = emailid;
        this.googleid = googleid;
        this.warehouseuserid = warehouseuserid;
        this.uid = uid;
        this.uidstr = uidstr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCollectioncount() {
        return collectioncount;
    }

    public void setCollectioncount(Integer collectioncount) {
        this.collectioncount = collectioncount;
    }

    public Integer getEntitycount() {
        return entitycount;
    }

    public void setEntitycount(Integer entitycount) {
        this.entitycount = entitycount;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getDisplayimageurl() {
        return displayimageurl;
    }

    public void setDisplayimageurl(String displayimageurl) {
        this.displayimageurl = displayimageurl;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getGoogleid() {
        return googleid;
    }

    public void setGoogleid(String googleid) {
        this.googleid = googleid;
    }

    public String getWarehouseuserid() {
        return warehouseuserid;
    }

    public void setWarehouseuserid(String warehouseuserid) {
        this.warehouseuserid = warehouseuserid;
    }

    /**
     * Returned boxed, so a caller that unboxes an unset value gets a NullPointerException.
     */
    public Integer getUid() {
        return uid;
    }

    /**
     * Independent of uidstr; setting one does not change the other.
     */
    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getUidstr() {
        return uidstr;
    }

    /**
     * Independent of uid; the two values are not checked against each other.
     */
    public void setUidstr(String uidstr) {
        this.uidstr = uidstr;
    }

}
