package com.dalsanex.hideitprokey.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the disguise screen, which hands on to the login.
 */
public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		startActivity(new Intent(this, Disguise.class));
		finish();
	}
}
