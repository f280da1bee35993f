/*
 * One process-wide SQLiteOpenHelper for globaltrackerz.db at version 1. getInstance keeps a single
 * instance bound to the application context, and onCreate builds LocationDetails on first open.
 * getWriteHandle and insertValues pass straight through to SQLiteDatabase.
 */
package com.dratara.globaltrackerz;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratara.globaltrackerz.utills.Constants;

/**
 * The app database; LocationDetails gets one row per vehicle at each load of the home screen.
 */
public class PersistenceManager extends SQLiteOpenHelper {

	private static PersistenceManager instance;
	private final Context context;

	private PersistenceManager(Context context) {
		super(context, "globaltrackerz.db", null, 1);
		this.context = context;
	}

	public static synchronized PersistenceManager getInstance(Context context) {
		// The application context is one object per process, so after the first call the
		// comparison holds and the instance is reused. Only the application context is kept, never
		// the Activity that was passed in.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PersistenceManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from Constants. AUTOINCREMENT gives rising _id values, which
		// DeviceListDataBase sorts on to put the newest row first.
		db.execSQL("CREATE TABLE " + Constants.LocationDetails_Table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Constants.ACStatus_Column + " INTEGER, " + Constants.DateTime_Column + " TEXT, "
				+ Constants.DeviceId_Column + " TEXT, " + Constants.DeviceType_Column + " TEXT, "
				+ Constants.DisplayName_Column + " TEXT, " + Constants.Heading_Column + " INTEGER, "
				+ Constants.Ignition_Column + " INTEGER, " + Constants.Latitude_Column + " REAL, "
				+ Constants.Longitude_Column + " REAL, " + Constants.SpeedKPH_Column + " REAL, "
				+ Constants.Status_Column + " TEXT, " + Constants.AcStatus1_Column + " INTEGER, "
				+ Constants.Temperature_Column + " TEXT, " + Constants.Address_Column + " TEXT, "
				+ Constants.Vehicle_type + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getWriteHandle() {
		return getWritableDatabase();
	}

	public long insertValues(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(table, nullColumnHack, values);
	}
}
