/*
 * Shows a vehicle tracker's home screen: a pie chart of vehicle counts by status, built from a
 * device list fetched over SOAP, plus the per-vehicle actions reached by tapping or long-pressing
 * a list row. The first load starts from onCreateView when the refresh-interval setting is "0" and
 * from onResume otherwise. GetDeviceTask (with a progress dialog) and GetDeviceTaskRefresh (driven
 * by the swipe gesture) then update the chart, cache rows in SQLite and may reschedule a reload
 * through mHandler. State is shared through static fields on the host Fragmentum activity
 * (permissions, greeting and alert counters, image URL, last list) and through the static
 * requestFor and deviceID, which a long-press dialog sets before GetPowerTask sends an ignition or
 * parking command. Credentials come from the "MyPref" preferences and are serialized to JSON as
 * the SOAP argument.
 */
package com.dratara.globaltrackerz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gcm.GCMRegistrar;
import com.dratara.globaltrackerz.model.DeviceListResponseWrapper;
import com.dratara.globaltrackerz.model.GetDeviceRequest;
import com.dratara.globaltrackerz.model.LoginRequest;
import com.dratara.globaltrackerz.model.Result;
import com.dratara.globaltrackerz.model.ServiceResponse;
import com.dratara.globaltrackerz.utills.Constants;
import com.dratara.globaltrackerz.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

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
 * The fragment is its own listener for text changes, TTS start-up, list taps, long presses and
 * swipe refresh, so the host wires this instance in directly. The row views passed to the item
 * callbacks must carry a Result as their tag, because both handlers cast the tag without checking
 * it.
 */
@SuppressLint("NewApi")
public class FragmentHome extends Fragment implements TextWatcher, OnInitListener, OnItemClickListener, OnItemLongClickListener, OnRefreshListener {
	/**
	 * Latest parsed device list, replaced on each successful load. The text filter reads it;
	 * before the first successful load it is null, and the filter's swallowed exception then makes
	 * filtering do nothing.
	 */
	DeviceListResponseWrapper listResponse;
	Fragmentum fragmentum;
	private PersistenceManager manager;
	String appversion, newversn;
	/**
	 * Static, so the command payload builder sees the vehicle and command chosen in the last
	 * dialog. deviceID is overwritten by every row tap or long press, and requestFor must be
	 * assigned before getPowerStatusPayload runs, because the payload copies both values when it
	 * is built.
	 */
	static int requestFor, deviceID;
	SharedPreferences sharedprefs, imagePrefs, sharedpreferences, pref;
	Context context;
	private long lastUpdateTime;
	String imei, phonemodel, regid, username, password;
	RelativeLayout rel;
	Context con;
	/**
	 * Request code that links promptSpeechInput to the matching case in onActivityResult.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	String name = "";
	TextToSpeech textToSpeech = null;
	ImageView record;
	/**
	 * Written by isOnline. Every network-gated path calls isOnline first and then reads this flag
	 * instead of the method's return value.
	 */
	boolean m_haveConnection = false;

	private TranslateAnimation animationToLeft;
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Carries the delayed periodic reload. onStop clears its pending messages, so reloads stop
	 * while the fragment is not visible.
	 */
	private Handler mHandler = new Handler();
	private Handler newHandler = new Handler();
	/**
	 * Retry counter shared by both load tasks. Any successful response resets it to 0, and each
	 * retry increments it. After an error response a retry runs while the count is below 3, so the
	 * fourth failure in a row shows the alert instead. A null response retries only while the
	 * count is below 2.
	 */
	public int counterror = 0;
	/**
	 * Per-load tallies. They grow during one pass over the result list and are set back to 0 after
	 * the chart is drawn, so the next load counts from zero.
	 */
	float runningCount, stoppedCount, idleCount, notWorkingCount;
	private PieChart mChart;
	private Typeface ttf;
	/**
	 * Running total for the chart's centre text; reset to 0 right after use.
	 */
	int sumvehicles = 0;
	/**
	 * Slice sizes are fixed at 1 each, so the four slices always take a quarter of the circle
	 * each. The real counts appear only in the slice labels and the centre total.
	 */
	private float[] yData = { 1, 1, 1, 1 };
	/**
	 * Counts in chart order: index 0 running, 1 stopped, 2 idle, 3 not working. This matches xData
	 * and the first four colours in addData, and the chart click handler indexes it by slice.
	 */
	private float[] statusCounts = new float[4];
	/**
	 * Slice names in the same order as statusCounts. The tapped name is also sent to
	 * VehicleMainPage as the "vehiclecond" extra, so changing a string changes what that screen
	 * receives.
	 */
	private String[] xData = { "Running", "Stoped", "Idle", "Not working" };
	private RelativeLayout mainLayout;
	/**
	 * Read from the default preference "prefselectvolume" and true when the setting is unset; it
	 * only gates the welcome greeting.
	 */
	private boolean speechEnabled;
	/**
	 * Stays empty unless the one-time welcome is chosen in onCreate; onInit speaks whatever it
	 * holds.
	 */
	String textForSpeech = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast when the host is not a Fragmentum. The cast reference is kept, and the code
		// relies on that class's static fields and its LoadImage task.
		if (!(activity instanceof Fragmentum)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet MyListFragment.Communicator");
		}

		fragmentum = (Fragmentum) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		imagePrefs = context.getSharedPreferences("IMGPref", Context.MODE_PRIVATE);
		name = pref.getString("namePreference", null);

		// Speech is on by default. Turning it off only suppresses the greeting text; the TTS
		// engine is still created below.
		speechEnabled = sharedprefs.getBoolean("prefselectvolume", true);
		// If true TTS starts
			if (speechEnabled == true) {
				// Greets only once per process: welcomecount is static on Fragmentum, so after it
				// moves from 1 to 2, later creations of this fragment leave textForSpeech empty.
				if (Fragmentum.welcomecount == 1) {
					textForSpeech = "Welcome " + name;
					Fragmentum.welcomecount = 2;

				}

			}
		
