package com.dalsanex.hideitprokey.misc;

import android.os.Bundle;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.util.LogoutActivity;

/**
 * The help screen. With the escape extra (the decoy vault) it leaves out what would tell of
 * the real vault: the escape code, settings and hidden apps.
 */
public class UserManual extends LogoutActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.user_manual);
		String text = getString(R.string.manual_basics);
		if (!getIntent().getBooleanExtra("escape", false))
			text += "\n\n" + getString(R.string.manual_vault);
		((TextView) findViewById(R.id.textView1)).setText(text);
	}
}
