/*
 * Shows the app's preference screen, built from the prefs1fragment XML resource, where the
 * wallpaper's settings are chosen.
 */
package com.talnono.android.googlenowwallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talnono.googlenowwallpaper.R;

public class GoogleNowWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs1fragment);
	}
}
