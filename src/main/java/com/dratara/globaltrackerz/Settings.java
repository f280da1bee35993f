package com.dratara.globaltrackerz;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Welcome speech (prefselectvolume) and the auto refresh interval (prefrefreshtiming) of home.
 */
public class Settings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
