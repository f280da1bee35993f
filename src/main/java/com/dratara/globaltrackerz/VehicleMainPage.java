/*
 * Shows the user's tracked vehicles in a list for one condition chosen by the caller, loads that
 * list as JSON from a SOAP web service, and lets the user search it, open a map or other screens,
 * or send ignition and parking commands for a vehicle. onCreate reads the condition, wires the
 * list, search box and swipe-to-refresh, then starts GetDeviceTask with a payload from
 * getDeviceListPayload, which also loads the pref field that later steps read. GetDeviceTask and
 * GetDeviceTaskRefresh post the same device-list call and parse the reply the same way, filling
 * listResponse and lastLocations and setting the list adapter; they differ in the loading
 * indicator they show. Taps and long taps read the Result stored on the row, check connectivity
 * through isOnline and the permission flags held in Fragmentum, and then either start another
 * screen or run GetPowerTask. The static deviceID and requestFor carry the chosen vehicle and
 * command from the dialogs into getPowerStatusPayload.
 */
package com.dratara.globaltrackerz;

import static com.dratara.globaltrackerz.Fragmentum.ignitionPermission;
import static com.dratara.globaltrackerz.Fragmentum.isfv;
import static com.dratara.globaltrackerz.Fragmentum.lastLocationPermission;
import static com.dratara.globaltrackerz.Fragmentum.liveTrackingPermission;
import static com.dratara.globaltrackerz.Fragmentum.mapPermission;
import static com.dratara.globaltrackerz.Fragmentum.notificationsPermission;
import static com.dratara.globaltrackerz.Fragmentum.parkingPermission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.dratara.globaltrackerz.model.DeviceListResponseWrapper;
import com.dratara.globaltrackerz.model.GetDeviceRequest;
import com.dratara.globaltrackerz.model.LastLocation;
import com.dratara.globaltrackerz.model.LoginRequest;
import com.dratara.globaltrackerz.model.Result;
import com.dratara.globaltrackerz.model.ServiceResponse;
import com.dratara.globaltrackerz.utills.Constants;
import com.dratara.globaltrackerz.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as its own listener for search-box edits, text-to-speech init, row taps, row long taps and
 * swipe-to-refresh, so all of that handling lives in this one class.
 */
