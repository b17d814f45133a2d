/*
 * Activity base class that closes itself when the screen turns off, if that preference is set, and
 * shows short messages with Crouton in info, alert or confirm styles. onCreate loads preferences
 * and the theme before the superclass builds the activity. onDestroy unregisters the receiver and
 * cancels any queued Croutons.
 */
package com.dalsanex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.tallevik.ActionBarActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LogoutActivity extends ActionBarActivity {

	public PrefManager				prefs;
	public Resources				r;
	Crouton current = null;

	private static final IntentFilter	logoutFilter	= new IntentFilter(Intent.ACTION_SCREEN_OFF);
	private final BroadcastReceiver		logoutReceiver	= new BroadcastReceiver() {
															@Override
															public void onReceive(final Context context, final Intent intent) {
																finish();
															}
														};

	@Override
	public void onCreate(final Bundle icicle) {

		this.prefs = new PrefManager(this);
		r = getResources();

		// The theme is applied before super.onCreate so it takes effect when the activity's window
		// is created.
		this.prefs.changeThemes(this);
		super.onCreate(icicle);

		// The receiver is registered only when the preference is on, so otherwise the activity
		// stays open when the screen turns off.
		if (prefs.lockOnScreenOff()) 
			this.registerReceiver(logoutReceiver, logoutFilter);
		
	}

	public void showToast(final String msg) {
		Crouton.showText(this, msg, Style.INFO);
	}
	
	public void hideCurrentToast(){
		if(current != null)
			Crouton.hide(current);
	}
	
	public void showError(final String errorMsg) {
		Crouton.showText(this, errorMsg, Style.ALERT);
	}
	public void showSuccess(final String msg) {
		Crouton.showText(this, msg, Style.CONFIRM);
	}
	
	public void showSuccess(final int stringId) {
		Crouton.showText(this, stringId, Style.CONFIRM);
	}

	public void showToast(final int stringId) {
		Crouton.showText(this, stringId, Style.INFO);
	}

	public void showError(final int stringId) {
		Crouton.showText(this, stringId, Style.ALERT);
	}

	public void showOldToast(final int stringId) {
		Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The preference is read again here, so its value can differ from the one seen in
		// onCreate; unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and the catch absorbs that.
		try {
			if (this.prefs.lockOnScreenOff())
				this.unregisterReceiver(logoutReceiver);
		} catch (Exception e) {
		}
		
		// Croutons still queued for this activity are dropped so none are shown after it is gone.
		Crouton.cancelAllCroutons();
	}
}
