package com.dratara.globaltrackerz.model;

/**
 * The argument of Login, RequestService and GetNotifications: the user's credentials, and for a
 * vehicle call its DeviceID and the command (RequestFor).
 */
public class LoginRequest extends GetDeviceRequest {

	public int DeviceID;
	public int RequestFor;

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public void setRequestFor(int requestFor) {
		RequestFor = requestFor;
	}
}
