/*
 * Polls GetDeviceList every INTERVAL milliseconds while the screen is in the foreground. onResume
 * posts the poll runnable, which starts a LiveTask and reposts itself, and onPause removes it so
 * no more polls are scheduled. Each LiveTask rebuilds the request from the session in "MyPref" and
 * picks the vehicle whose id matches the extra. It then updates title, time and position on the UI
 * thread. A failed or unmatched poll leaves the shown values unchanged.
 */
package com.dratara.globaltrackerz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dratara.globaltrackerz.model.DeviceListResponseWrapper;
import com.dratara.globaltrackerz.model.GetDeviceRequest;
import com.dratara.globaltrackerz.model.Result;
import com.dratara.globaltrackerz.utills.Constants;
import com.dratara.globaltrackerz.utills.VTSUtills;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Follows one vehicle (extra live_tracking, its device id): shows the last time it was given, then
 * its newest position and time, asking GetDeviceList again every few seconds while open.
 */
public class LiveTracking extends Activity {

	/**
	 * In milliseconds: 5000 gives about twelve requests a minute while the screen is open.
	 */
	static final int INTERVAL = 5000;
	String deviceId;
	TextView liveTime, livePosition;
	private Handler mHandler = new Handler();
	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			new LiveTask().execute();
			// Reposting does not wait for the previous LiveTask; with execute() the tasks run one
			// at a time, so slow answers queue up behind each other.
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_tracking);
		deviceId = getIntent().getStringExtra("live_tracking");
		liveTime = (TextView) findViewById(R.id.live_time);
		livePosition = (TextView) findViewById(R.id.live_position);
		// The time handed in by the caller shows until the first poll answers.
		liveTime.setText(getIntent().getStringExtra("live_lasttime"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// post, not postDelayed, so the first request starts at once on each resume.
		mHandler.post(poll);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops only future runs; a LiveTask already started still finishes and updates the views.
		mHandler.removeCallbacks(poll);
	}

	class LiveTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
			GetDeviceRequest payload = new GetDeviceRequest();
			payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
			payload.setIMEI(pref.getString("imeiPreference", null));
			payload.setPassword(pref.getString("passwordPreferenmce", null));
			payload.setPhoneModel(pref.getString("phoneModelPreference", null));
			payload.setRegID(pref.getString("regIdPreference", null));
			payload.setUserName(pref.getString("userNamePreference", null));
			payload.setMobileOS(Build.VERSION.RELEASE);
			payload.setProjectID(Constants.SENDERID);
			System.out.println("live tracking " + deviceId);
			try {
				String result = VTSUtills.callService(Constants.GET_DEVICE_LIST, Constants.GET_DEVICE_ACTION,
						new ObjectMapper().writeValueAsString(payload));
				DeviceListResponseWrapper list = (DeviceListResponseWrapper) VTSUtills.parseServiceResponse(
						result, DeviceListResponseWrapper.class, LiveTracking.this).getResponseObject();
				for (Result vehicle : list.getResult()) {
					// A vehicle without LastLocation is passed over, because onPostExecute reads
					// its fields.
					if (deviceId.equals(vehicle.getDeviceID()) && vehicle.getLastLocation() != null) {
						return vehicle;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null after an exception, when no vehicle matches, or when the match has no
			// LastLocation.
			return null;
		}

		@Override
		protected void onPostExecute(Result vehicle) {
			if (vehicle != null) {
				setTitle(vehicle.getDisplayName());
				liveTime.setText(vehicle.getLastLocation().getDateTime());
				// For example, latitude 12.5, longitude 77.25 and speed 40 give "Position: 12.5,
				// 77.25" and "Speed: 40.0 km/h", since doubles print with a decimal part.
				livePosition.setText("Position: " + vehicle.getLastLocation().getLatitude() + ", "
						+ vehicle.getLastLocation().getLongitude() + "\nSpeed: "
						+ vehicle.getLastLocation().getSpeedKPH() + " km/h");
			}
		}
	}
}
