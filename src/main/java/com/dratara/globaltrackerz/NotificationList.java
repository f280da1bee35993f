/*
 * Fetches one vehicle's notifications in a background task and lists each as its time and message
 * on two lines. The request reuses the session in "MyPref" plus the vehicle's DeviceID, and each
 * entry of the answer's "Result" array supplies DateTime and Message. An empty list shows message
 * in the empty view.
 */
package com.dratara.globaltrackerz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratara.globaltrackerz.model.LoginRequest;
import com.dratara.globaltrackerz.utills.Constants;
import com.dratara.globaltrackerz.utills.VTSUtills;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's notifications of one vehicle (extras deviceId, vehichle_name).
 */
public class NotificationList extends Activity {

	String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		deviceId = getIntent().getStringExtra("deviceId");
		setTitle(getIntent().getStringExtra("vehichle_name"));
		new NotificationTask().execute();
	}

	class NotificationTask extends AsyncTask<Void, Void, ArrayList<String>> {
		/**
		 * Shown for an empty but successful answer; doInBackground replaces it on any exception,
		 * and onPostExecute reads it afterwards on the UI thread.
		 */
		private String message = "No notifications for this vehicle";

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
			LoginRequest payload = new LoginRequest();
			payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
			payload.setUserName(pref.getString("userNamePreference", null));
			payload.setPassword(pref.getString("passwordPreferenmce", null));
			payload.setIMEI(pref.getString("imeiPreference", null));
			// The request holds DeviceID as an int, so the string extra is parsed here.
			payload.setDeviceID(Integer.parseInt(deviceId));
			payload.setProjectID(Constants.SENDERID);
			ArrayList<String> lines = new ArrayList<String>();
			try {
				String result = VTSUtills.callService(Constants.GET_NOTIFICATIONS_METHOD,
						Constants.GET_NOTIFICATIONS_ACTION, new ObjectMapper().writeValueAsString(payload));
				// A SOAP fault (null answer), a missing "Result" key or a bad entry all end in the
				// catch, and the lines added before the failure are kept.
				JSONArray notifications = new JSONObject(result).getJSONArray("Result");
				for (int i = 0; i < notifications.length(); i++) {
					JSONObject notification = notifications.getJSONObject(i);
					lines.add(notification.getString("DateTime") + "\n" + notification.getString("Message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "Error Found!";
			}
			return lines;
		}

		@Override
		protected void onPostExecute(ArrayList<String> lines) {
			// The adapter is set even when the list is empty, so the list view always gets one.
			if (lines.isEmpty()) {
				((TextView) findViewById(R.id.empty)).setText(message);
			}
			((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(NotificationList.this,
					android.R.layout.simple_list_item_1, lines));
		}
	}
}
