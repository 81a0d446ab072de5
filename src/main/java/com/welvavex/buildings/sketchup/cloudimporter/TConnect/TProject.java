/*
 * Holds a project's ID, name, size and modified date in package-private fields.
 */
package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

import java.util.Date;

public class TProject {
	String projectID;

	String projectName;

	long size;

	Date modifiedDate;
}
