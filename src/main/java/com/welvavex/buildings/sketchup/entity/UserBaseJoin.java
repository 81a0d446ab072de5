/*
 * Stores one link between a user id and a base id, with a nullable isLiked flag; it holds ids only
 * and resolves neither side.
 */
package com.welvavex.buildings.sketchup.entity;

public class UserBaseJoin {

    private Long id;
    private Long userid;
    private Long baseid;
    private Boolean isLiked;

    public UserBaseJoin() {
    }

    public UserBaseJoin(Long id) {
        this.id = id;
    }

    public UserBaseJoin(Long id, Long userid, Long baseid, Boolean isLiked) {
        this.id = id;
        this.userid = userid;
        this.baseid = baseid;
        this.isLiked = isLiked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Long getBaseid() {
        return baseid;
    }

    public void setBaseid(Long baseid) {
        this.baseid = baseid;
    }

    /**
     * A Boolean that may be null, so unboxing it without a check throws a NullPointerException.
     */
    public Boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

}
