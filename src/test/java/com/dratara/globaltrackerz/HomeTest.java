/*
 * Checks sign-in and the home screen end to end: each test drives MainActivity or Fragmentum
 * through the AppHarness helpers against the tracking server loaded from fleet.json, then asserts
 * on toasts, started intents, the pie chart's labels and centre text, and the LocationDetails
 * table. The server's data is reloaded before each test, so an edit such as clearing a vehicle's
 * LastLocation holds only for that test.
 */
package com.dratara.globaltrackerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ImageView;

import com.dratara.globaltrackerz.model.DeviceListResponseWrapper;
import com.dratara.globaltrackerz.utills.VTSUtills;
import com.github.mikephil.charting.charts.PieChart;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sign in and the home chart. */
public class HomeTest extends AppHarness {

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		MainActivity main = typeCredentials("admin", "wrong");
		// The sign-in answer arrives asynchronously, so await keeps idling the main looper until a
		// toast exists; a null next intent afterwards proves no screen was started.
		assertEquals("Invalid user name or password.", await(() -> toast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void homeCountsEachStatusStoresEachVehicleAndShowsThePicture() throws Exception {
		Fragmentum home = signIn("admin", "admin123");
		PieChart chart = chart(home);
		// Each label is the count, a newline and the status name, in slice order; 3 + 2 + 2 + 1
		// gives the total of 8 in the centre text.
		assertEquals(Arrays.asList("3\nRunning", "2\nStoped", "2\nIdle", "1\nNot working"),
				chart.getData().getXVals());
		assertEquals("Total \n8", chart.getCenterText());
		Cursor rows = PersistenceManager.getInstance(home).getWriteHandle()
				.rawQuery("SELECT DeviceId, DisplayName, Status FROM LocationDetails", null);
		assertEquals(8, rows.getCount());
		rows.moveToLast();
		assertEquals("108 JCB site Loader 24", rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2));
		rows.close();
		// The profile picture is set asynchronously, so it is awaited rather than read at once.
		assertNotNull(await(() -> ((ImageView) home.findViewById(R.id.profile_image)).getDrawable()));
	}

	@Test
	public void aVehicleWithNoLastLocationYetIsLeftOutOfTheCountsTheStoredRowsAndItsStatusList() throws Exception {
		// Clearing vehicle 107's LastLocation drops the Idle count from 2 to 1 and the stored rows
		// from 8 to 7, so 107 is one of the idle vehicles in fleet.json.
		server.vehicle("107").putNull("LastLocation");
		Fragmentum home = signIn("admin", "admin123");
		assertEquals("1\nIdle", chart(home).getData().getXVals().get(2));
		Cursor rows = PersistenceManager.getInstance(home).getWriteHandle().rawQuery("SELECT DeviceId FROM LocationDetails", null);
		assertEquals(7, rows.getCount());
		rows.close();
		// Slice 2 is the Idle slice, so its list now has the one remaining idle vehicle.
		assertEquals(1, list(openStatus("admin", "admin123", 2)).getAdapter().getCount());
	}

	@Test
	public void aSliceOpensItsVehiclesAndAnEmptySliceSaysNoVehicles() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		assertEquals("Running Vehicles", page.getActionBar().getTitle());
		Fragmentum home = signIn("fleet", "fleet123");
		// Slice 3 is Not working, which the fleet user has none of, so the tap only toasts and
		// starts nothing.
		tapSlice(chart(home), 3);
		assertEquals("No Vehicles", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void answersAreMappedSkippingKeysTheModelsDoNotHold() throws Exception {
		// The JSON carries keys the models lack (New, Extra, Other) to prove parsing skips them,
		// and Pwr is the key read back through getPower.
		DeviceListResponseWrapper list = (DeviceListResponseWrapper) VTSUtills.parseServiceResponse(
				"{\"New\":1,\"ResultStatus\":{\"StatusCode\":200},\"Result\":[{\"DeviceID\":\"7\",\"Extra\":[],"
						+ "\"LastLocation\":{\"Status\":23,\"Pwr\":2,\"Other\":\"x\"}}]}",
				DeviceListResponseWrapper.class, RuntimeEnvironment.getApplication()).getResponseObject();
		assertEquals(200, list.getResultStatus().getStatusCode());
		assertEquals("7", list.getResult().get(0).getDeviceID());
		assertEquals(2, list.getResult().get(0).getLastLocation().getPower());
	}
}
