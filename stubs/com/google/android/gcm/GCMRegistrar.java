// Stand-in for the Google Cloud Messaging client library: the push service cannot be had here,
// so the phone is never registered with it.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** The registration id of this phone: "" as it is not registered. */
	public static String getRegistrationId(Context context) {
		return "";
	}
}
