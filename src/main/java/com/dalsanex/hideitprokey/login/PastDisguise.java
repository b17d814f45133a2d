/*
 * Skips the disguise: on creation it reads the lock type through its own PrefManager, opens
 * PinLogin for "pin" and PasswordLogin otherwise, then finishes at once, leaving no screen of its
 * own.
 */
package com.dalsanex.hideitprokey.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsanex.util.PrefManager;

public class PastDisguise extends Activity {
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		goPastDisguise();
		finish();
	}
	
	private void goPastDisguise()
	{		
		PrefManager prefs=new PrefManager(this);
		Class c;
		if (prefs.getLockType().equals("pin"))
			c = PinLogin.class;
		else
			c = PasswordLogin.class;
		Intent i = new Intent(PastDisguise.this, c);
		startActivity(i);
	}
	

}
