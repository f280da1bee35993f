/*
 * Finishes at once without showing a layout. When the launching intent's "value1" extra is 2, it
 * first cancels the notification with id 0; a missing extra reads as 0 and only finishes.
 */
package com.dratara.globaltrackerz;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BlankActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int value1 = intent.getIntExtra("value1", 0);

		System.out.println(":2 VALUE1 " + value1);

			if (value1 == 2) {
				NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationmanager.cancel(0);
				finish();
			
			} else {
				finish();
			}
		}	
	
}
