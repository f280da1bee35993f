package com.dratara.globaltrackerz;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that the home screen stops when it opens.
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