		// Created after textForSpeech is chosen because onInit speaks that text as soon as the
		// engine is ready, with this fragment as the init listener.
		textToSpeech = new TextToSpeech(context, this);

		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads intdevice from the activity's launching intent, defaulting to 0. Only the value 1
		// runs the notification cleanup and alert block below.
		int intgcmdata = getActivity().getIntent().getIntExtra("intdevice", 0);
		Intent intent = new Intent(context, MyService.class);
		// MyService is stopped every time this fragment is created.
		getActivity().stopService(intent);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// create a animation
		animationToLeft = new TranslateAnimation(width, -width, 0, 0);
		animationToLeft.setDuration(12000);
		animationToLeft.setRepeatMode(Animation.RESTART);
		animationToLeft.setRepeatCount(Animation.INFINITE);

		String fontPath = "fonts/world of water.ttf";
		ttf = Typeface.createFromAsset(context.getAssets(), fontPath);

		System.out.println(" INT DATA " + intgcmdata);
		// Cancels notification id 1 and resets GCMIntentService's message count, line list and
		// intdevice flag to empty and zero.
		if (intgcmdata == 1) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
			GCMIntentService.numMessages = 0;
			GCMIntentService.list_line.clear();
			GCMIntentService.intdevice = 0;

			String msg = getActivity().getIntent()
					.getStringExtra("msgtouser");
			String alertType = getActivity().getIntent().getStringExtra(
					"alerttype");

