/*
 * Covers what surrounds a signed-in session: the MyPref preferences that hold it, push messages
 * turned into notifications and alert dialogs, BlankActivity2 cancelling a notification, the
 * settings that silence the welcome speech or set a refresh interval, and how home reloads, needs
 * a network and retries. Tests change the server's data or stop it, drive the app through the
 * AppHarness helpers, then assert on preferences, notifications, dialogs, spoken text and toasts.
 */
package com.dratara.globaltrackerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.speech.tts.TextToSpeech;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import trackingserver.TrackingServer;

/** The session, push alerts, BlankActivity2 and the settings. */
public class SessionTest extends AppHarness {

	static SharedPreferences session() {
		// Opens the preferences file that the session is read from; userNamePreference is the key
		// the tests check to see whether a session remains.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** What home says once the speech engine is up. */
	static String spoken(Fragmentum home) {
		TextToSpeech speech = fragment(home).textToSpeech;
		// Robolectric does not run the engine's initialisation itself, so onInit is called by hand
		// with SUCCESS after UK is marked available; the text returned is whatever home spoke in
		// response, and the shadow gives an empty string when nothing was spoken.
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(speech).getLastSpokenText();
	}

	static long alertsSaying(String message) {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly; getShownDialogs
		// accumulates over the test, which lets callers see whether a second alert appeared.
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
				&& !(dialog instanceof ProgressDialog) && message.equals(shadowOf((AlertDialog) dialog).getMessage())).count();
	}

	@Test
	public void aDroppedSessionIsClearedAndSignInOpensFromHomeAndFromTheList() throws Exception {
		Fragmentum home = signIn("admin", "admin123");
		VehicleMainPage page = openStatus("admin", "admin123", 0);
		// Changing the password on the server makes the stored session invalid, so the next
		// refresh must send the user back to MainActivity and clear the username.
		server.user("admin").put("Password", "changed");
		fragment(home).onRefresh();
		assertEquals(MainActivity.class.getName(), await(() -> shadowOf(home).getNextStartedActivity()).getComponent().getClassName());
		assertNull(session().getString("userNamePreference", null));

		// The username is written back so the second half proves the list page also clears it, and
		// finishes itself, on its own.
		session().edit().putString("userNamePreference", "admin").commit();
		page.onRefresh();
		assertEquals(MainActivity.class.getName(), await(() -> shadowOf(page).getNextStartedActivity()).getComponent().getClassName());
		assertTrue(page.isFinishing());
		assertNull(session().getString("userNamePreference", null));
	}

	@Test
	public void aFailedListShowsTheServersMessageAndLogOutEndsTheSession() throws Exception {
		// openHome returns as soon as home starts, without waiting for chart data as signIn does.
		Fragmentum home = openHome("suspended", "suspended123");
		assertEquals("Your account is suspended. Please Log out and login again.", await(() -> toast()));
		// Menu item 2 is log out; every preference must be gone afterwards, not only the username.
		shadowOf(home).clickMenuItem(2);
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(session().getAll().isEmpty());
	}

	@Test
	public void aPushIsNotifiedAndOpensHomeWhichShowsAlert105Once() throws Exception {
		signIn("admin", "admin123");
		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "Overspeed: 95 km/h")
				.putExtra("alerttype", "105");
		// The push intent, with its message and alert type 105, is handed straight to the service
		// instead of going through the GCM receiver.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		Notification notification = await(() -> shadowOf(notifications()).getNotification(1));
		assertEquals("Overspeed: 95 km/h", shadowOf(notification).getContentText());

