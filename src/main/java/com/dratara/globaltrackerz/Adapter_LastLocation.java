/*
 * Binds a list of Result records to listitem_lastlocation rows, one row per record in list order.
 * getView sets each row's name and tags the row with its Result. When the record has a last
 * location, it also picks an icon from the vehicle type and status and shows the location's
 * date-time. The adapter keeps the caller's list object itself, so later edits to that list change
 * what getCount and getView report.
 */
package com.dratara.globaltrackerz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratara.globaltrackerz.model.Result;
import com.dratara.globaltrackerz.utills.Constants;

import java.util.ArrayList;

public class Adapter_LastLocation extends BaseAdapter {

	private Context context = null;
	/**
	 * The caller's list, indexed by getCount, getItem and getView; a null list makes each of them
	 * throw a NullPointerException.
	 */
	private ArrayList<Result> dataList = null;

	/**
	 * Scratch copy of the type of the row being bound; it is overwritten on every getView call and
	 * read only there.
	 */
	private int m_vehicle_type;

	public Adapter_LastLocation(Context mContext, ArrayList<Result> messages) {
		this.context = mContext;
		this.dataList = messages;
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
		// The row position serves as the id, so an item's id shifts when rows before it are added
		// or removed.
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

			// Both branches inflate a fresh row, so a recycled convertView is not reused and each
			// call returns a new view. The null parent means the layout root's own layout params
			// are not applied.
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(context);
				rowView = inflater.inflate(R.layout.listitem_lastlocation, null);
			} else {
				LayoutInflater inflater = LayoutInflater
						.from(context);
				rowView = inflater.inflate(R.layout.listitem_lastlocation, null);
			}

		TextView deviceName = (TextView) rowView.findViewById(R.id.device_name);
		ImageView vehicleImage = (ImageView) rowView.findViewById(R.id.vehicleimage);
		TextView dateTime = (TextView) rowView.findViewById(R.id.dateView);
		
		deviceName.setText(dataList.get(position).getDisplayName());
		// Code that holds the row view can read its Result back with getTag().
		rowView.setTag(dataList.get(position));
		
		m_vehicle_type = dataList.get(position).getVehicletype();
		// Without a last location the row keeps the layout's default icon and date text; only the
		// name is set.
		if (dataList.get(position).getLastLocation() == null)
			return rowView;
		// Types 1, 2 and 4 have their own icon sets, and any other value, such as 3 or 5, takes
		// the car set. In each set IN_MOTION, IDLING, STOP and NOTWORKING pick the green, yellow,
		// red and blue drawable; a status equal to none of them leaves the default image.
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

		// Shows the date-time string exactly as the last location returns it.
		if (dataList.get(position).getLastLocation() != null)
			dateTime.setText(dataList.get(position).getLastLocation().getDateTime());

		return rowView;
	}

}
