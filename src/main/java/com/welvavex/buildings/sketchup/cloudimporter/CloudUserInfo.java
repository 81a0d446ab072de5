/*
 * Plain holder for a cloud account's user name, id and service type. The fields are filled through
 * setters after the no-argument constructor and stay null until set.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

import com.welvavex.buildings.sketchup.common.AppEnums;

public class CloudUserInfo {

    private String userName;
    private String uid;
    private AppEnums.CloudType cloudType;

    public CloudUserInfo() {}

    public void setUserName(String userName){
        this.userName = userName;
    }

    public void setUid(String uid){
        this.uid = uid;
    }

    public void setCloudType(AppEnums.CloudType cloudType){
        this.cloudType = cloudType;
    }

    public String getUserName() {
        return userName;
    }

    public String getUid() {
        return uid;
    }

    public AppEnums.CloudType getCloudType() {
        return cloudType;
    }
}
