/*
 * Copies the flags saved at sign-in from "MyPref" into static fields that other screens can read,
 * and fills the header name. It starts an async download of the stored profile picture, and adds
 * FragmentHome only on a fresh start so a recreated activity keeps its restored fragment.
 * LoadImage writes into the static profileImage, which onCreate sets before starting the task. The
 * menu opens Settings, or for log out wipes all of "MyPref" and returns to sign-in.
 */
package com.dratara.globaltrackerz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratara.globaltrackerz.model.DeviceListResponseWrapper;

import java.io.InputStream;
import java.net.URL;

/**
 * The home activity: a header with the user's picture and name above FragmentHome. It holds the
 * permission flags stored at sign-in (isfv: all actions; the others one action each, stored under
 * the keys s2, s10, s11, s12, s13 and s14).
 */
public class Fragmentum extends Activity {

	/**
	 * Each flag is 0 when its key is absent, for example after log out has cleared the file.
	 */
	public static int isfv, liveTrackingPermission, mapPermission, lastLocationPermission, notificationsPermission, ignitionPermission, parkingPermission;
	public static int welcomecount = 1;
	public static int alertcount = 1;
	public static String imgurl, imagename;
	public static DeviceListResponseWrapper listResponsefrg;
	/**
	 * Static so the static LoadImage can reach it; it points at the view of the most recently
	 * created instance.
	 */
	static ImageView profileImage;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentum);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		isfv = pref.getInt("isfv", 0);
		liveTrackingPermission = pref.getInt("s2", 0);
		mapPermission = pref.getInt("s10", 0);
		lastLocationPermission = pref.getInt("s11", 0);
		notificationsPermission = pref.getInt("s12", 0);
		ignitionPermission = pref.getInt("s13", 0);
		parkingPermission = pref.getInt("s14", 0);
		((TextView) findViewById(R.id.header_name)).setText(pref.getString("namePreference", ""));
		profileImage = (ImageView) findViewById(R.id.profile_image);
		imgurl = pref.getString("profilepicPreference", "");
		if (!imgurl.isEmpty()) {
			// Spaces become %20 so that a stored address such as "a b.jpg" forms a valid URL; the
			// empty check skips the download when no picture was stored.
			new LoadImage().execute(imgurl.replaceAll(" ", "%20"));
		}
		// A non-null state means the fragment manager restores FragmentHome itself, and adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new FragmentHome()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Settings");
		menu.add(0, 2, 0, "Log out");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, Settings.class));
		} else if (item.getItemId() == 2) {
			// commit clears synchronously, so credentials and every permission flag are gone
			// before the sign-in screen opens.
			pref.edit().clear().commit();
			startActivity(new Intent(this, MainActivity.class));
			// finish removes home from the back stack, so Back on the sign-in screen does not
			// return to it.
			finish();
		}
		return true;
	}

	/**
	 * Downloads a picture and shows it in the header.
	 */
	public static class LoadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// Any failure, such as a bad address or a network error, lands in the catch and
				// yields null. onPostExecute ignores null, so the header keeps its layout image.
				InputStream in = new URL(params[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread; the null check covers a task that finishes before any view
			// was bound.
			if (bitmap != null && profileImage != null) {
				profileImage.setImageBitmap(bitmap);
			}
		}
	}
}
