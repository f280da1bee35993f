/*
 * Lists every LocationDetails row whose DeviceId equals the DEVICEID extra. The id is passed as a
 * bound argument, and rows are ordered by _id descending so the most recently inserted row comes
 * first. Each row's name, vehicle type, status and time are copied into a Result with a new
 * LastLocation, and the list goes to Adapter_LastLocation. Every Result gets the requested id, not
 * the stored column value.
 */
package com.dratara.globaltrackerz;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dratara.globaltrackerz.model.LastLocation;
import com.dratara.globaltrackerz.model.Result;
import com.dratara.globaltrackerz.utills.Constants;

import java.util.ArrayList;

/**
 * The rows stored in LocationDetails for one vehicle (extra DEVICEID), newest first.
 */
public class DeviceListDataBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		String deviceId = getIntent().getStringExtra(Constants.DEVICEID);
		// AUTOINCREMENT ids only grow, so "_id DESC" is the reverse of insertion order.
		Cursor cursor = PersistenceManager.getInstance(this).getWriteHandle().query(
				Constants.LocationDetails_Table, null, Constants.DeviceId_Column + " = ?",
				new String[] { deviceId }, null, null, "_id DESC");
		ArrayList<Result> rows = new ArrayList<Result>();
		while (cursor.moveToNext()) {
			Result row = new Result();
			row.DeviceID = deviceId;
			row.DisplayName = cursor.getString(cursor.getColumnIndexOrThrow(Constants.DisplayName_Column));
			row.Vehicletype = cursor.getInt(cursor.getColumnIndexOrThrow(Constants.Vehicle_type));
			row.LastLocation = new LastLocation();
			// Status is declared TEXT in the table; getInt converts the stored text to a number.
			row.LastLocation.Status = cursor.getInt(cursor.getColumnIndexOrThrow(Constants.Status_Column));
			row.LastLocation.DateTime = cursor.getString(cursor.getColumnIndexOrThrow(Constants.DateTime_Column));
			rows.add(row);
		}
		// Closed once all rows are copied; the Result list holds plain values, not the cursor.
		cursor.close();
		System.out.println("stored rows " + rows.size());
		// The adapter is still set for an empty list; only the empty view's text changes.
		if (rows.isEmpty()) {
			((TextView) findViewById(R.id.empty)).setText("No stored locations");
		}
		((ListView) findViewById(R.id.list)).setAdapter(new Adapter_LastLocation(this, rows));
	}
}
