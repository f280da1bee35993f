/*
 * Tests the list of one status's vehicles: the icons of each row, search, swipe refresh, the
 * details screen and the address line built from the Geocoder. Each test reaches the list through
 * openStatus and reads rows built straight from the adapter; the last test replaces Geocoder with
 * a shadow that always gives one address.
 */
package com.dratara.globaltrackerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratara.globaltrackerz.utills.Constants;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The vehicles of one status: rows, search, refresh and the details screen. */
public class VehicleListTest extends AppHarness {

	@Test
	public void rowsOfTheStatusShowTheirOwnIconsAndBattery() throws Exception {
		// Slice 2 is Idle, which holds the bike and the tractor.
		ListView list = list(openStatus("admin", "admin123", 2));
		assertEquals(2, list.getAdapter().getCount());
		View bike = row(list, 0);
		assertEquals("Delivery Bike 3", ((TextView) bike.findViewById(R.id.device_name)).getText());
		// Idle rows use yellow vehicle drawables, where the running bus in the details test uses a
		// green one.
		assertEquals(R.drawable.yellow_bike4, icon(bike, R.id.vehicleimage));
		assertEquals(R.drawable.batteryred, icon(bike, R.id.icon_battery));
		assertEquals(R.drawable.fan_grey, icon(bike, R.id.icon_ac));
		assertEquals(R.drawable.ignition_green, icon(bike, R.id.icon_ignition));
		View tractor = row(list, 1);
		assertEquals(R.drawable.yellow_tractor, icon(tractor, R.id.vehicleimage));
		assertEquals(R.drawable.batterygreen, icon(tractor, R.id.icon_battery));
		assertEquals(R.drawable.fan_red, icon(tractor, R.id.icon_ac));
	}

	@Test
	public void searchNarrowsTheStatusToNamesHoldingTheTextInAnyCase() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		EditText search = (EditText) page.findViewById(R.id.autoSearch);
		// hauler matches BIG HAULER MH12, so the search is a case-insensitive match on part of the
		// name.
		search.setText("hauler");
		assertEquals(1, list(page).getAdapter().getCount());
		assertEquals("BIG HAULER MH12", ((TextView) row(list(page), 0).findViewById(R.id.device_name)).getText());
		search.setText("tractor");
		assertEquals(0, list(page).getAdapter().getCount());
		// When nothing matches, the list empties and the page toasts No Data.
		assertEquals("No Data", toast());
	}

	@Test
	public void swipingReloadsFromTheServerAndNeedsANetwork() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		ListAdapter before = list(page).getAdapter();
		server.vehicle("101").with("LastLocation").put("Ignition", 0);
		page.onRefresh();
		// The refresh puts in a new adapter, so waiting for a different adapter object tells when
		// the reload has finished.
		await(() -> list(page).getAdapter() != before);
		// Ignition 0 on the server turns the row's ignition icon red.
		assertEquals(R.drawable.ignition_red, icon(row(list(page), 0), R.id.icon_ignition));
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		page.onRefresh();
		assertEquals("No Internet Connectivity", toast());
	}

	@Test
	public void tappingAVehicleShowsItsDetailsWithTheMapPermission() throws Exception {
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		// Tapping a row starts MapView with the vehicle's details in its intent.
		list(page).performItemClick(row(list(page), 0), 0, 0);
		Intent details = shadowOf(page).getNextStartedActivity();
		MapView map = Robolectric.buildActivity(MapView.class, details).setup().get();
		String text = ((TextView) map.findViewById(R.id.details)).getText().toString();
		assertTrue(text, text.contains("KA01 Bus 7\nPosition: 12.9716, 77.5946\nDate/Time: 16-12-2026 09:30:12"));
		assertTrue(text, text.contains("Ignition: On\nAC: On\nTemperature: 28.5"));
		assertEquals(R.drawable.green_bus4, icon(map.getWindow().getDecorView(), R.id.vehicle_icon));

		VehicleMainPage limited = openStatus("fleet", "fleet123", 0);
		list(limited).performItemClick(row(list(limited), 0), 0, 0);
		// The fleet user lacks the map action, so tapping a row only toasts.
		assertEquals("Permission issue", toast());
	}

	@Test
	public void detailsShowIgnitionGivenAsTextOrNumber() throws Exception {
		// The same IGNITION extra is given once as the string "0" and once as the int 0; both must
		// read as Off.
		Intent text = new Intent().putExtra(Constants.IGNITION, "0");
		Intent number = new Intent().putExtra(Constants.IGNITION, 0);
		for (Intent intent : Arrays.asList(text, number)) {
			MapView map = Robolectric.buildActivity(MapView.class, intent).setup().get();
			assertTrue(((TextView) map.findViewById(R.id.details)).getText().toString().contains("Ignition: Off"));
		}
	}

	/** A Geocoder whose every lookup gives the one address set here. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Static so the test can fill in the address before the app asks for it; it stays shared
		 * between tests that use this shadow.
		 */
		static Address address = new Address(Locale.UK);

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void theRowsAddressIsBuiltFromTheGeocodersLinesDroppingMissingOnes() throws Exception {
		OneAddressGeocoder.address.setAddressLine(0, "12 Main St");
		OneAddressGeocoder.address.setCountryName("X");
		OneAddressGeocoder.address.setCountryCode("XC");
		View row = row(list(openStatus("admin", "admin123", 0)), 0);
		assertEquals("12 Main St,   X.Country Code: XC", ((TextView) row.findViewById(R.id.address)).getText());
	}
}
