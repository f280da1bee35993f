/*
 * Each push appends its message to the static list_line and increments numMessages. Notification
 * id 1 is then rebuilt with every line so far, so one notification replaces the last instead of
 * stacking. Both values live only in process memory, and nothing in this class resets them.
 * Tapping opens Fragmentum with the newest message and alert type as extras.
 */
package com.dratara.globaltrackerz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.dratara.globaltrackerz.utills.Constants;

import java.util.ArrayList;

/**
 * Receives push alerts (extras message and alerttype) and posts them as notification 1, whose
 * lines are all alerts not yet seen; tapping it opens the home screen with the newest alert.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static int numMessages = 0;
	public static ArrayList<String> list_line = new ArrayList<String>();
	public static int intdevice = 0;

	public GCMIntentService() {
		// SENDERID goes to the base class as the push sender id.
		super(Constants.SENDERID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		System.out.println("PUSH " + message);
		list_line.add(message);
		numMessages++;
		intdevice = 1;

		Intent home = new Intent(context, Fragmentum.class);
		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP drops
		// activities above an existing Fragmentum.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.putExtra("intdevice", intdevice);
		home.putExtra("msgtouser", message);
		home.putExtra("alerttype", intent.getStringExtra("alerttype"));
		// With request code 0 and FLAG_UPDATE_CURRENT, every alert reuses one PendingIntent and
		// overwrites its extras, so a tap always carries the newest alert.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, home,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.InboxStyle lines = new Notification.InboxStyle();
		for (String line : list_line) {
			lines.addLine(line);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every message; creating a channel whose id already exists leaves that channel in
		// place.
		manager.createNotificationChannel(new NotificationChannel("alerts", "Alerts",
				NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(1, new Notification.Builder(context, "alerts")
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setNumber(numMessages)
				.setStyle(lines)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build());
	}
}
