/*
 * Shows only the Result records whose last status equals a status chosen elsewhere, one new_design
 * row each. Each row has the device name, a vehicle icon, battery, fan and ignition icons, the
 * date-time and a street address. The constructor filters once into a list the adapter owns and
 * shows a "No Data" Toast when nothing matches. getView then binds each row and relies on that
 * filter having dropped records with no last location. Vehicle type picks a drawable set and
 * status its colour, while power, AC and ignition each map 0, 1 and any other value to three
 * icons. The address comes from address(), which queries the platform Geocoder every time a row is
 * bound.
 */
package com.dratara.globaltrackerz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratara.globaltrackerz.model.LastLocation;
import com.dratara.globaltrackerz.model.Result;
import com.dratara.globaltrackerz.utills.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapterNew extends BaseAdapter {

	private Context context = null;
	private ArrayList<Result> dataList = null;
	/**
	 * Owned by this adapter and filled only in the constructor; dataList points to it, so changes
	 * to the caller's messages list do not reach the rows.
	 */
	private ArrayList<Result> filteredList = new ArrayList<Result>();

	private ArrayList<LastLocation> lastLocations = new ArrayList<LastLocation>();
	/**
	 * Scratch value for the ignition code of the row being bound, read only in getView.
	 */
	private int ignition;


	private int m_vehicle_type;
	/**
	 * Scratch value for the AC code of the row being bound, read only in getView.
	 */
	private int acstatus;

	/**
	 * Keeps only messages whose last status equals VehicleMainPage.selectedStatus. That status is
	 * read once, here, so changing it later affects only adapters built afterwards. message2 is
	 * kept unfiltered.
	 */
	public DeviceListAdapterNew(Context mContext, ArrayList<Result> messages,
			ArrayList<LastLocation> message2) {
		this.context = mContext;
		this.lastLocations = message2;
		
		// keep only the devices whose status matches the selected filter
		for (int i = 0; i < messages.size(); i++) {
			// The null check runs first and short-circuits, so records without a last location are
			// dropped before getStatus is called. Example: with selectedStatus equal to
			// Constants.STOP and messages A (IN_MOTION), B (STOP) and C (no location), only B is
			// kept and getCount returns 1.
			if (messages.get(i).getLastLocation() != null && messages.get(i).getLastLocation().getStatus() == VehicleMainPage.selectedStatus) {
				System.out.println("GOT " + VehicleMainPage.selectedStatus);
				filteredList.add(messages.get(i));

			}
		}

		System.out.println("GOT L" + filteredList.size());
		this.dataList = filteredList;
		
		// The Toast is raised from the constructor, so it appears once, when the adapter is built,
		// not when the list draws.
		if (filteredList.size() == 0) {
			Toast.makeText(context, "No Data", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Result getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position is returned as the id, so ids follow row order rather than the record.
		return id;
	}

	/**
	 * Result of the latest address() call. Each call resets it to null first, so a failed lookup
	 * never returns the previous row's address.
	 */
	String strAddress;

	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Both paths inflate a new row, so a recycled convertView is never reused. The null parent
		// leaves the layout root's layout params unapplied.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(context);
			rowView = inflater.inflate(R.layout.new_design, null);
		} else {
			LayoutInflater inflater = LayoutInflater
					.from(context);
			rowView = inflater.inflate(R.layout.new_design, null);
		}

		TextView deviceName = (TextView) rowView
				.findViewById(R.id.device_name);
		TextView address = (TextView) rowView.findViewById(R.id.address);
		ImageView vehicleImage = (ImageView) rowView
				.findViewById(R.id.vehicleimage);
		TextView dateTime = (TextView) rowView.findViewById(R.id.dateView);

		ImageView icon_ac = (ImageView) rowView.findViewById(R.id.icon_ac);

		ImageView icon_ignition = (ImageView) rowView
				.findViewById(R.id.icon_ignition);
		
		ImageView battery = (ImageView) rowView
				.findViewById(R.id.icon_battery);
		
		deviceName.setText(dataList.get(position).getDisplayName());
		// Code holding the row can recover its Result with getTag().
		rowView.setTag(dataList.get(position));

		m_vehicle_type = dataList.get(position).getVehicletype();
		// getLastLocation() is used here without a null check because the constructor kept only
		// records that have one. acstatus picks the fan icon below: 0 red, 1 green, any other
		// value grey.
		acstatus = dataList.get(position).getLastLocation().getACStatus1();
		
		// The power is that of the row's own vehicle (its Pwr). Power 0 draws the red battery, 1
		// the green one, and any other value the plain icon.
		if(dataList.get(position).getLastLocation().getPower() == 0 ){
			battery.setImageResource(R.drawable.batteryred);
		}else if(dataList.get(position).getLastLocation().getPower() == 1 ){
			battery.setImageResource(R.drawable.batterygreen);	
		}else{
			battery.setImageResource(R.drawable.battery);
		}
		
		//for AC status Green , grey and red
		if (acstatus == 0) {
			icon_ac.setImageResource(R.drawable.fan_red);

		} else if (acstatus == 1) {
			icon_ac.setImageResource(R.drawable.fan_green);

		} else {
			icon_ac.setImageResource(R.drawable.fan_grey);

		}

		// For Ignition status Green , grey and red
		ignition = dataList.get(position).getLastLocation().getIgnition();
		// Same three-way scheme as the fan: 0 draws the red icon, 1 the green one and any other
		// value the grey one.
		if (ignition == 0) {
			icon_ignition.setImageResource(R.drawable.ignition_red);

		} else if (ignition == 1) {
			icon_ignition.setImageResource(R.drawable.ignition_green);

		} else {
			icon_ignition.setImageResource(R.drawable.ignition_grey);

		}

		// Types 1, 2, 4, 5, 6, 8, 9, 10 and 11 each have their own drawable set, and any other
		// value, such as 3 or 7, takes the car set. Within a set, IN_MOTION, IDLING, STOP and
		// NOTWORKING select four drawables, and a status matching none of them leaves the layout's
		// default image.
		if (m_vehicle_type == 1) {// Bus
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.green_bus4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.yellow_bus4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.red_bus4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.blue_bus4);
		} else if (m_vehicle_type == 2) { // Truck
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.green_truck4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.yellow_truck4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.red_truck4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.blue_truck4);
		} else if (m_vehicle_type == 4) { // Bike
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.green_bike4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.yellow_bike4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.red_bike4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.blue_bike4);
		} else if (m_vehicle_type == 5) { // ManBigTruck
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.greenbigman);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.yellowbigman);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.redbigman);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.bluebigman);
		} else if (m_vehicle_type == 6) { // ereesh

			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.green_erish);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.yellow_erish);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.red_erish);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.blue_erish);
		} else if (m_vehicle_type == 8) { // poplan

			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.poplane_green);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.poplane_yellow);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.poplane_red);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.poplane_blue);

		} else if (m_vehicle_type == 9) {

			// Type 9 uses the amul_ drawables, with the same green, yellow, red and blue order by
			// status as the other sets.
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.amul_green);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.amul_yellow);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.amul_red);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.amul_blue);

		} else if (m_vehicle_type == 10) { // tractor

			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.green_tractor);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.yellow_tractor);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.red_tractor);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.blue_tractor);

		} else if (m_vehicle_type == 11) { // Jcb

			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.jcb_green);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.jcb_yellow);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.jcb_red);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.jcb_blue);

		} else { // Car
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION)
				vehicleImage.setImageResource(R.drawable.green_car4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING)
				vehicleImage.setImageResource(R.drawable.yellow_car4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP)
				vehicleImage.setImageResource(R.drawable.red_car4);
			else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING)
				vehicleImage.setImageResource(R.drawable.blue_car4);
		}

		// Holds for any record that passed the constructor's filter; it sets the date-time text,
		// then the address for the location's latitude and longitude.
		if (dataList.get(position).getLastLocation() != null) {
			dateTime.setText(dataList.get(position).getLastLocation()
					.getDateTime());
			double lat = dataList.get(position).getLastLocation()
					.getLatitude();
			double longi = dataList.get(position).getLastLocation()
					.getLongitude();
			// A lookup is made on every bind and getView waits for it. A null from address() is
			// passed to setText as is.
			address.setText(address(lat, longi));
		}

		return rowView;
	}

	/**
	 * Reverse-geocodes one point into a single line of text. Returns null when no geocoder is
	 * present, when the lookup throws IOException, or when it finds nothing; list.get(0) then
	 * throws IndexOutOfBoundsException, which is caught below.
	 */
	public String address(double latitude, double longitude) {
		Geocoder gc = new Geocoder(context);
		strAddress = null;
		// Without a platform geocoder the lookup is skipped and the reset null is returned.
		if (Geocoder.isPresent()) {

			List<Address> list;
			try {
				// Asks for at most one match, so only the first address is ever used.
				list = gc.getFromLocation(latitude, longitude, 1);
				Address address = list.get(0);
				StringBuffer str = new StringBuffer();				
				// String concatenation turns a missing address line, returned as null, into the
				// text "null", which the replacement below strips.
				str.append(address.getAddressLine(0) + ", ");
				str.append(address.getAddressLine(1) + ", ");	
				str.append(address.getAddressLine(2)+ ", ");
				str.append(address.getCountryName() + ".");
				str.append("Country Code: " + address.getCountryCode());

				strAddress = str.toString();
				// Example: lines "L0", null, null with country "C" and code "X" build "L0, null,
				// null, C.Country Code: X", and replace removes both "null," leaving "L0,
				// C.Country Code: X". A null country gives "null." and a null code gives "Country
				// Code: null"; neither contains "null," so both stay.
				if(strAddress.contains("null,")){
					strAddress = strAddress.replace("null,", "");
				}
				
			} catch (IOException e) {
				// Either caught failure happens before strAddress is assigned, so it stays null
				// and the row gets no address instead of an exception.
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		// Returns the built text, or null when no lookup result was used.
		return strAddress;
	}
}