			System.out.println("PV " + alertType + " , " + msg);
			// Only alert type "105" shows the message dialog, and only while the static alertcount
			// is 1. Incrementing it keeps later creations from showing the same alert again.
			if (alertType.equals("105")) {
				if (Fragmentum.alertcount == 1) {
					AlertDialog.Builder adg = new AlertDialog.Builder(
							getActivity());
					adg.setTitle("Global Trackerz");
					adg.setMessage(msg);
					adg.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					adg.show();
					Fragmentum.alertcount = Fragmentum.alertcount + 1;
				}
			}
		}
		// Activity-scoped preferences, separate from the "MyPref" and default files used above;
		// the value is 0 when nothing was stored.
		SharedPreferences prefs = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
	}

	SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view and adds the chart in code, then starts the first load only when
		// automatic refresh is off. mChart must exist before any load finishes, because both tasks
		// draw into it in onPostExecute.
		View view = inflater.inflate(R.layout.piechart, container, false);

		// SwipeRefreshLayout
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.lySwipeRefresh);
		// Swipe-to-refresh is routed to onRefresh, which uses GetDeviceTaskRefresh instead of the
		// task that shows a progress dialog.
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_dark);

		mainLayout = (RelativeLayout) view.findViewById(R.id.relative1);
		// The chart is not in the layout: it is created here and added to relative1 at 750 by 750
		// pixels, centred by the layout's gravity.
		mChart = new PieChart(context);
		mainLayout.setGravity(Gravity.CENTER);
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		mainLayout.addView(mChart, 750, 750);
		mainLayout.setBackgroundResource(R.drawable.two);

		mChart.setDrawHoleEnabled(true);
		// In this chart library the hole and transparent-circle radii are percentages of the chart
		// radius. A rotation angle of 270 degrees starts the first slice, running, at the top.
		mChart.setHoleRadius(30f);
		mChart.setHoleColor(Color.parseColor("#D8D8D8"));
		mChart.setTransparentCircleRadius(10f);
		mChart.setCenterTextSize(18);
		mChart.setRotationAngle(270);
		// enable rotation of the chart by touch
		mChart.setRotationEnabled(true);
		mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex,
					Highlight h) {
				// The slice index from getXIndex is 0 to 3 in xData order. For example, tapping
				// the second slice when statusCounts[1] is 0 shows "No Vehicles"; otherwise it
				// opens VehicleMainPage with vehiclecond "Stoped". Every slice has the same size,
				// so an empty status can still be tapped, which is why zero is checked.
				if (e == null)
					return;

				else {
					int ival = (int) statusCounts[e.getXIndex()];
					if (ival == 0) {
						Toast.makeText(context, "No Vehicles", Toast.LENGTH_SHORT)
								.show();
					}
					else {

						Intent i = new Intent(context, VehicleMainPage.class);
						i.putExtra("vehiclecond", (xData[e.getXIndex()]));
						startActivity(i);
					}
				}
			}

			@Override
			public void onNothingSelected() {

			}
		});
		// The legend sits below the chart in white text and lists the count-and-name labels built
		// in addData.
		Legend l = mChart.getLegend();
		l.setPosition(LegendPosition.BELOW_CHART_CENTER);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);
		l.setTextColor(Color.WHITE);
		l.setTextSize(14f);

		// Runs only when periodic refresh is off; otherwise onResume performs the first load.
		loadDeviceList();
		return view;

	}

	/**
	 * Asks the system recognizer for free-form US English with the speech_prompt text. The result
	 * comes back to onActivityResult under REQ_CODE_SPEECH_INPUT, and a device with no recognizer
	 * gets a toast instead of an ActivityNotFoundException.
	 */
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receiving speech input
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("REQUSET CODE " + requestCode);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (data != null) {
				data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			}

			break;
		}

		}
	}

	/**
	 * Loads only when "prefrefreshtiming" is "0". A non-zero interval leaves the first load to
	 * onResume, so on a fresh start with a connection exactly one of the two paths fires.
	 */
	void loadDeviceList() {

		if (sharedpreferences.getString("prefrefreshtiming", "0").equals("0")) {

			isOnline();

			if (m_haveConnection) {

				GetDeviceTask task = new GetDeviceTask(getActivity());
				task.execute(getDeviceListPayload());
			} else {

				Toast.makeText(context, "No Internet Connectivity",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A row tap opens MapView for that vehicle only when the device is online, the row's
		// Result has a last location, and mapPermission is non-zero. A row without a location does
		// nothing.
		isOnline();
		if (m_haveConnection) {

			Result itemClickResult = (Result) arg1.getTag();

			if (itemClickResult.getLastLocation() != null) {
				if (Fragmentum.mapPermission == 0) {
					Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT).show();
				} else {
					String m_deviceId = itemClickResult.DeviceID
							.toString();
					// The ID goes through its string form into the static deviceID, which is also
					// sent as "device_id". parseInt throws NumberFormatException if the ID is not
					// a whole number.
					deviceID = Integer.parseInt(m_deviceId); // String to Integer
					System.out.println("SENDING DEVICE ID "
							+ String.valueOf(deviceID));

					Intent mapView = new Intent(context, MapView.class);

					// Location fields are sent as strings by prefixing "". Status, AC status,
					// temperature, vehicle type and the AC flag keep their own types, so MapView
					// must read them with matching getters.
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
					mapView.putExtra(Constants.IGNITION, ""
							+ itemClickResult.getLastLocation()
									.getIgnition());
					mapView.putExtra(Constants.STATUS, itemClickResult
							.getLastLocation().getStatus());
					mapView.putExtra(Constants.ACSTATUS1, itemClickResult
							.getLastLocation().getACStatus1());
					mapView.putExtra(Constants.TEMPERATURE,
							itemClickResult.getLastLocation().getTemp1());
					mapView.putExtra(Constants.VEHICLE_TYPE,
							itemClickResult.getVehicletype());

					mapView.putExtra(Constants.ACSTATUS,
							itemClickResult.isAcstatus());
					mapView.putExtra("device_id", deviceID);
					startActivity(mapView);
				}
			}
		} else {
			Toast.makeText(context, "Please connect to the Internet!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Builds the action dialog for the pressed vehicle. The dialog opens only when isfv or at
		// least one permission flag is non-zero; otherwise a long press does nothing. Returning
		// true consumes the press in every case.
		isOnline();
		if (m_haveConnection) {
			if (Fragmentum.isfv != 0 || Fragmentum.liveTrackingPermission != 0 || Fragmentum.lastLocationPermission != 0
					|| Fragmentum.mapPermission != 0 || Fragmentum.notificationsPermission != 0
					|| Fragmentum.ignitionPermission != 0 || Fragmentum.parkingPermission != 0) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog);



				final Result itemClickResult = (Result) arg1.getTag();

				String m_deviceId = itemClickResult.DeviceID
						.toString();
				// Setting the static deviceID here is what ties the later ignition and parking
				// commands to this vehicle.
				deviceID = Integer.parseInt(m_deviceId); // String to Integer

				// Getting fields and setting onClickListener to them
				dialog.setTitle(itemClickResult.DisplayName.toString());

				Button m_gotomap = (Button) dialog.findViewById(R.id.gotomap);
				Button m_liveTracking = (Button) dialog
						.findViewById(R.id.live_tracking);
				Button m_getLastLocation = (Button) dialog
						.findViewById(R.id.getlastlocation);
				Button m_getLastNotification = (Button) dialog
						.findViewById(R.id.getlastnotifications);
				Button m_getIgnitionStatus = (Button) dialog
						.findViewById(R.id.getignitionstatus);
				Button m_getParkingStatus = (Button) dialog
						.findViewById(R.id.getparkingstatus);
				System.out.println("SSSSSSSSSS " + Fragmentum.isfv);
				// When isfv is 0, each action button is hidden if its own permission is 0. When
				// isfv is non-zero, all six stay visible, so each click handler below checks its
				// permission again and shows "Permission issue" instead of acting.
				if (Fragmentum.isfv == 0) {
					if (Fragmentum.liveTrackingPermission == 0) {

						m_liveTracking.setVisibility(View.GONE);
					}
				}
				if (Fragmentum.isfv == 0) {
					if (Fragmentum.mapPermission == 0) {

						m_gotomap.setVisibility(View.GONE);
					}
				}
				if (Fragmentum.isfv == 0) {
					if (Fragmentum.lastLocationPermission == 0) {

						m_getLastLocation.setVisibility(View.GONE);
					}
				}
				if (Fragmentum.isfv == 0) {
					if (Fragmentum.notificationsPermission == 0) {

						m_getLastNotification.setVisibility(View.GONE);
					}
				}
				if (Fragmentum.isfv == 0) {
					if (Fragmentum.ignitionPermission == 0) {

						m_getIgnitionStatus.setVisibility(View.GONE);
					}
				}
				if (Fragmentum.isfv == 0) {
					if (Fragmentum.parkingPermission == 0) {

						m_getParkingStatus.setVisibility(View.GONE);
					}
				}
				// Live tracking receives the device ID as a string and the last fix time, or null
				// when the vehicle has no last location.
				m_liveTracking.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (Fragmentum.liveTrackingPermission == 0) {
							Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT)
									.show();
						} else {
							dialog.dismiss();
							Intent mapView = new Intent(context,LiveTracking.class);

							mapView.putExtra("live_tracking",String.valueOf(deviceID));
							mapView.putExtra("live_lasttime", itemClickResult.getLastLocation() != null ? itemClickResult.getLastLocation().getDateTime() : null);
							startActivity(mapView);

						}
					}
				});

				// Opens the stored-row view keyed by DeviceID only when a last location exists.
				// This matches the rows the load tasks write to SQLite, which skip vehicles
				// without a location.
				m_getLastLocation.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.lastLocationPermission == 0) {
							Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT)
									.show();
						} else {
							dialog.dismiss();
							if (itemClickResult.getLastLocation() != null) {

								Intent dataView = new Intent(context,DeviceListDataBase.class);
								dataView.putExtra(Constants.DEVICEID, ""+ itemClickResult.getDeviceID());
								startActivity(dataView);

							} else {
								VTSUtills
										.openAlert(context,
												"Oops! No device location found.");
							}
						}
					}
				});
				// Opens the notification list for this vehicle with its ID and display name.
				m_getLastNotification.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.notificationsPermission == 0) {
							Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT)
									.show();
						} else {
							dialog.dismiss();
							Intent intent = new Intent(context,NotificationList.class);
							intent.putExtra("deviceId",itemClickResult.getDeviceID());
							intent.putExtra("vehichle_name",itemClickResult.DisplayName.toString());
							startActivity(intent);

						}
					}
				});

				// Sends the same MapView extras as onItemClick, so both entry points stay
				// consistent only if both lists are edited together.
				m_gotomap.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.mapPermission == 0) {
							Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT)
									.show();
						} else {
							dialog.dismiss();
							if (itemClickResult.getLastLocation() != null) {
								Intent mapView = new Intent(context,MapView.class);

								mapView.putExtra(Constants.DISPLAY_NAME, ""+ itemClickResult.getDisplayName());
								mapView.putExtra(Constants.LATITUDE, ""+ itemClickResult.getLastLocation().getLatitude());
								mapView.putExtra(Constants.LONGITUDE, ""+ itemClickResult.getLastLocation().getLongitude());
								mapView.putExtra(Constants.DATETIME, ""+ itemClickResult.getLastLocation().getDateTime());
								mapView.putExtra(Constants.HEADING, ""+ itemClickResult.getLastLocation().getHeading());
								mapView.putExtra(Constants.SPEED, ""+ itemClickResult.getLastLocation().getSpeedKPH());
								mapView.putExtra(Constants.DISTANCE, ""	+ itemClickResult.getLastLocation().getTotalDistance());
								mapView.putExtra(Constants.IGNITION, ""	+ itemClickResult.getLastLocation().getIgnition());
								mapView.putExtra(Constants.STATUS, itemClickResult.getLastLocation().getStatus());
								mapView.putExtra(Constants.ACSTATUS1,
										itemClickResult.getLastLocation()
												.getACStatus1());
								mapView.putExtra(Constants.TEMPERATURE,
										itemClickResult.getLastLocation()
												.getTemp1());
								mapView.putExtra(Constants.VEHICLE_TYPE,
										itemClickResult.getVehicletype());
								mapView.putExtra("device_id", deviceID);
								mapView.putExtra(Constants.ACSTATUS,
										itemClickResult.isAcstatus());
								System.out.println("put veh "
										+ itemClickResult.getVehicletype());
								startActivity(mapView);

							} else {
								VTSUtills
										.openAlert(context,
												"Oops! No device location found.");
							}
						}
					}
				});

				// Replaces the action dialog with a second one whose local name shadows the outer
				// dialog. Its on and off buttons set the static requestFor, build the payload from
				// it and deviceID, start GetPowerTask and close the inner dialog. The assignment
				// must come before getPowerStatusPayload because the payload copies requestFor
				// when it is built.
				m_getIgnitionStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.ignitionPermission == 0) {
							Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT)
									.show();
						} else {
							dialog.dismiss();
							final Dialog dialog = new Dialog(getActivity());
							dialog.setContentView(R.layout.power_dialog);
							dialog.setTitle(itemClickResult.DisplayName
									.toString());

							Button m_power_on = (Button) dialog
									.findViewById(R.id.ignition_on);
							Button m_power_off = (Button) dialog
									.findViewById(R.id.ignition_off);

							m_power_on.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									requestFor = Constants.IGNITION_STATUS_ON;
									GetPowerTask task = new GetPowerTask(
											context);
									task.execute(getPowerStatusPayload());
									dialog.dismiss();
								}
							});
							m_power_off
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											requestFor = Constants.IGNITION_STATUS_OFF;
											GetPowerTask newtask = new GetPowerTask(
													context);
											newtask.execute(getPowerStatusPayload());
											dialog.dismiss();
										}
									});
							dialog.show();
						}
					}
				});

				// Same two-step flow as ignition, with the parking layout and the parking on and
				// off request codes.
				m_getParkingStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.parkingPermission == 0) {
							Toast.makeText(context, "Permission issue", Toast.LENGTH_SHORT)
									.show();
						} else {
							dialog.dismiss();
							final Dialog dialog = new Dialog(getActivity());
							dialog.setContentView(R.layout.parking_dialog);
							dialog.setTitle(itemClickResult.DisplayName
									.toString());

							Button m_parking_on = (Button) dialog
									.findViewById(R.id.parking_enable);
							Button m_parking_off = (Button) dialog
									.findViewById(R.id.parking_disable);

							m_parking_on.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									requestFor = Constants.PARKING_STATUS_ON;
									GetPowerTask task = new GetPowerTask(
											context);
									task.execute(getPowerStatusPayload());
									dialog.dismiss();
								}
							});
							m_parking_off
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											requestFor = Constants.PARKING_STATUS_OFF;
											GetPowerTask newtask = new GetPowerTask(
													context);
											newtask.execute(getPowerStatusPayload());
											dialog.dismiss();
										}
									});
							dialog.show();
						}
					}
				});

				// Shown only after all listeners are attached, so no visible button is ever
				// without a handler.
				dialog.show();
			}
		} else {
			Toast.makeText(context, "Please connect to the Internet!", Toast.LENGTH_SHORT)
					.show();
		}
		return true;

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Matches a case-insensitive substring of each display name; for example "ab" matches
		// "Truck AB1". Any exception, including a null list before the first load, is swallowed.
		try {
			Log.d("Text : ", "" + s);
			ArrayList<Result> resultList = new ArrayList<Result>();

			for (Result result : listResponse.getResult()) {

				if (result.getDisplayName().toLowerCase().contains(s.toString().toLowerCase()))
					resultList.add(result);
			}

			DeviceListAdapter adapter = new DeviceListAdapter(context,
					resultList);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {

			int result = textToSpeech.setLanguage(Locale.UK);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				textToSpeech.speak(textForSpeech, TextToSpeech.QUEUE_FLUSH, null);
			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}

	/**
	 * Reads the stored login fields from "MyPref", where an absent key becomes null. It adds the
	 * app version, OS release and project ID and serializes the request with Jackson. On a
	 * serialization error it returns null, and that null is what gets sent as the SOAP argument.
	 */
	private String getDeviceListPayload() {

		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference", null));
		payload.setPassword(pref
				.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference",
				null));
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

	/**
	 * Fetches the device list behind a blocking progress dialog. The post-processing updates
	 * fragment-level state shared with GetDeviceTaskRefresh: the counters, chart, database rows
	 * and reload handler.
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
			// Uses the activity, not the stored context, as the dialog's window. onPostExecute
			// dismisses it before anything else, so the dialog closes even if parsing fails.
			progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {

			// Always returns a ServiceResponse. On success it holds the first property of the SOAP
			// body; a SoapFault body gives the maintenance message, no network gives the
			// no-internet message, and any thrown exception gives "Error Found!". havingException
			// is false only in the success case.
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("device list task");
			try {
				if (VTSUtills.isNetworkAvailable(getActivity())) {

					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;
					// The timeout is 90000 ms. The dotNet flag makes ksoap2 encode the call in the
					// form .NET web services expect.
					HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL,90000);
					androidHttpTransport.call(	Constants.GET_DEVICE_ACTION, envelope);
					if (!(envelope.bodyIn instanceof SoapFault)) {

						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

						result = resultsRequestSOAP.getProperty(0).toString();
						
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if(result!=null)
					{
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
					}
					else
					{
						serviceResponse.setHavingException(true);
						serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse.setResponseMessage("Internet is not available. Please check you internet connection.");
				}

			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			progressDialog.dismiss();
			if (serviceResponse != null) {
				try {
					if (!serviceResponse.isHavingException()) {
						counterror = 0;
						String result = serviceResponse.getResponseMessage();
						// The same response text is parsed twice: once into
						// DeviceListResponseWrapper by VTSUtills, and once as raw JSON for the
						// top-level fields read below.
						ServiceResponse outputObject = VTSUtills
								.parseServiceResponse(result,

										DeviceListResponseWrapper.class,
										getActivity());
						listResponse = (DeviceListResponseWrapper) outputObject
								.getResponseObject();

						System.out.println(" device list result " + result);
						JSONObject job = new JSONObject(result);

						// getString and getInt throw JSONException when a key is missing. A
						// response without AppVer, Result, Add, ImgURL or IsLR therefore jumps to
						// the catch, and the chart and database are left unchanged. Building the
						// JSONArray also requires Result to be an array.
						newversn = job.getString("AppVer");
						new JSONArray(job.getString("Result"));

						job.getString("Add");

						String img1 = job.getString("ImgURL");
						
						int islrp = job.getInt("IsLR");

						System.out.println("GETISLR = " + islrp);
						// IsLR equal to 1 logs the user out: it clears every "MyPref" value,
						// including the stored credentials, starts MainActivity and finishes the
						// host activity.
						if (islrp == 1) {
							SharedPreferences.Editor editor = pref.edit();
							editor.clear();
							editor.commit();
							Intent intent = new Intent(context,
									MainActivity.class);
							startActivity(intent);
							getActivity().finish();

						} 
						else {

							// A new image URL is compared with Fragmentum.imgurl, not with the
							// stored preference. Spaces are encoded before loading, so "my
							// car.png" becomes "my%20car.png". imagename is that encoded URL with
							// a fixed prefix removed, while profilepicPreference keeps the
							// unencoded URL.
							if (img1.equals(Fragmentum.imgurl)) {
								System.out.println("Same Image ");

							} else {
								System.out.println("NEW Image ");
								String img = img1.replaceAll(" ", "%20");

								// load image for cache use and list Behaviour

								new Fragmentum.LoadImage().execute(img);

								Fragmentum.imagename = img.replace(
										"http://www.tracker-host.example/vts/UploadedImages/",
										"");

								SharedPreferences.Editor editor = pref.edit();
								editor.putString(
										"profilepicPreference",
										img1);
								editor.commit();

							}

							System.out.println("version = "
									+ job.getString("AppVer"));

							System.out.println(" Latest App Version " + newversn);

							// Only the server success code updates the chart, the shared
							// Fragmentum list and the database.
							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
								Fragmentum.listResponsefrg = listResponse;

								// status codes: 21 stopped, 22 running, 23 idle, 24 not working
								for (int i = 0; i < listResponse.getResult()
										.size(); i++) {

									// Vehicles without a last location are skipped, as are status
									// codes outside the four constants, so neither counts toward
									// the centre total.
									if (listResponse.getResult().get(i).getLastLocation() == null)
										continue;
									int status = listResponse.getResult().get(i)
											.getLastLocation().getStatus();
									System.out.println("status " + status);
									if (status == Constants.STOP) {
										stoppedCount = stoppedCount + 1;
									} else if (status == Constants.IN_MOTION) {
										runningCount = runningCount + 1;
									} else if (status == Constants.IDLING) {
										idleCount = idleCount + 1;
									} else if (status == Constants.NOTWORKING) {
										notWorkingCount = notWorkingCount
												+ 1;
									}
								}
								System.out.println("SATA a " + runningCount
										+ " ... b " + stoppedCount
										+ " .... c " + idleCount
										+ " ..... d " + notWorkingCount);

								// Copies the tallies into chart order and sums them. For example,
								// 5 running, 2 stopped, 0 idle and 1 not working give statusCounts
								// {5,2,0,1} and centre text "Total" with 8 on the next line.
								statusCounts[0] = runningCount;
								statusCounts[1] = stoppedCount;
								statusCounts[2] = idleCount;
								statusCounts[3] = notWorkingCount;
								for (int i = 0; i < statusCounts.length; i++) {
									sumvehicles = sumvehicles
											+ (int) statusCounts[i];
								}

								mChart.setCenterText("Total \n" + sumvehicles);
								addData();
								// Both the sum and the tallies must return to zero here, because
								// they are fields and each load adds to them.
								sumvehicles = 0;
								notWorkingCount = idleCount = stoppedCount = runningCount = 0;
								// database code
								manager = PersistenceManager
										.getInstance(getActivity());
								// Inserts one row per vehicle that has a last location into
								// LocationDetails_Table through PersistenceManager's write handle.
								// Status is stored as text by appending "".
								sqLiteDatabase = manager.getWriteHandle();
								for (Result resultIteration : listResponse
										.getResult()) {

									if (resultIteration.getLastLocation() == null)
										continue;
									ContentValues contentValues = new ContentValues();

									contentValues
											.put(Constants.ACStatus_Column,
													resultIteration
															.getLastLocation()
															.isACStatus());
									contentValues
											.put(Constants.DateTime_Column,
													resultIteration
															.getLastLocation()
															.getDateTime());
									contentValues.put(
											Constants.DeviceId_Column,
											resultIteration.getDeviceID());
									contentValues
											.put(Constants.DeviceType_Column,
													resultIteration
															.getDeviceType());
									contentValues
											.put(Constants.DisplayName_Column,
													resultIteration
															.getDisplayName());
									contentValues.put(
											Constants.Heading_Column,
											resultIteration.getLastLocation()
													.getHeading());
									contentValues
											.put(Constants.Ignition_Column,
													resultIteration
															.getLastLocation()
															.getIgnition());
									contentValues.put(
											Constants.Latitude_Column,
											resultIteration.getLastLocation()
													.getLatitude());
									contentValues.put(
											Constants.Longitude_Column,
											resultIteration.getLastLocation()
													.getLongitude());
									contentValues.put(
											Constants.SpeedKPH_Column,
											resultIteration.getLastLocation()
													.getSpeedKPH());
									contentValues.put(
											Constants.Status_Column,
											resultIteration.getLastLocation()
													.getStatus() + "");
									contentValues
											.put(Constants.AcStatus1_Column,
													resultIteration
															.getLastLocation()
															.getACStatus1());
									contentValues
											.put(Constants.Temperature_Column,
													resultIteration
															.getLastLocation()
															.getTemp1());
									contentValues.put(Constants.Address_Column,
											"abc");
									contentValues.put(
											Constants.Vehicle_type,
											resultIteration.getVehicletype());
									manager.insertValues(
											sqLiteDatabase,
											Constants.LocationDetails_Table,
											null, contentValues);

								}

								VTSUtills.getTables(context);

								// The non-zero interval is read as milliseconds by postDelayed, so
								// "60000" reloads after one minute. Removing messages with what 0
								// first drops a reload that is already scheduled, because posted
								// runnables carry what 0, and only one stays pending.
								String interval = sharedpreferences.getString("prefrefreshtiming","0");
								if (!interval.equals("0")) {
									mHandler.removeMessages(0);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											GetDeviceTask task = new GetDeviceTask(
													context);
											task.execute(getDeviceListPayload());
										}
									}, Integer.parseInt(interval));
								}
							}

							else {
								
								// A non-success status shows the server's message followed by a
								// prompt to log out and log in again.
								VTSUtills.openAlert(context,listResponse.getResultStatus().getStatusMessage()+ " Please Log out and login again.");
								
							}

						}

					} else {
						// Retries go through GetDeviceTask, so each retry shows its own progress
						// dialog and counts against the shared counterror limit.
						if (counterror < 3) {
							GetDeviceTask task1 = new GetDeviceTask(getActivity());
							task1.execute(getDeviceListPayload());
							counterror++;
						} else {
							VTSUtills.openAlert(getActivity(),
									serviceResponse.getResponseMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				// A null response uses the lower limit of 2 retries and shows no alert once it is
				// reached.
				if (counterror < 2) 
				{

					GetDeviceTask task1 = new GetDeviceTask(getActivity());
					task1.execute(getDeviceListPayload());
					counterror++;

				}
			}
		}
	}

	/**
	 * Sends one ignition or parking command, built by getPowerStatusPayload, to the
	 * request-service method and reports the outcome in a long toast.
	 */
	class GetPowerTask extends AsyncTask<String, Void, ServiceResponse> {

		private Context context = null;
		private ProgressDialog progressDialog = null;
		private String msg = "";

		public GetPowerTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {

			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("power request");

			try {
				if (VTSUtills.isNetworkAvailable(context)) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.REQUEST_SERVICE_METHOD);
					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(	SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;
					// Uses a shorter 60000 ms timeout than the list fetch; failure cases produce
					// messages in the same way as GetDeviceTask.
					HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL,60000);
					androidHttpTransport.call(	Constants.GET_REQUEST_SERVICE_ACTION, envelope);
					if (!(envelope.bodyIn instanceof SoapFault)) {

						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

						result = resultsRequestSOAP
								.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if(result!=null)
					{
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
					}
					else
					{
						serviceResponse.setHavingException(true);
						serviceResponse.setResponseMessage("There is a problem on server.Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse.setResponseMessage("Internet is not available.Please check you internet connection.");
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

			// The toast shows the JSON Result field when the response parses. Any non-JSON text,
			// such as the no-internet or "Error Found" messages set in doInBackground, fails
			// parsing and is shown as it is.
			System.out.println("result = " + result.getResponseMessage());
			try {
				JSONObject jb = new JSONObject(result.getResponseMessage());
				msg = jb.getString("Result");
				System.out.println(" msg -= " + msg);
			} catch (JSONException e1) {
				e1.printStackTrace();
				msg = result.getResponseMessage();
			}

			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a LoginRequest with fixed app version "1", the stored credentials and registration
	 * ID, and an IMEI read fresh from VTSUtills, which is also kept in imei. It adds the static
	 * deviceID and requestFor, then serializes with Jackson; a serialization error returns null.
	 */
	private String getPowerStatusPayload() {

		LoginRequest payload = new LoginRequest();
		payload.setAppVersion("1");
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setPassword(pref
				.getString("passwordPreferenmce", null));
		imei = VTSUtills.getIMEI(context);
		payload.setIMEI(imei);
		payload.setPhoneModel(pref.getString("phoneModelPreference",
				null));
		regid = GCMRegistrar.getRegistrationId(getActivity());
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
	 * A network that is still connecting counts as online. The result is published only through
	 * m_haveConnection.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			m_haveConnection = true;

		} else {
			m_haveConnection = false;
		}
		return false;
	}

	@Override
	public void onResume() {
		// With an interval set, this loads on the first display and on every return after onStop
		// cleared the pending reload. The success path then keeps the cycle running.
		super.onResume();

		if (!sharedpreferences.getString("prefrefreshtiming", "0").equals("0")) {
			isOnline();
			if (m_haveConnection) {

				GetDeviceTask task = new GetDeviceTask(getActivity());
				task.execute(getDeviceListPayload());
			} else {
				Toast.makeText(context, "No Internet Connectivity",	Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onDestroy() {
		// Releases the TTS engine; onStop only halts speech in progress.
		super.onDestroy();
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}

	}

	@Override
	public void onStop() {

		// Stops speech and cancels pending delayed reloads, so no load starts while the fragment
		// is stopped; onResume restarts the cycle.
		super.onStop();
		if (textToSpeech != null) {
			textToSpeech.stop();
		}
		mHandler.removeMessages(0);
		newHandler.removeMessages(0);

	}

	@Override
	public void onRefresh() {
		Log.d("REFRESH", "onRefresh SwipeRefreshLayout");
		isOnline();
		if (m_haveConnection) {

			GetDeviceTaskRefresh task = new GetDeviceTaskRefresh(getActivity());
			task.execute(getDeviceListPayload());
		} else {
			stopSwipeRefresh();
			Toast.makeText(context, "No Internet Connectivity",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the swipe indicator; called when the refresh task finishes and when a swipe is refused
	 * offline.
	 */
	private void stopSwipeRefresh() {
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Same request and result handling as GetDeviceTask, but without a progress dialog and without
	 * checking that Result is an array. Its retries and scheduled reloads use GetDeviceTask.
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
			System.out.println("device list task");
			try {
				if (VTSUtills.isNetworkAvailable(getActivity())) {

					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;
					HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL,90000);
					androidHttpTransport.call(	Constants.GET_DEVICE_ACTION, envelope);
					if (!(envelope.bodyIn instanceof SoapFault)) {

						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

						result = resultsRequestSOAP.getProperty(0).toString();
						
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if(result!=null)
					{
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
					}
					else
					{
						serviceResponse.setHavingException(true);
						serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse.setResponseMessage("Internet is not available. Please check you internet connection.");
				}

			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			// The spinner stops before any processing, so it clears even when parsing throws
			// below.
			stopSwipeRefresh();
			if (serviceResponse != null) {
				try {
					if (!serviceResponse.isHavingException()) {
						counterror = 0;
						String result = serviceResponse.getResponseMessage();
						ServiceResponse outputObject = VTSUtills
								.parseServiceResponse(result,

										DeviceListResponseWrapper.class,
										getActivity());
						listResponse = (DeviceListResponseWrapper) outputObject
								.getResponseObject();

						System.out.println(" device list result " + result);
						JSONObject job = new JSONObject(result);

						newversn = job.getString("AppVer");

						job.getString("Add");

						String img1 = job.getString("ImgURL");
						
						// Missing keys abort processing here exactly as in GetDeviceTask, leaving
						// the chart as it was.
						int islrp = job.getInt("IsLR");

						System.out.println("GETISLR = " + islrp);
						if (islrp == 1) {
							SharedPreferences.Editor editor = pref.edit();
							editor.clear();
							editor.commit();
							Intent intent = new Intent(context,
									MainActivity.class);
							startActivity(intent);
							getActivity().finish();

						} 
						else {

							System.out.println("Image url device list " + img1);
							if (img1.equals(Fragmentum.imgurl)) {
								System.out.println("Same Image ");

							} else {
								System.out.println("NEW Image ");
								String img = img1.replaceAll(" ", "%20");

								// load image for cache use and list Behaviour

								new Fragmentum.LoadImage().execute(img);

								Fragmentum.imagename = img.replace(
										"http://www.tracker-host.example/vts/UploadedImages/",
										"");

								SharedPreferences.Editor editor = pref.edit();
								editor.putString(
										"profilepicPreference",
										img1);
								editor.commit();

							}

							System.out.println("version = "
									+ job.getString("AppVer"));

							System.out.println(" Latest App Version " + newversn);

							// The same success-code gate as in GetDeviceTask; only it updates
							// counts, the shared list and the rows.
							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
								Fragmentum.listResponsefrg = listResponse;

								// status codes: 21 stopped, 22 running, 23 idle, 24 not working
								for (int i = 0; i < listResponse.getResult()
										.size(); i++) {

									if (listResponse.getResult().get(i).getLastLocation() == null)
										continue;
									int status = listResponse.getResult().get(i)
											.getLastLocation().getStatus();
									System.out.println("status " + status);
									if (status == Constants.STOP) {
										stoppedCount = stoppedCount + 1;
									} else if (status == Constants.IN_MOTION) {
										runningCount = runningCount + 1;
									} else if (status == Constants.IDLING) {
										idleCount = idleCount + 1;
									} else if (status == Constants.NOTWORKING) {
										notWorkingCount = notWorkingCount
												+ 1;
									}
								}
								System.out.println("SATA a " + runningCount
										+ " ... b " + stoppedCount
										+ " .... c " + idleCount
										+ " ..... d " + notWorkingCount);

								statusCounts[0] = runningCount;
								statusCounts[1] = stoppedCount;
								statusCounts[2] = idleCount;
								statusCounts[3] = notWorkingCount;
								for (int i = 0; i < statusCounts.length; i++) {
									sumvehicles = sumvehicles
											+ (int) statusCounts[i];
								}

								// Centre text and slice labels come from the fresh counts before
								// the tallies are zeroed on the next lines.
								mChart.setCenterText("Total \n" + sumvehicles);
								addData();
								sumvehicles = 0;
								notWorkingCount = idleCount = stoppedCount = runningCount = 0;
								// database code
								manager = PersistenceManager
										.getInstance(getActivity());
								sqLiteDatabase = manager.getWriteHandle();
								for (Result resultIteration : listResponse
										.getResult()) {

									if (resultIteration.getLastLocation() == null)
										continue;
									ContentValues contentValues = new ContentValues();

									contentValues
											.put(Constants.ACStatus_Column,
													resultIteration
															.getLastLocation()
															.isACStatus());
									contentValues
											.put(Constants.DateTime_Column,
													resultIteration
															.getLastLocation()
															.getDateTime());
									contentValues.put(
											Constants.DeviceId_Column,
											resultIteration.getDeviceID());
									contentValues
											.put(Constants.DeviceType_Column,
													resultIteration
															.getDeviceType());
									contentValues
											.put(Constants.DisplayName_Column,
													resultIteration
															.getDisplayName());
									contentValues.put(
											Constants.Heading_Column,
											resultIteration.getLastLocation()
													.getHeading());
									contentValues
											.put(Constants.Ignition_Column,
													resultIteration
															.getLastLocation()
															.getIgnition());
									contentValues.put(
											Constants.Latitude_Column,
											resultIteration.getLastLocation()
													.getLatitude());
									contentValues.put(
											Constants.Longitude_Column,
											resultIteration.getLastLocation()
													.getLongitude());
									contentValues.put(
											Constants.SpeedKPH_Column,
											resultIteration.getLastLocation()
													.getSpeedKPH());
									contentValues.put(
											Constants.Status_Column,
											resultIteration.getLastLocation()
													.getStatus() + "");
									contentValues
											.put(Constants.AcStatus1_Column,
													resultIteration
															.getLastLocation()
															.getACStatus1());
									contentValues
											.put(Constants.Temperature_Column,
													resultIteration
															.getLastLocation()
															.getTemp1());
									contentValues.put(Constants.Address_Column,
											"abc");
									contentValues.put(
											Constants.Vehicle_type,
											resultIteration.getVehicletype());
									manager.insertValues(
											sqLiteDatabase,
											Constants.LocationDetails_Table,
											null, contentValues);

								}

								VTSUtills.getTables(context);

								// Even a swipe-started load schedules the next automatic reload
								// when an interval is set, replacing any one already pending.
								String interval = sharedpreferences.getString("prefrefreshtiming","0");
								if (!interval.equals("0")) {
									mHandler.removeMessages(0);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											GetDeviceTask task = new GetDeviceTask(
													context);
											task.execute(getDeviceListPayload());
										}
									}, Integer.parseInt(interval));
								}
							}

							else {
								
								VTSUtills.openAlert(context,listResponse.getResultStatus().getStatusMessage()+ " Please Log out and login again.");
								
							}

						}

					} else {
						// Error retries also go through GetDeviceTask, so a failed swipe refresh
						// can bring up progress dialogs.
						if (counterror < 3) {
							GetDeviceTask task1 = new GetDeviceTask(getActivity());
							task1.execute(getDeviceListPayload());
							counterror++;
						} else {
							VTSUtills.openAlert(getActivity(),
									serviceResponse.getResponseMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				if (counterror < 2) {
					GetDeviceTask task1 = new GetDeviceTask(getActivity());
					task1.execute(getDeviceListPayload());
					counterror++;

				}
			}
		}

	}

	/**
	 * Rebuilds the chart from statusCounts. It makes four equal entries from yData and labels of
	 * the form count, newline, name, such as "5\nRunning"; slices take colours in list order. It
	 * must run after statusCounts is filled for the current load.
	 */
	private void addData() {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		for (int i = 0; i < yData.length; i++)
			yVals1.add(new Entry(yData[i], i));

		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < xData.length; i++)
			xVals.add((int) statusCounts[i] + "\n" + xData[i]);

		// create pie data set
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(1f);/* spliter */
		dataSet.setSelectionShift(10f);

		// add many colors
		ArrayList<Integer> colors = new ArrayList<Integer>();

		colors.add(Color.parseColor("#009933"));/* running */
		colors.add(Color.parseColor("#d9262a")); /* stopped */
		colors.add(Color.parseColor("#ffbf00")); /* idle */
		colors.add(Color.parseColor("#6eaeef"));/* not working */
		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);


		// instantiate pie data object now
		PieData data = new PieData(xVals, dataSet);
		// Every slice value is 1, so value text is hidden; the counts are shown only through the
		// labels.
		data.setDrawValues(false);
		data.setValueTextSize(14f);
		data.setValueTextColor(Color.WHITE);



		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		// Forces a redraw so the new data and centre text appear at once.
		mChart.invalidate();

	}
}
