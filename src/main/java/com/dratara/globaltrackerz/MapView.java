/*
 * Builds the screen from Intent extras alone: the title from the display name, an icon chosen by
 * vehicle type and status, and a text block of the vehicle's readings. Most values are read with
 * getString, so an extra put as another type shows as "null". onOff and vehicleIcon are static
 * helpers with no activity state.
 */
package com.dratara.globaltrackerz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratara.globaltrackerz.utills.Constants;

/**
 * The details of one vehicle, from the extras its callers put. No map library is at hand, so the
 * position shows as text.
 */
public class MapView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString(Constants.DISPLAY_NAME));
		// vehicleIcon returns 0 for any status outside 21 to 24, and the layout's own image then
		// stays.
		int icon = vehicleIcon(extras.getInt(Constants.VEHICLE_TYPE), extras.getInt(Constants.STATUS));
		if (icon != 0) {
			((ImageView) findViewById(R.id.vehicle_icon)).setImageResource(icon);
		}
		// IGNITION comes as a String from most callers and as an int from the vehicle list
		((TextView) findViewById(R.id.details)).setText(extras.getString(Constants.DISPLAY_NAME)
				+ "\nPosition: " + extras.getString(Constants.LATITUDE) + ", " + extras.getString(Constants.LONGITUDE)
				+ "\nDate/Time: " + extras.getString(Constants.DATETIME)
				+ "\nSpeed: " + extras.getString(Constants.SPEED) + " km/h"
				+ "\nHeading: " + extras.getString(Constants.HEADING) + "\u00b0"
				+ "\nDistance: " + extras.getString(Constants.DISTANCE) + " km"
				+ "\nIgnition: " + onOff(String.valueOf(extras.get(Constants.IGNITION)))
				+ "\nAC: " + onOff(String.valueOf(extras.getInt(Constants.ACSTATUS1)))
				+ "\nTemperature: " + extras.getString(Constants.TEMPERATURE));
	}

	/**
	 * "1" gives On, "0" gives Off, and anything else gives Unknown, including "null" from a
	 * missing Ignition extra. A missing ACStatus1 reads as getInt's default 0, so it shows Off.
	 */
	static String onOff(String state) {
		return state.equals("1") ? "On" : state.equals("0") ? "Off" : "Unknown";
	}

	// icons by status 21 stopped, 22 running, 23 idle, 24 not working; other types get the car's
	static int vehicleIcon(int type, int status) {
		int[] icons;
		// Each array runs stopped, running, idle, not working; types 3 and 7 and any unlisted
		// value fall to the car icons.
		switch (type) {
		case 1: icons = new int[] { R.drawable.red_bus4, R.drawable.green_bus4, R.drawable.yellow_bus4, R.drawable.blue_bus4 }; break;
		case 2: icons = new int[] { R.drawable.red_truck4, R.drawable.green_truck4, R.drawable.yellow_truck4, R.drawable.blue_truck4 }; break;
		case 4: icons = new int[] { R.drawable.red_bike4, R.drawable.green_bike4, R.drawable.yellow_bike4, R.drawable.blue_bike4 }; break;
		case 5: icons = new int[] { R.drawable.redbigman, R.drawable.greenbigman, R.drawable.yellowbigman, R.drawable.bluebigman }; break;
		case 6: icons = new int[] { R.drawable.red_erish, R.drawable.green_erish, R.drawable.yellow_erish, R.drawable.blue_erish }; break;
		case 8: icons = new int[] { R.drawable.poplane_red, R.drawable.poplane_green, R.drawable.poplane_yellow, R.drawable.poplane_blue }; break;
		case 9: icons = new int[] { R.drawable.amul_red, R.drawable.amul_green, R.drawable.amul_yellow, R.drawable.amul_blue }; break;
		case 10: icons = new int[] { R.drawable.red_tractor, R.drawable.green_tractor, R.drawable.yellow_tractor, R.drawable.blue_tractor }; break;
		case 11: icons = new int[] { R.drawable.jcb_red, R.drawable.jcb_green, R.drawable.jcb_yellow, R.drawable.jcb_blue }; break;
		default: icons = new int[] { R.drawable.red_car4, R.drawable.green_car4, R.drawable.yellow_car4, R.drawable.blue_car4 };
		}
		// Example: type 2 with status 22 gives index 22 - 21 = 1, the green truck; status 0 or 25
		// gives 0, meaning no icon.
		return status >= Constants.STOP && status <= Constants.NOTWORKING ? icons[status - Constants.STOP] : 0;
	}
}