public class VehicleMainPage extends Activity implements TextWatcher,
		TextToSpeech.OnInitListener, OnItemClickListener,
		OnItemLongClickListener, OnRefreshListener {
	ListView devicesList;
	EditText autoSearch;
	RelativeLayout rel;
	private String VehicleCondition;
	String phonemodel,newversn,regid,imei;
	String name = "";
	String username, password;
	@SuppressWarnings("unused")
	private boolean speechEnabled;
	ImageView record;
	private Typeface ttf;
	/**
	 * Set each time getDeviceListPayload runs, which onCreate triggers before anything else reads
	 * it. getPowerStatusPayload and both list tasks' onPostExecute rely on it already being
	 * assigned.
	 */
	SharedPreferences pref;
	/**
	 * listResponse holds the most recent parsed device list. It is null until a list load has
	 * reached the parsing step, and onTextChanged filters it.
	 */
	DeviceListResponseWrapper listResponse,listResponse1;
	SharedPreferences sharedpreferences;
	/**
	 * Static and public, so the last loaded power values outlive this activity instance and can be
	 * read from other classes; each list load replaces the whole list.
	 */
	public static ArrayList<LastLocation> lastLocations;
	/**
	 * deviceID is the vehicle picked by the last tap or long tap, and requestFor is the command
	 * picked in the ignition or parking dialog; both are read later by getPowerStatusPayload.
	 */
	static int deviceID,requestFor;
	TextToSpeech textToSpeech = null;
	private final int REQ_CODE_SPEECH_INPUT = 100;
	SharedPreferences sharedprefs,imagePrefs;
	String textForSpeech = "",appversion;
	Fragmentum fragmentum;

	/**
	 * Static, so it keeps its value across instances; onCreate only overwrites it when the
	 * condition extra matches one of its four known strings.
	 */
	static int selectedStatus = 0;
	Context context;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Only meaningful right after a call to isOnline, which is where it is written; every handler
	 * calls isOnline immediately before reading it.
	 */
	boolean m_haveConnection = false;
	private long lastUpdateTime;
	private Handler mHandler = new Handler();
	private Handler newHandler = new Handler();
	public int counterror = 0;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_listview_new);
		devicesList = (ListView) findViewById(R.id.deviceList);
		autoSearch = (EditText) findViewById(R.id.autoSearch);
		record = (ImageView) findViewById(R.id.rec);
		// The caller must supply the "vehiclecond" extra; it sets both the action-bar title, for
		// example "Idle Vehicles", and selectedStatus below.
		VehicleCondition = getIntent().getStringExtra("vehiclecond");
		getActionBar().setTitle(VehicleCondition + " Vehicles");
		// String matches are exact and case-sensitive, so a value such as "running" leaves
		// selectedStatus at its previous value.
		if (VehicleCondition.equals("Running")) {
			selectedStatus = Constants.IN_MOTION;
		} else if (VehicleCondition.equals("Stoped")) {
			selectedStatus = Constants.STOP;
		} 
		else if (VehicleCondition.equals("Idle")) {
			selectedStatus = Constants.IDLING;
		} else if (VehicleCondition.equals("Not working")) {
			selectedStatus = Constants.NOTWORKING;
		}
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.lySwipeRefresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light, 
				android.R.color.holo_green_dark);

        // This second call comes after setColorSchemeResources, so its blue-and-white colours are
        // the ones the refresh spinner ends up showing.
        swipeRefreshLayout.setColorScheme(
        		android.R.color.holo_blue_light, android.R.color.white,
        		android.R.color.holo_blue_light, android.R.color.white);
				
		devicesList.setOnItemLongClickListener(this);
		devicesList.setOnItemClickListener(this);
		autoSearch.addTextChangedListener(this);
		// The application context is used for toasts, intents and preferences throughout, so the
		// handlers never depend on a dialog's context.
		context = getApplicationContext();
		GetDeviceTask task = new GetDeviceTask(VehicleMainPage.this);
		// getDeviceListPayload runs here, on the UI thread, before the task starts; that is also
		// what assigns pref for later use.
		task.execute(getDeviceListPayload());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Builds the JSON body for the device-list request from the login values saved in "MyPref",
	 * plus the OS release and the fixed app version and sender id. Any preference that is absent
	 * is sent as null. If Jackson fails to serialise the request, the stack trace is printed and
	 * null is returned, so the task then posts a null argument.
	 */
	private String getDeviceListPayload() {
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference", null));
		// The key is spelled "passwordPreferenmce"; getPowerStatusPayload reads the same spelling,
		// so both stay in step with whatever code saved it.
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setMobileOS(Build.VERSION.RELEASE);
		payload.setProjectID(Constants.SENDERID);
		ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return payloadData;
	}

	// Updates m_haveConnection; the returned value is always false.
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	       m_haveConnection=true;
	    }
	    else
	    {
	    	m_haveConnection=false;
	    }
	    return false;
	}
	

	/**
	 * Pulled from swipe-to-refresh. With a connection it starts the silent refresh task, which
	 * stops the spinner itself when it finishes.
	 */
	@Override
	public void onRefresh() {
		Log.d("REFRESH", "onRefresh SwipeRefreshLayout");
		isOnline();
 		if(m_haveConnection)
		{
			GetDeviceTaskRefresh task = new GetDeviceTaskRefresh(VehicleMainPage.this);
			  task.execute(getDeviceListPayload());
		}
		else
		{
			 // Without a connection no task runs, so the spinner has to be stopped here or it
			 // would keep spinning.
			 stopSwipeRefresh();
			Toast.makeText(context, "No Internet Connectivity", Toast.LENGTH_SHORT).show();
		}
	 
	  }

	private void stopSwipeRefresh()
	{
		 swipeRefreshLayout.setRefreshing(false);
	}
	/**
	 * Opens an action dialog for the long-pressed vehicle. It always returns true, which consumes
	 * the long press so onItemClick does not also fire for it, even when no dialog is shown.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		isOnline();
 		if(m_haveConnection)
		{
		// The dialog appears only if isfv or at least one permission flag is nonzero; when every
		// one is 0 the long press does nothing at all.
		if (isfv!=0||liveTrackingPermission!=0||lastLocationPermission!=0||mapPermission!=0||notificationsPermission!=0||ignitionPermission!=0||parkingPermission!=0)
		{
			final Dialog dialog = new Dialog(VehicleMainPage.this);
			dialog.setContentView(R.layout.dialog);
			// The row view's tag is expected to hold the Result for that row; DeviceID must parse
			// as an int, and its value is kept in the static deviceID for the command dialogs.
			final Result itemClickResult = (Result) view.getTag();
			String m_deviceId = itemClickResult.DeviceID.toString();
			deviceID = Integer.parseInt(m_deviceId);
			dialog.setTitle(itemClickResult.DisplayName.toString());

			Button m_gotomap = (Button) dialog.findViewById(R.id.gotomap);

			Button m_liveTracking = (Button) dialog.findViewById(R.id.live_tracking);
			Button m_getLastLocation = (Button) dialog.findViewById(R.id.getlastlocation);
			Button m_getLastNotification = (Button) dialog.findViewById(R.id.getlastnotifications);
			Button m_getIgnitionStatus = (Button) dialog
					.findViewById(R.id.getignitionstatus);
			Button m_getParkingStatus = (Button) dialog
					.findViewById(R.id.getparkingstatus);
 			System.out.println("SSSSSSSSSS "+isfv);
			// A button is hidden only when isfv is 0 and its own permission is 0. When isfv is
			// nonzero, all six stay visible, and the click handlers below then apply the
			// permission check themselves.
			if (isfv==0&&liveTrackingPermission==0)
			{
				m_liveTracking.setVisibility(View.GONE);
			}
			if (isfv==0&&mapPermission==0)
			{
				m_gotomap.setVisibility(View.GONE);
			}
			if (isfv==0&&lastLocationPermission==0)
			{
				m_getLastLocation.setVisibility(View.GONE);
			}
			if (isfv==0&&notificationsPermission==0)
			{
				m_getLastNotification.setVisibility(View.GONE);
			}
			if (isfv==0&&ignitionPermission==0)
			{
				m_getIgnitionStatus.setVisibility(View.GONE);
			}
			if (isfv==0&&parkingPermission==0)
			{
				m_getParkingStatus.setVisibility(View.GONE);
			}
			m_liveTracking.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The handlers check the permission flag alone, without isfv. For example,
					// with isfv = 1 and liveTrackingPermission = 0 the button is shown, but
					// tapping it only shows "Permission issue".
					if (liveTrackingPermission==0)
					{
						Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
					}
					else
					{
					dialog.dismiss();
					Intent mapView = new Intent(context, LiveTracking.class);
					// The device id goes as a string; the last fix time is passed when a last
					// location exists and null otherwise.
					mapView.putExtra("live_tracking",
							String.valueOf(deviceID));
					mapView.putExtra("live_lasttime", itemClickResult.getLastLocation() != null ? itemClickResult.getLastLocation().getDateTime() : null);
 					startActivity(mapView);
				}}
			});
			m_getLastLocation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lastLocationPermission==0)
					{
						Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
					}
					else
					{
					dialog.dismiss();
					// The data screen is opened only for a vehicle that has a last location;
					// otherwise an alert is shown and no screen starts.
					if (itemClickResult.getLastLocation() != null) {
						Intent dataView = new Intent(context,
								DeviceListDataBase.class);
						dataView.putExtra(Constants.DEVICEID,
								itemClickResult.getDeviceID() + "");
						startActivity(dataView);
					} else {

						VTSUtills.openAlert(context,
								"Oops! No device location found.");
					}
				}}
			});
			m_getLastNotification
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (notificationsPermission==0)
							{
								Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
							}
							else
							{
							dialog.dismiss();
							Intent intent = new Intent(context,
									NotificationList.class);
							intent.putExtra("deviceId",
									itemClickResult.getDeviceID());
							intent.putExtra("vehichle_name",
									itemClickResult.DisplayName.toString());
							startActivity(intent);
						}}
					});
			m_gotomap.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mapPermission==0)
					{
						Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
					}
					else
					{
					dialog.dismiss();
					// Every location field is sent as a string through "" + value; unlike
					// onItemClick, ignition here is also turned into a string.
					if (itemClickResult.getLastLocation() != null) {
						Intent mapView = new Intent(context, MapView.class);
						mapView.putExtra(Constants.DISPLAY_NAME, ""
								+ itemClickResult.getDisplayName());
						mapView.putExtra(Constants.LATITUDE, ""
								+ itemClickResult.getLastLocation()
										.getLatitude());
						mapView.putExtra(Constants.LONGITUDE, ""
								+ itemClickResult.getLastLocation()
										.getLongitude());
						mapView.putExtra(Constants.DATETIME, ""
								+ itemClickResult.getLastLocation()
										.getDateTime());
						mapView.putExtra(Constants.HEADING, ""
								+ itemClickResult.getLastLocation()
										.getHeading());
						mapView.putExtra(Constants.SPEED, ""
								+ itemClickResult.getLastLocation()
										.getSpeedKPH());
						mapView.putExtra(Constants.DISTANCE, ""
								+ itemClickResult.getLastLocation()
										.getTotalDistance());
						mapView.putExtra(Constants.IGNITION, ""+itemClickResult
								.getLastLocation().getIgnition());
						mapView.putExtra(Constants.STATUS, itemClickResult
								.getLastLocation().getStatus());
						mapView.putExtra(Constants.ACSTATUS1, itemClickResult
								.getLastLocation().getACStatus1());

						mapView.putExtra(Constants.TEMPERATURE,itemClickResult
								.getLastLocation().getTemp1());
						mapView.putExtra(Constants.VEHICLE_TYPE,itemClickResult
						 				.getVehicletype());
						// Sent under the literal key "device_id" as an int, next to the
						// Constants-keyed string extras.
						mapView.putExtra("device_id",deviceID);
						mapView.putExtra(Constants.ACSTATUS,itemClickResult
								.isAcstatus());
						System.out.println("put veh "+itemClickResult
				 				.getVehicletype());
						startActivity(mapView);
					} else {

						VTSUtills.openAlert(context,
								"Oops! No device location found.");
					}
				}}
			});
			
			// Opens a second dialog with on and off buttons. Each button sets requestFor before
			// getPowerStatusPayload runs, because the payload reads requestFor at build time
			// together with the deviceID saved by the long press.
			m_getIgnitionStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (ignitionPermission==0)
					{
						Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
					}
					else
					{
					dialog.dismiss();
					final Dialog dialog1 = new Dialog(VehicleMainPage.this);
					dialog1.setContentView(R.layout.power_dialog);
					dialog1.setTitle(itemClickResult.DisplayName.toString());
					Button m_power_on = (Button) dialog1.findViewById(R.id.ignition_on);
					Button m_power_off = (Button) dialog1.findViewById(R.id.ignition_off);
					 m_power_on.setOnClickListener(new View.OnClickListener() {
                          
            			@Override
            			public void onClick(View v)
            			{
            				requestFor =Constants.IGNITION_STATUS_ON;
            				// The task gets the application context for its toast, while its
            				// progress dialog is shown on this activity.
            				GetPowerTask task = new GetPowerTask(context);
            				task.execute(getPowerStatusPayload());
             				dialog1.dismiss();
            			}
                     });
                  m_power_off.setOnClickListener(new View.OnClickListener() {
                          
		         			@Override
		         			public void onClick(View v)
		         			{
		         			requestFor =Constants.IGNITION_STATUS_OFF;
		         			GetPowerTask newtask = new GetPowerTask(context);
		         			newtask.execute(getPowerStatusPayload());
		         			dialog1.dismiss();
		         			}
                  	});
					dialog1.show();
					
				}}
			});
			// Uses the same pattern as ignition, but with the parking constants; the request goes
			// through GetPowerTask as well, so the result reaches the user in the same way.
			m_getParkingStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					if (parkingPermission==0)
					{
						Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
					}
					else
					{
					dialog.dismiss();
					final Dialog dialog1 = new Dialog(VehicleMainPage.this);
					dialog1.setContentView(R.layout.parking_dialog);
					dialog1.setTitle(itemClickResult.DisplayName.toString());
					Button m_parking_on = (Button) dialog1.findViewById(R.id.parking_enable);
					Button m_parking_off = (Button) dialog1.findViewById(R.id.parking_disable);
					 m_parking_on.setOnClickListener(new View.OnClickListener() {
                          
            			@Override
            			public void onClick(View v)
            			{
            				requestFor =Constants.PARKING_STATUS_ON;
            				GetPowerTask task = new GetPowerTask(context);
            				task.execute(getPowerStatusPayload());
             				dialog1.dismiss();
            			}
                     });
                  m_parking_off.setOnClickListener(new View.OnClickListener() {
                          
		         			@Override
		         			public void onClick(View v)
		         			{
		         			requestFor =Constants.PARKING_STATUS_OFF;
		         			GetPowerTask newtask = new GetPowerTask(context);
		         			newtask.execute(getPowerStatusPayload());
		         			dialog1.dismiss();
		         			}
                  	});

					dialog1.show();
				}}
			});
			dialog.show();
		}}
		else
		{
			Toast.makeText(context, "Please connect to the Internet!", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * A plain tap opens the map directly. Nothing happens when the vehicle has no last location;
	 * when mapPermission is 0 a toast is shown instead, whatever isfv holds.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		isOnline();
 		if(m_haveConnection)
		{
		final Result itemClickResult = (Result) arg1.getTag();
		if (itemClickResult.getLastLocation() != null) {
			if(mapPermission==0)
			{
				Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
			}
			else
			{
			String m_deviceId = itemClickResult.DeviceID.toString();
			deviceID = Integer.parseInt(m_deviceId);
				System.out.println("SENDING DEVICE ID " + deviceID + "");
				Intent mapView = new Intent(context, MapView.class);
				System.out.println("IGNI "+itemClickResult
						.getLastLocation().getIgnition());
				mapView.putExtra(Constants.DISPLAY_NAME, ""
						+ itemClickResult.getDisplayName());
				mapView.putExtra(Constants.LATITUDE, ""
						+ itemClickResult.getLastLocation().getLatitude());
				mapView.putExtra(Constants.LONGITUDE, ""
						+ itemClickResult.getLastLocation().getLongitude());
				mapView.putExtra(Constants.DATETIME, ""
						+ itemClickResult.getLastLocation().getDateTime());
				mapView.putExtra(Constants.HEADING, ""
						+ itemClickResult.getLastLocation().getHeading());
				mapView.putExtra(Constants.SPEED, ""
						+ itemClickResult.getLastLocation().getSpeedKPH());
				mapView.putExtra(Constants.DISTANCE, ""
						+ itemClickResult.getLastLocation().getTotalDistance());
				// Ignition is passed with the getter's own type here, not turned into a string as
				// in the long-press dialog.
				mapView.putExtra(Constants.IGNITION,  itemClickResult
						.getLastLocation().getIgnition());
				mapView.putExtra(Constants.STATUS, itemClickResult
						.getLastLocation().getStatus());
				mapView.putExtra(Constants.ACSTATUS1, itemClickResult
						.getLastLocation().getACStatus1());

				mapView.putExtra(Constants.TEMPERATURE,itemClickResult
						.getLastLocation().getTemp1());
				mapView.putExtra(Constants.VEHICLE_TYPE,itemClickResult
		 				.getVehicletype());
				mapView.putExtra(Constants.ACSTATUS,itemClickResult
						.isAcstatus());
				mapView.putExtra("device_id",deviceID);
				startActivity(mapView);
			}
		}}
		else
		{
			Toast.makeText(context, "Please connect to the Internet!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onInit(int status) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Filters the loaded list with a case-insensitive substring match on the display name and
	 * rebuilds the adapter. For example, typing "tr" keeps "Truck 7" and "Metro", and an empty box
	 * keeps every vehicle. Before the first load, listResponse is null; the exception is swallowed
	 * and the list is left as it is.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			Log.d("Text : ", "" + s);
			ArrayList<Result> resultList = new ArrayList<Result>();
			for (Result result : listResponse.getResult()) {
				if (result.getDisplayName().toLowerCase()
						.contains(s.toString().toLowerCase())) {

					resultList.add(result);
				}
			}
			// Only the device list is filtered; lastLocations goes to the adapter as it was
			// loaded.
			DeviceListAdapterNew adapter = new DeviceListAdapterNew(
					context, resultList, lastLocations);
			devicesList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the JSON body for an ignition or parking command. It needs pref already set by
	 * getDeviceListPayload, and deviceID and requestFor set by the dialogs. The IMEI is read fresh
	 * through VTSUtills, while the registration id in the payload comes from the saved preference.
	 * It returns null if serialisation fails.
	 */
	private String getPowerStatusPayload() {
		LoginRequest payload = new LoginRequest();
		payload.setAppVersion("1");
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		imei=VTSUtills.getIMEI(context);
		payload.setIMEI(imei);
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		regid = GCMRegistrar.getRegistrationId(VehicleMainPage.this);
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setDeviceID(deviceID);
		payload.setRequestFor(requestFor);
		payload.setProjectID(Constants.SENDERID);
		ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return payloadData;
	}
	/**
	 * Sends one command in the background behind a modal progress dialog, then shows the server's
	 * answer, or an error text, as a long toast.
	 */
	class GetPowerTask extends AsyncTask<String, Void, ServiceResponse> {
		private Context context = null;
		private ProgressDialog progressDialog = null;
		private String msg="";

		public GetPowerTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(VehicleMainPage.this,
					"Loading", "Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			
			// The single argument is the JSON payload; it is sent as the "argument" property of a
			// SOAP 1.1 request in .NET style, with a 60-second timeout.
			String payload = params[0];
			System.out.println("power request");
			try {
				if (VTSUtills.isNetworkAvailable(context)) {

					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.REQUEST_SERVICE_METHOD);

					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 60000);

					androidHttpTransport.call(
							Constants.GET_REQUEST_SERVICE_ACTION, envelope);

					// A SOAP fault leaves result null, which is reported below as a server problem
					// rather than thrown.
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}

					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("There is a problem on server.Please try again.");
					}

				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available.Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			System.out.println("result = "+ result.getResponseMessage());
			// When the message is JSON with a "Result" string, that string is shown; for example,
			// {"Result":"Done"} shows "Done". Error texts such as "Error Found" are not JSON, so
			// the raw message is shown instead.
			try {
				JSONObject json=new JSONObject(result.getResponseMessage());
				msg=json.getString("Result");
				System.out.println(" msg -= "+msg);
		
			} catch (JSONException e) {
				e.printStackTrace();
				msg = result.getResponseMessage();
			}
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		
		}
	}
	



	/**
	 * Reloads the device list for swipe-to-refresh, without a progress dialog, since the swipe
	 * spinner already shows the load.
	 */
	class GetDeviceTaskRefresh extends AsyncTask<String, Void, ServiceResponse> {
		private Context context = null;

		public GetDeviceTaskRefresh(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("device list task ");
			try {
				if (VTSUtills.isNetworkAvailable(context)) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					request.addProperty("argument", payload);					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;
					// Device-list calls allow 90 seconds, longer than the 60 used for commands.
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 90000);
					androidHttpTransport.call(Constants.GET_DEVICE_ACTION,
							envelope);

					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("The server is under maintenance. Please try again.");
					}

				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available. Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse
						.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);

		// The spinner is stopped before any parsing, so it stops even if the reply is an error or
		// fails to parse.
		stopSwipeRefresh();

 			try {
				if (serviceResponse != null) {
					if (!serviceResponse.isHavingException()) {
						String result = serviceResponse.getResponseMessage();
				 
						// The typed wrapper comes from VTSUtills; the same reply is then parsed
						// again as raw JSON below to read the extra fields.
						ServiceResponse outputObject = VTSUtills.parseServiceResponse(result,
								DeviceListResponseWrapper.class,context);
						 listResponse = (DeviceListResponseWrapper) outputObject
								.getResponseObject();
						System.out.println(" device list result "
		      					+ result);
						// "AppVer", "Add", "ImgURL", "Result" and "IsLR" must all be present. A
						// missing one throws JSONException, the outer catch takes it, and the list
						// is left unchanged.
						JSONObject job = new JSONObject(result);
						String newversn=job.getString("AppVer");
						job.getString("Add");
						String img1=job.getString("ImgURL");
						JSONArray jarray1 = new JSONArray(job.getString("Result"));
									// Entries whose LastLocation is null are skipped, so the list
									// can be shorter than Result. For example, three vehicles
									// where only the middle one has no location give two entries.
									// A "Pwr" that is not an integer aborts the whole update.
									lastLocations = new ArrayList<LastLocation>();
									for (int i = 0; i < jarray1.length(); i++) {
									LastLocation lastLocation=new LastLocation();
													JSONObject job1 = jarray1
									.getJSONObject(i);
							if (job1.isNull("LastLocation"))
								continue;
							JSONObject job2 = new JSONObject(job1.getString("LastLocation"));
							 int power = Integer.parseInt(job2.getString("Pwr"));
 							 
							 lastLocation.setPower(power);
							 
	 						 lastLocations.add(lastLocation);
							
							}
	 				// When IsLR is 1, every entry in "MyPref" is cleared, the app returns to
	 				// MainActivity, and this screen finishes without showing the list.
	 				int islrp=job.getInt("IsLR");
	 				System.out.println("GETISLR = "+islrp);
	 				// The server requests a new login: drop the stored session
	 				if(islrp==1)
	 				{
					SharedPreferences.Editor editor = pref.edit();
					editor.clear();
					editor.commit();
	 				Intent intent = new Intent(context,
	 							MainActivity.class);
	 					startActivity(intent);
	 					finish();
	 				}
	 				else
	 				{
						System.out.println("Image url device list "+img1);
						// The profile image is fetched again only when its URL differs from
						// Fragmentum.imgurl. Spaces become %20, so "my car.png" is requested as
						// "my%20car.png", and the unencoded URL is saved to
						// "profilepicPreference".
						if(img1.equals(Fragmentum.imgurl))
						{
							System.out.println("Same Image ");
						}
								else
								{
									System.out.println("NEW Image ");	
									String img=img1.replaceAll(" ", "%20");
									new Fragmentum.LoadImage().execute(img);
									// imagename is the encoded URL with the fixed upload-folder
									// prefix removed; when the URL lacks that prefix, the whole
									// encoded URL is kept.
									Fragmentum.imagename=img.replace("http://www.tracker-images.example/vts/UploadedImages/", "");
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("profilepicPreference", img1);	
		 							editor.commit();
								}
						System.out.println("version = "+job.getString("AppVer"));
						System.out.println(" Latest App Version "
		      					+ newversn);
						// The list is shown, and shared through Fragmentum.listResponsefrg, only
						// when the wrapper's status code equals SERVER_SUCCESS_CODE; any other
						// code leaves the previous adapter in place.
						if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE)
						{
							Fragmentum.listResponsefrg=listResponse;
							for (int i = 0; i < listResponse.getResult().size(); i++) {
								if (listResponse.getResult().get(i).getLastLocation() != null && listResponse.getResult().get(i).getLastLocation().getStatus()==selectedStatus)
								{
								}
							}
							DeviceListAdapterNew adapter = new DeviceListAdapterNew(
									context, listResponse.getResult(),lastLocations);
							devicesList.setAdapter(adapter);
						}
	 				}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Performs the first load started by onCreate. It makes the same service call and does the
	 * same parsing as the refresh task, but behind a modal progress dialog built on the context
	 * passed in, which is this activity.
	 */
	class GetDeviceTask extends AsyncTask<String, Void, ServiceResponse> {
		private Context context = null;
		private ProgressDialog progressDialog = null;

		public GetDeviceTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "Loading",
					"Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("device list task ");
			try {
				if (VTSUtills.isNetworkAvailable(context)) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					request.addProperty("argument", payload);
	
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 90000);
					androidHttpTransport.call(Constants.GET_DEVICE_ACTION,
							envelope);
			
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("The server is under maintenance. Please try again.");
					}

				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available. Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse
						.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			// The progress dialog is dismissed before parsing, so it closes whether the load
			// succeeded or not. Stopping the swipe spinner as well does no harm when no refresh is
			// running.
			progressDialog.dismiss();

		stopSwipeRefresh();


 			try {
				if (serviceResponse != null) {
					if (!serviceResponse.isHavingException()) {
						String result = serviceResponse.getResponseMessage();

						ServiceResponse outputObject = VTSUtills.parseServiceResponse(result,
								DeviceListResponseWrapper.class,context);
						 listResponse = (DeviceListResponseWrapper) outputObject
								.getResponseObject();
						System.out.println(" device list result "
		      					+ result);
						JSONObject job = new JSONObject(result);
						String newversn=job.getString("AppVer");
						job.getString("Add");
						String img1=job.getString("ImgURL");
						JSONArray jarray1 = new JSONArray(job.getString("Result"));
									lastLocations = new ArrayList<LastLocation>();
									for (int i = 0; i < jarray1.length(); i++) {
									LastLocation lastLocation=new LastLocation();
													JSONObject job1 = jarray1
									.getJSONObject(i);
							if (job1.isNull("LastLocation"))
								continue;
							JSONObject job2 = new JSONObject(job1.getString("LastLocation"));
							 int power = Integer.parseInt(job2.getString("Pwr"));
 							 
							 lastLocation.setPower(power);
							 
	 						 lastLocations.add(lastLocation);
							
							}
	 				// A value of 1 sends the user back to MainActivity and clears the saved
	 				// session, just as in the refresh task.
	 				int islrp=job.getInt("IsLR");
	 				System.out.println("GETISLR = "+islrp);
	 				// The server requests a new login: drop the stored session
	 				if(islrp==1)
	 				{
					SharedPreferences.Editor editor = pref.edit();
					editor.clear();
					editor.commit();
	 				Intent intent = new Intent(context,
	 							MainActivity.class);
	 					startActivity(intent);
	 					finish();
	 				}
	 				else
	 				{
						System.out.println("Image url device list "+img1);
						if(img1.equals(Fragmentum.imgurl))
						{
							System.out.println("Same Image ");
						}
								else
								{
									System.out.println("NEW Image ");	
									String img=img1.replaceAll(" ", "%20");
									new Fragmentum.LoadImage().execute(img);
									Fragmentum.imagename=img.replace("http://www.tracker-images.example/vts/UploadedImages/", "");
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("profilepicPreference", img1);	
		 							editor.commit();
								}
						System.out.println("version = "+job.getString("AppVer"));
						System.out.println(" Latest App Version "
		      					+ newversn);
						// Only a success status code fills the list and updates
						// Fragmentum.listResponsefrg; on the first load, any other code leaves the
						// list empty.
						if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE)
						{
							Fragmentum.listResponsefrg=listResponse;
							for (int i = 0; i < listResponse.getResult().size(); i++) {
								if (listResponse.getResult().get(i).getLastLocation() != null && listResponse.getResult().get(i).getLastLocation().getStatus()==selectedStatus)
								{
								}
							}
							DeviceListAdapterNew adapter = new DeviceListAdapterNew(
									context, listResponse.getResult(),lastLocations);
							devicesList.setAdapter(adapter);
						}
	 				}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	}
