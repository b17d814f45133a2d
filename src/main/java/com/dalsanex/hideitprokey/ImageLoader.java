/*
 * Sets an ImageView at once from VaultCache, or on a miss decodes the drawable on a new thread,
 * caches it and posts it back. The view's tag holds the last requested id, so a reused view only
 * takes the bitmap for its current request.
 */
package com.dalsanex.hideitprokey;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows the vault's tile icons, decoded once off the UI thread and kept in VaultCache.
 */
public class ImageLoader {

	private final Activity activity;

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void DisplayImage(final Integer drawableId, Activity act, final ImageView imageView) {
		imageView.setTag(drawableId);
		Bitmap cached = VaultCache.get(drawableId);
		// On a miss this sets null, which clears a reused view's old picture until the decode
		// finishes.
		imageView.setImageBitmap(cached);
		if (cached != null)
			return;
		new Thread() {
			public void run() {
				final Bitmap b = BitmapFactory.decodeResource(activity.getResources(), drawableId);
				VaultCache.put(drawableId, b);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (drawableId.equals(imageView.getTag()))
							imageView.setImageBitmap(b);
					}
				});
			}
		}.start();
	}
}
