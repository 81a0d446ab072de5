package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

//{"failureReason":"User name or password is invalid.","error":"Unauthorized","status":401}

public class TLoginResp {
	/**
	 * Matches a login failure body, such as status 401 with error "Unauthorized".
	 */
	String failureReason;
	String error;
	int status;
	String errorcode;
}
