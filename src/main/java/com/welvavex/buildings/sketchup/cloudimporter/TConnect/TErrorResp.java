package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

//errorcode":"API_ACCESS_TOKEN_EXPIRED",
//"message":"Access token expired."

public class TErrorResp {
	/**
	 * Fields of an error body, such as errorcode API_ACCESS_TOKEN_EXPIRED.
	 */
	String errorcode;
	String message;
}
