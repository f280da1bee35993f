package com.dratara.globaltrackerz.utills;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.dratara.globaltrackerz.PersistenceManager;
import com.dratara.globaltrackerz.model.ServiceResponse;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Helpers shared by the screens: network state, the phone's id, server calls and answers.
 */
public class VTSUtills {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	// The Android id needs no phone-state permission.
	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Maps the JSON answer onto the given class; keys the class does not hold are skipped.
	 */
	public static ServiceResponse parseServiceResponse(String json, Class<?> responseClass,
			Context context) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ServiceResponse serviceResponse = new ServiceResponse();
		serviceResponse.setResponseObject(objectMapper.readValue(json, responseClass));
		serviceResponse.setResponseMessage(json);
		return serviceResponse;
	}

	/**
	 * Calls a server method with the JSON payload as its argument and returns the answer's first
	 * property, or null when the server answers with a fault.
	 */
	public static String callService(String method, String action, String payload) throws IOException {
		SoapObject request = new SoapObject(Constants.NAMESPACE, method);
		request.addProperty("argument", payload);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		new HttpTransportSE(Constants.URL, 60000).call(action, envelope);
		if (envelope.bodyIn instanceof SoapFault) {
			return null;
		}
		return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
	}

	// Callers pass the application context, so the text shows as a toast.
	public static void openAlert(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void getTables(Context context) {
		Cursor cursor = PersistenceManager.getInstance(context).getWriteHandle().rawQuery(
				"SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (cursor.moveToNext()) {
			System.out.println("TABLE " + cursor.getString(0));
		}
		cursor.close();
	}
}
