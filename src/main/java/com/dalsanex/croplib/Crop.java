/*
 * Forwards the incoming image Uri to CropImage in crop mode, passing on the caller's savePath,
 * then closes; without data and a savePath extra it does nothing.
 */
package com.dalsanex.croplib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Crop extends Activity {

	String savePath;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Uri u = getIntent().getData();
		if (u != null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {

				savePath = b.getString("savePath");
				if (savePath != null) {
					Intent i = new Intent(this, CropImage.class);
					i.setData(u);
					i.putExtra("cropImage", true);
					i.putExtra("savePath", savePath);
					// The forward-result flag makes CropImage's result go back to whoever started
					// this activity.
					i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(i);
					finish();
				}

			}
		}

	}
}
