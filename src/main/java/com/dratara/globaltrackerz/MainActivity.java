/*
 * onClick gathers the Android id, phone model and push registration id, serializes a LoginRequest
 * to JSON, and starts LoginTask. The task shows a progress dialog, checks connectivity and calls
 * Login, wrapping the raw answer or an error text in a ServiceResponse. onPostExecute reads
 * ResultStatus, and only on SERVER_SUCCESS_CODE saves credentials, device values and each
 * permission flag to "MyPref" before opening Fragmentum. Every other outcome ends in a toast.
 * imei, phonemodel and regid are fields because onClick sets them and onPostExecute saves them.
 */
package com.dratara.globaltrackerz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.dratara.globaltrackerz.model.LoginRequest;
import com.dratara.globaltrackerz.model.ServiceResponse;
import com.dratara.globaltrackerz.utills.Constants;
import com.dratara.globaltrackerz.utills.VTSUtills;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * The sign-in screen: Login with user name and password; on success the session and the user's
 * permission flags go into "MyPref" and the home screen opens.
 */
public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Keys read from the login answer with getInt and stored under the same names, where
	 * Fragmentum reads them back. If the answer lacks one, getInt throws, nothing is committed,
	 * and the toast shows the status message.
	 */
	static final String[] FLAGS = { "isfv", "s2", "s10", "s11", "s12", "s13", "s14" };
	EditText userName, password;
	SharedPreferences pref;
	String imei, phonemodel, regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.signin).setOnClickListener(this);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		imei = VTSUtills.getIMEI(this);
		phonemodel = Build.MODEL;
		regid = GCMRegistrar.getRegistrationId(this);
		LoginRequest payload = new LoginRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setUserName(userName.getText().toString());
		payload.setPassword(password.getText().toString());
		payload.setIMEI(imei);
		payload.setPhoneModel(phonemodel);
		payload.setRegID(regid);
		payload.setProjectID(Constants.SENDERID);
		try {
			// If serialization throws, no task starts and the user sees nothing.
			new LoginTask().execute(new ObjectMapper().writeValueAsString(payload));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class LoginTask extends AsyncTask<String, Void, ServiceResponse> {
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MainActivity.this, "Loading", "Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			// Starts as failed, so the early return and the catch report an error without setting
			// the flag again.
			serviceResponse.setHavingException(true);
			System.out.println("login task");
			try {
				if (!VTSUtills.isNetworkAvailable(MainActivity.this)) {
					serviceResponse.setResponseMessage("No Internet Connectivity");
					return serviceResponse;
				}
				String result = VTSUtills.callService(Constants.LOGIN_METHOD, Constants.LOGIN_ACTION, params[0]);
				// callService gives null on a SOAP fault, which marks the response failed and sets
				// the retry text.
				serviceResponse.setHavingException(result == null);
				serviceResponse.setResponseMessage(result == null ? "There is a problem on server.Please try again." : result);
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			// Dismissed first so the dialog closes on every path, parse failures included.
			progressDialog.dismiss();
			String message = serviceResponse.getResponseMessage();
			try {
				if (!serviceResponse.isHavingException()) {
					// Expected shape:
					// {"ResultStatus":{"StatusCode":200,"StatusMessage":"..."},"Name":"...","isfv":1,"s2":0,...}.
					JSONObject job = new JSONObject(message);
					JSONObject status = job.getJSONObject("ResultStatus");
					// The message becomes StatusMessage before the code check, so a refused login
					// shows the server's own text.
					message = status.getString("StatusMessage");
					if (status.getInt("StatusCode") == Constants.SERVER_SUCCESS_CODE) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("userNamePreference", userName.getText().toString());
						editor.putString("passwordPreferenmce", password.getText().toString());
						editor.putString("namePreference", job.getString("Name"));
						editor.putString("imeiPreference", imei);
						editor.putString("phoneModelPreference", phonemodel);
						editor.putString("regIdPreference", regid);
						for (String flag : FLAGS) {
							editor.putInt(flag, job.getInt(flag));
						}
						// commit writes synchronously, so Fragmentum, started next, reads the new
						// values.
						editor.commit();
						startActivity(new Intent(MainActivity.this, Fragmentum.class));
						finish();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on no network, server fault, parse error or a non-success code. If the JSON
			// could not be read, the text shown is the raw answer, because message was never
			// replaced.
			VTSUtills.openAlert(getApplicationContext(), message);
		}
	}
}
