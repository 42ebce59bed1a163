package com.tencent.lbssearch.httpresponse;

/**
 * Stand-in for the geocoder SDK's BaseObject: what every answer has, a status (0: answered) and
 * a message.
 */
public class BaseObject {
	public int status;
	public String message;
}