		// A tap is imitated by building Fragmentum from the intent saved in the notification's
		// PendingIntent; opening it must cancel notification 1 and reset the three
		// GCMIntentService counters.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildActivity(Fragmentum.class, tapped).setup();
		assertNull(shadowOf(notifications()).getNotification(1));
		assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(GCMIntentService.numMessages, GCMIntentService.list_line.size(),
				GCMIntentService.intdevice));
		assertEquals(1, alertsSaying("Overspeed: 95 km/h"));
		// Opening home from the same intent again must not raise a second alert, so the cumulative
		// count stays at 1.
		Robolectric.buildActivity(Fragmentum.class, tapped).setup();
		assertEquals(1, alertsSaying("Overspeed: 95 km/h"));
	}

	@Test
	public void blankActivity2CancelsNotification0OnlyForValue2() {
		Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "alerts").build();
		notifications().notify(0, notification);
		Intent other = new Intent(RuntimeEnvironment.getApplication(), BlankActivity2.class).putExtra("value1", 1);
		// BlankActivity2 finishes straight away for any value1, but notification 0 is cancelled
		// only when value1 is 2.
		assertTrue(Robolectric.buildActivity(BlankActivity2.class, other).create().get().isFinishing());
		assertNotNull(shadowOf(notifications()).getNotification(0));
		Intent two = new Intent(other).putExtra("value1", 2);
		assertTrue(Robolectric.buildActivity(BlankActivity2.class, two).create().get().isFinishing());
		assertNull(shadowOf(notifications()).getNotification(0));
	}

	@Test
	public void welcomeSpeechIsSaidOncePerRunAndNotWhenSwitchedOff() throws Exception {
		Fragmentum home = signIn("admin", "admin123");
		assertEquals("Welcome Asha Rao", spoken(home));
		// A second sign-in in the same run says nothing; AppHarness resets welcomecount to 1
		// before each test, so the first sign-in of a test always speaks.
		assertEquals("", spoken(signIn("admin", "admin123")));

		shadowOf(home).clickMenuItem(1);
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((CheckBoxPreference) settings.findPreference("prefselectvolume")).setChecked(false);
		// welcomecount is reset here so that only the unchecked prefselectvolume preference can
		// account for the silence.
		Fragmentum.welcomecount = 1;
		assertEquals("", spoken(signIn("admin", "admin123")));
	}

	@Test
	public void aRefreshIntervalLoadsHomeOnResumeAndAgainAfterEachInterval() throws Exception {
		Fragmentum home = signIn("admin", "admin123");
		shadowOf(home).clickMenuItem(1);
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((ListPreference) settings.findPreference("prefrefreshtiming")).setValue("30000");
		Fragmentum timed = signIn("admin", "admin123");
		// Setting vehicle 108 to status 22 moves it into Running, so Running reads 4 only if home
		// reloads by itself once 30 seconds of looper time pass.
		server.vehicle("108").with("LastLocation").put("Status", 22);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		await(() -> chart(timed).getData().getXVals().get(0).equals("4\nRunning"));
	}

	@Test
	public void swipingHomeReloadsItAndNeedsANetwork() throws Exception {
		Fragmentum home = signIn("admin", "admin123");
		// Status 21 moves vehicle 108 into the stopped group, taking its count from 2 to 3 after
		// the swipe refresh.
		server.vehicle("108").with("LastLocation").put("Status", 21);
		fragment(home).onRefresh();
		await(() -> chart(home).getData().getXVals().get(1).equals("3\nStoped"));
		// With no active network the refresh toasts at once, without waiting for the server.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fragment(home).onRefresh();
		assertEquals("No Internet Connectivity", toast());
	}

	@Test
	public void aFailedLoadIsRetriedThenItsMessageShown() throws Exception {
		Fragmentum home = signIn("admin", "admin123");
		int port = server.getPort();
		// Stopping the server makes every request fail; counterror ending at 3 shows the load was
		// tried three times before the error toast.
		server.stop();
		try {
			fragment(home).onRefresh();
			assertEquals("Error Found!", await(() -> toast()));
			assertEquals(3, fragment(home).counterror);
		} finally {
			// The server is restarted on the same port because vts.url was set once from the first
			// port; doing it in finally keeps later tests working even when an assertion fails.
			server = new TrackingServer(port, "stubs/trackingserver/fleet.json");
			server.start();
		}
	}
}
