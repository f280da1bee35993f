/*
 * Tests the dialog opened by long-pressing a vehicle row: which of its six actions each user's
 * flags reveal, and what each action opens or sends. Each test opens a status list with
 * openStatus, long-presses a row, clicks an action, then either builds the started activity with
 * opened or reads the toast and the server's changed vehicle data.
 */
package com.dratara.globaltrackerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratara.globaltrackerz.model.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The actions of the long-press dialog. */
public class VehicleActionsTest extends AppHarness {

	/**
	 * The order here fixes the order of the visibility lists asserted below.
	 */
	static final int[] ACTIONS = { R.id.gotomap, R.id.live_tracking, R.id.getlastlocation, R.id.getlastnotifications,
			R.id.getignitionstatus, R.id.getparkingstatus };

	static List<Integer> visibility(Dialog dialog) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int id : ACTIONS) {
			// Each value is a View constant, so VISIBLE shows as 0 in the expected lists.
			shown.add(dialog.findViewById(id).getVisibility());
		}
		return shown;
	}

	/** Opens the activity that the page started last. */
	static <T extends Activity> ActivityController<T> opened(VehicleMainPage page, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each call opens the next
		// activity started since the previous call.
		return Robolectric.buildActivity(screen, shadowOf(page).getNextStartedActivity()).setup();
	}

	@Test
	public void theDialogShowsTheActionsOfTheUsersFlags() throws Exception {
		Dialog limited = longPress(openStatus("fleet", "fleet123", 0), 0);
		// The fleet user's flags reveal only live tracking, last location and ignition.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
				visibility(limited));

		// With s12 set to 0 all six actions stay visible, but the notifications action then
		// answers with a permission toast instead of opening its list.
		server.user("admin").put("s12", 0);
		Dialog all = longPress(openStatus("admin", "admin123", 0), 0);
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), visibility(all));
		all.findViewById(R.id.getlastnotifications).performClick();
		assertEquals("Permission issue", toast());

		VehicleMainPage none = openStatus("viewer", "viewer123", 0);
		Dialog before = ShadowDialog.getLatestDialog();
		// The viewer has no actions, so a long press shows no dialog and the latest dialog is
		// still the one shown before.
		assertSame(before, longPress(none, 0));
	}

	@Test
	public void liveTrackingFollowsTheVehicleWhileOpen() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		longPress(page, 0).findViewById(R.id.live_tracking).performClick();
		ActivityController<LiveTracking> live = opened(page, LiveTracking.class);
		TextView time = (TextView) live.get().findViewById(R.id.live_time);
		TextView position = (TextView) live.get().findViewById(R.id.live_position);
		assertEquals("16-12-2026 09:30:12", time.getText().toString());
		// The time is filled in on opening, while the position text arrives asynchronously and is
		// awaited.
		await(() -> position.getText().toString().contains("12.9716, 77.5946"));

		server.vehicle("101").with("LastLocation").put("DateTime", "16-12-2026 10:00:00");
		// Advancing the main looper clock by one INTERVAL triggers the next poll, which picks up
		// the new time from the server.
		ShadowLooper.idleMainLooper(LiveTracking.INTERVAL, TimeUnit.MILLISECONDS);
		await(() -> time.getText().toString().equals("16-12-2026 10:00:00"));

		live.pause();
		server.vehicle("101").with("LastLocation").put("DateTime", "16-12-2026 11:00:00");
		// While paused, two whole intervals pass; the sleep and final idle give any late
		// background reply a chance to land before the time is checked as unchanged.
		ShadowLooper.idleMainLooper(LiveTracking.INTERVAL * 2, TimeUnit.MILLISECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals("16-12-2026 10:00:00", time.getText().toString());
	}

	@Test
	public void lastLocationListsTheRowsStoredAtEachHomeLoadNewestFirst() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		server.vehicle("101").with("LastLocation").put("DateTime", "16-12-2026 10:00:00");
		// Signing in again loads home once more, which stores a second row for vehicle 101 with
		// the new time.
		signIn("admin", "admin123");
		longPress(page, 0).findViewById(R.id.getlastlocation).performClick();
		ListView rows = (ListView) opened(page, DeviceListDataBase.class).get().findViewById(R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("16-12-2026 10:00:00", ((Result) rows.getAdapter().getItem(0)).getLastLocation().getDateTime());
		assertEquals("16-12-2026 09:30:12", ((Result) rows.getAdapter().getItem(1)).getLastLocation().getDateTime());
	}

	@Test
	public void notificationsComeFromTheServerOrSayThereAreNone() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		longPress(page, 0).findViewById(R.id.getlastnotifications).performClick();
		NotificationList first = opened(page, NotificationList.class).get();
		ListView list = (ListView) first.findViewById(R.id.list);
		await(() -> list.getAdapter());
		assertEquals(3, list.getAdapter().getCount());
		// Each item is the notification's time, a newline and its message.
		assertEquals("16-12-2026 08:05:00\nOverspeed: 82 km/h", list.getAdapter().getItem(0));

		// The vehicle in row 2 has no notifications, so the list shows its empty view text
		// instead.
		longPress(page, 2).findViewById(R.id.getlastnotifications).performClick();
		NotificationList none = opened(page, NotificationList.class).get();
		await(() -> ((ListView) none.findViewById(R.id.list)).getAdapter());
		assertEquals("No notifications for this vehicle", ((TextView) none.findViewById(R.id.empty)).getText());
	}

	@Test
	public void ignitionAndParkingSendTheirCommandAndShowTheAnswer() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		// Each step names the dialog action, the button of the second dialog it opens, and the
		// toast the server's answer produces.
		Object[][] steps = { { R.id.getignitionstatus, R.id.ignition_on, "Ignition ON command sent to KA01 Bus 7." },
				{ R.id.getignitionstatus, R.id.ignition_off, "Ignition OFF command sent to KA01 Bus 7." },
				{ R.id.getparkingstatus, R.id.parking_disable, "Parking mode disabled for KA01 Bus 7." },
				{ R.id.getparkingstatus, R.id.parking_enable, "Parking mode enabled for KA01 Bus 7." } };
		for (Object[] step : steps) {
			longPress(page, 0).findViewById((Integer) step[0]).performClick();
			ShadowDialog.getLatestDialog().findViewById((Integer) step[1]).performClick();
			assertTrue(await(() -> step[2].equals(toast())));
		}
		// The last ignition command sent was OFF and the last parking command was enable, so the
		// server holds 0 and 1.
		assertEquals(0, server.vehicle("101").path("LastLocation").path("Ignition").asInt());
		assertEquals(1, server.vehicle("101").path("Parking").asInt());

		longPress(page, 0).findViewById(R.id.getignitionstatus).performClick();
		// The network goes away after the ignition dialog is open, so the check must happen when
		// the button is clicked.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ignition_on).performClick();
		assertTrue(await(() -> "Internet is not available.Please check you internet connection.".equals(toast())));
	}
}
