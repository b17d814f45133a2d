/*
 * Sends the intent's image Uri to CropImage, sets the aspect ratio and output size to the
 * wallpaper manager's desired minimum width and height, and asks it to scale and set the
 * wallpaper, then finishes and forwards the result to the caller.
 */
package com.dalsanex.croplib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SetWallpaper extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Uri u = getIntent().getData();
		// With no data Uri the activity neither forwards nor finishes.
		if (u != null) {
			WallpaperManager wall = WallpaperManager.getInstance(this);
			Intent i = new Intent(this, CropImage.class);
			i.setData(u);
			i.putExtra("aspectX", wall.getDesiredMinimumWidth());
			i.putExtra("aspectY", wall.getDesiredMinimumHeight());
			i.putExtra("outputX", wall.getDesiredMinimumWidth());
			i.putExtra("outputY", wall.getDesiredMinimumHeight());
			i.putExtra("setWallpaper", true);
			i.putExtra("scale", true);
			i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(i);
			finish();
		}
	}
}
