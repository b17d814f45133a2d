package com.dalsanex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;

// this class sole purpose is to finish the preferences screen on screen off
// events...
public class LogoutPreferenceActivity extends PreferenceActivity {

	public PrefManager	prefs;

	public static final IntentFilter	filter		= new IntentFilter(Intent.ACTION_SCREEN_OFF);
	/**
	 * Finishing on screen off closes the preferences screen as soon as the device is locked.
	 */
	private final BroadcastReceiver		mReciever	= new BroadcastReceiver() {
														@Override
														public void onReceive(final Context context, final Intent intent) {
															finish();
														}
													};

	@Override
	public void onCreate(final Bundle icicle) {

		// Prefs are needed in onDestroy as well, so they are kept in a field.
		prefs = new PrefManager(this);
		// As in LogoutActivity, the theme is set before the window is built.
		prefs.changeThemes(this);
		super.onCreate(icicle);

		try {
			if (prefs.lockOnScreenOff())
				registerReceiver(mReciever, filter);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering follows the current preference value, which may differ from the one at
		// registration; the catch covers the mismatch.
		try {
			if (prefs.lockOnScreenOff())
				unregisterReceiver(mReciever);
		} catch (Exception e) {
		}
	}
}
