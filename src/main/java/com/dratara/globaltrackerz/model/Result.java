package com.dratara.globaltrackerz.model;

/**
 * One vehicle of the GetDeviceList answer. Jackson fills the public fields by their JSON keys.
 */
public class Result {

	public String DeviceID;
	public String DisplayName;
	public String DeviceType;
	public int Vehicletype;
	public boolean Acstatus;
	public LastLocation LastLocation;

	public String getDeviceID() {
		return DeviceID;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public int getVehicletype() {
		return Vehicletype;
	}

	public boolean isAcstatus() {
		return Acstatus;
	}

	public LastLocation getLastLocation() {
		return LastLocation;
	}
}
