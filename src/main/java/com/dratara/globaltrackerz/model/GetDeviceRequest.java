/*
 * Request body that screens fill through the setters and serialize with ObjectMapper. There are no
 * getters, so the JSON keys are the public field names exactly, for example UserName and IMEI.
 * LoginRequest extends it, so every request carries these eight keys.
 */
package com.dratara.globaltrackerz.model;

/**
 * The argument of GetDeviceList, sent as JSON under the public fields' names.
 */
public class GetDeviceRequest {

	public String UserName;
	public String Password;
	public String IMEI;
	public String AppVersion;
	public String PhoneModel;
	public String RegID;
	public String MobileOS;
	public String ProjectID;

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setIMEI(String imei) {
		IMEI = imei;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public void setPhoneModel(String phoneModel) {
		PhoneModel = phoneModel;
	}

	public void setRegID(String regID) {
		RegID = regID;
	}

	public void setMobileOS(String mobileOS) {
		MobileOS = mobileOS;
	}

	public void setProjectID(String projectID) {
		ProjectID = projectID;
	}
}
