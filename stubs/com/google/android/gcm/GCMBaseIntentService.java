// Stand-in for the Google Cloud Messaging client library: the push service cannot be had here.
// A run or a test delivers a push by starting the app's service with the intent that the push
// service would send (action com.google.android.c2dm.intent.RECEIVE, the message in its extras).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(getApplicationContext(), intent);
		}
	}

	/** Called with each push message received. */
	protected abstract void onMessage(Context context, Intent intent);
}
