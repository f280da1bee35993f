package com.dratara.globaltrackerz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackingserver.TrackingServer;

/** Shared by the tests: the tracking server stand-in on a free local port, and the user's steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	static TrackingServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = new TrackingServer(0, "stubs/trackingserver/fleet.json");
			server.start();
			System.setProperty("vts.url", "http://127.0.0.1:" + server.getPort() + "/vts/Service.asmx");
		}
		server.reload();
		Fragmentum.welcomecount = 1;
		Fragmentum.alertcount = 1;
	}

	/** Runs the main looper until the probe gives a value (not null, not false). */
	static <T> T await(Callable<T> probe) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static ListView list(VehicleMainPage page) {
		return (ListView) page.findViewById(R.id.deviceList);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The drawable resource that an ImageView of the row shows. */
	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Long-presses a row and gives the dialog shown last. */
	static Dialog longPress(VehicleMainPage page, int position) {
		ListView list = list(page);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		return ShadowDialog.getLatestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static MainActivity typeCredentials(String user, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.username)).setText(user);
		((EditText) main.findViewById(R.id.password)).setText(password);
		main.findViewById(R.id.signin).performClick();
		return main;
	}

	/** Signs in from the launcher and opens the home screen it starts. */
	static Fragmentum openHome(String user, String password) throws Exception {
		MainActivity main = typeCredentials(user, password);
		Intent home = await(() -> shadowOf(main).getNextStartedActivity());
		return Robolectric.buildActivity(Fragmentum.class, home).setup().get();
	}

	/** Signs in and waits for the home chart. */
	static Fragmentum signIn(String user, String password) throws Exception {
		Fragmentum home = openHome(user, password);
		await(() -> chart(home).getData());
		return home;
	}

	static FragmentHome fragment(Fragmentum home) {
		return (FragmentHome) home.getFragmentManager().findFragmentById(R.id.container);
	}

	static PieChart chart(Fragmentum home) {
		ViewGroup relative = (ViewGroup) home.findViewById(R.id.relative1);
		return (PieChart) relative.getChildAt(relative.getChildCount() - 1);
	}

	/** Taps the middle of slice i of the four equal slices (the first starts at 12 o'clock). */
	static void tapSlice(PieChart chart, int i) {
		double angle = Math.toRadians(315 + 90 * i);
		float size = Math.min(chart.getWidth(), chart.getHeight());
		float x = chart.getWidth() / 2f + (float) (0.25 * size * Math.cos(angle));
		float y = chart.getHeight() / 2f - 0.08f * size + (float) (0.25 * size * Math.sin(angle));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Signs in, taps slice i and opens the vehicle list it starts, loaded. */
	static VehicleMainPage openStatus(String user, String password, int slice) throws Exception {
		Fragmentum home = signIn(user, password);
		tapSlice(chart(home), slice);
		Intent list = shadowOf(home).getNextStartedActivity();
		VehicleMainPage page = Robolectric.buildActivity(VehicleMainPage.class, list).setup().get();
		await(() -> list(page).getAdapter());
		return page;
	}
}
