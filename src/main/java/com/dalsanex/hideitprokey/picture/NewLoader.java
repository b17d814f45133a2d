package com.dalsanex.hideitprokey.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalsanex.util.MemCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows thumbnail files in image views, decoding them off the UI thread and keeping them in
 * MemCache. A recycled view shows only the path it asked for last.
 */
public class NewLoader {

	private final ExecutorService exec = Executors.newSingleThreadExecutor();

	public NewLoader() {
	}

	public NewLoader(Activity activity) {
	}

	public void DisplayImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap cached = MemCache.get(path);
		imageView.setImageBitmap(cached);
		if (cached != null)
			return;
		exec.execute(new Runnable() {
			public void run() {
				if (!path.equals(imageView.getTag()))
					return;
				final Bitmap b = BitmapFactory.decodeFile(path);
				if (b == null)
					return;
				MemCache.put(path, b);
				imageView.post(new Runnable() {
					public void run() {
						if (path.equals(imageView.getTag()))
							imageView.setImageBitmap(b);
					}
				});
			}
		});
	}
}
