/*
 * Jackson-filled snapshot of one vehicle's latest report, read by the tracking, list and detail
 * screens. Status uses the codes 21 to 24 that MapView turns into icon colours. MapView shows an
 * Ignition or ACStatus1 value of 1 as On and 0 as Off. getPower and setPower read and write Pwr.
 */
package com.dratara.globaltrackerz.model;

/**
 * The last reported position and state of a vehicle. Its power is the Pwr value.
 */
public class LastLocation {

	public int Status;
	public String DateTime;
	public double Latitude;
	public double Longitude;
	public int Heading;
	public double SpeedKPH;
	public double TotalDistance;
	public int Ignition;
	public boolean ACStatus;
	public int ACStatus1;
	public String Temp1;
	public int Pwr;

	public int getStatus() {
		return Status;
	}

	public String getDateTime() {
		return DateTime;
	}

	public double getLatitude() {
		return Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public int getHeading() {
		return Heading;
	}

	public double getSpeedKPH() {
		return SpeedKPH;
	}

	public double getTotalDistance() {
		return TotalDistance;
	}

	public int getIgnition() {
		return Ignition;
	}

	public boolean isACStatus() {
		return ACStatus;
	}

	public int getACStatus1() {
		return ACStatus1;
	}

	public String getTemp1() {
		return Temp1;
	}

	public int getPower() {
		return Pwr;
	}

	public void setPower(int power) {
		Pwr = power;
	}
}
