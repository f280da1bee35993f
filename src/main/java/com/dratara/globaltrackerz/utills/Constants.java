/*
 * Shared values: vehicle status codes, SOAP method names and their actions, request defaults,
 * RequestService command numbers, Intent extra keys and the LocationDetails column names. Each
 * action is NAMESPACE followed by its method name, so GET_DEVICE_ACTION ends in "GetDeviceList".
 * Only URL is worked out at run time, when the class loads.
 */
package com.dratara.globaltrackerz.utills;

/**
 * Server names, status codes, Intent extra keys and the LocationDetails table.
 */
public class Constants {

	// vehicle status codes: 21 stopped, 22 running, 23 idle, 24 not working
	public static final int STOP = 21;
	/**
	 * The four codes must stay consecutive: MapView indexes its icon arrays with status - STOP, so
	 * 21 to 24 map to positions 0 to 3.
	 */
	public static final int IN_MOTION = 22;
	public static final int IDLING = 23;
	public static final int NOTWORKING = 24;

	// SOAP service; the system property vts.url points the app at another server
	public static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Read once when the class loads; setting the property later changes nothing, and without it
	 * the built-in address is used.
	 */
	public static final String URL = System.getProperty("vts.url",
			"http://www.tracker-host.example/vts/Service.asmx");
	public static final String GET_DEVICE_LIST = "GetDeviceList";
	public static final String GET_DEVICE_ACTION = NAMESPACE + GET_DEVICE_LIST;
	public static final String REQUEST_SERVICE_METHOD = "RequestService";
	public static final String GET_REQUEST_SERVICE_ACTION = NAMESPACE + REQUEST_SERVICE_METHOD;
	public static final String LOGIN_METHOD = "Login";
	public static final String LOGIN_ACTION = NAMESPACE + LOGIN_METHOD;
	public static final String GET_NOTIFICATIONS_METHOD = "GetNotifications";
	public static final String GET_NOTIFICATIONS_ACTION = NAMESPACE + GET_NOTIFICATIONS_METHOD;

	public static final String DEFAULT_APP_VERSION = "1.0";
	/**
	 * Sent as ProjectID in every request and given to the push base class as its sender id.
	 */
	public static final String SENDERID = "0";
	/**
	 * Compared with ResultStatus.StatusCode of the login answer.
	 */
	public static final int SERVER_SUCCESS_CODE = 200;

	// RequestService commands
	public static final int IGNITION_STATUS_ON = 1;
	/**
	 * Sent as RequestFor in a LoginRequest for RequestService.
	 */
	public static final int IGNITION_STATUS_OFF = 2;
	public static final int PARKING_STATUS_ON = 3;
	public static final int PARKING_STATUS_OFF = 4;

	// Intent extras
	public static final String DEVICEID = "DeviceID";
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String DATETIME = "DateTime";
	public static final String HEADING = "Heading";
	public static final String SPEED = "SpeedKPH";
	public static final String DISTANCE = "TotalDistance";
	/**
	 * MapView reads this extra with get(), so it may be put as a String or an int.
	 */
	public static final String IGNITION = "Ignition";
	public static final String STATUS = "Status";
	/**
	 * MapView reads this extra with getInt, so it must be put as an int, or it shows as Off.
	 */
	public static final String ACSTATUS1 = "ACStatus1";
	public static final String TEMPERATURE = "Temp1";
	public static final String VEHICLE_TYPE = "Vehicletype";
	public static final String ACSTATUS = "Acstatus";

	// table LocationDetails
	public static final String LocationDetails_Table = "LocationDetails";
	/**
	 * These must match both the CREATE TABLE in PersistenceManager and the reads in
	 * DeviceListDataBase.
	 */
	public static final String ACStatus_Column = "ACStatus";
	public static final String DateTime_Column = "DateTime";
	public static final String DeviceId_Column = "DeviceId";
	public static final String DeviceType_Column = "DeviceType";
	public static final String DisplayName_Column = "DisplayName";
	public static final String Heading_Column = "Heading";
	public static final String Ignition_Column = "Ignition";
	public static final String Latitude_Column = "Latitude";
	public static final String Longitude_Column = "Longitude";
	public static final String SpeedKPH_Column = "SpeedKPH";
	public static final String Status_Column = "Status";
	public static final String AcStatus1_Column = "AcStatus1";
	public static final String Temperature_Column = "Temperature";
	public static final String Address_Column = "Address";
	/**
	 * Shares the value "Vehicletype" with VEHICLE_TYPE, so the column name and the extra key are
	 * the same string.
	 */
	public static final String Vehicle_type = "Vehicletype";
}
