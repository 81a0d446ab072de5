/*
 * Gson model for one entry of a folder listing, which may be a file or a folder. The
 * SerializedName keys map JSON fields to these names, so "id" fills folderID and "name" fills
 * folderName even for files. Dates are read with the provider's DATE_FORMAT, and type "FOLDER"
 * marks a folder.
 */
package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

//{"id":"uid:f5f89673-e6b1-4380-bd86-3286cbd60663","name":"X3_Column.3dm","projectId":"uid:6062b4d5-d61c-482b-971d-49ea60d5f208","parentId":"uid:731870f4-5ea2-483d-831c-e6d0f8b54feb","parentVersionId":"0","versionId":"1","type":"FILE","size":4598752,"thumbnailUrl":[],"hasChildren":false,"description":"No description available","createdBy":{...},"createdOn":"2014-01-08T17:18:01+0000","modifiedBy":{...},"modifiedOn":"2014-01-08T17:18:01+0000"}

public class TFileEntity {
	@SerializedName("id")
	String folderID;

	@SerializedName("projectId")
	String projectID;

	@SerializedName("name")
	String folderName;

	@SerializedName("parentId")
	String parentID;

	@SerializedName("parentVersionId")
	String parentVersionID;

	@SerializedName("versionId")
	String folderVersion;

	@SerializedName("type")
	String type;

	@SerializedName("size")
	long size;

	/**
	 * Sent as a JSON array, so an empty [] gives an array of length zero.
	 */
	@SerializedName("thumbnailUrl")
	String[] thumbnailURL;

	@SerializedName("hasChildren")
	boolean hasChildren;

	/**
	 * Becomes CloudFile.modifiedDate when the entry is converted.
	 */
	@SerializedName("modifiedOn")
	Date modifiedDate;

	@SerializedName("createdOn")
	Date createdDate;

	@SerializedName("createdBy")
	TUser createdByUser;

	@SerializedName("modifiedBy")
	TUser modifiedByUser;

}
