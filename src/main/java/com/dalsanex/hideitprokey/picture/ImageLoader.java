package com.dalsanex.hideitprokey.picture;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Shows video thumbnail files: NewLoader's loading, in the form the video list calls.
 */
public class ImageLoader extends NewLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String path, Activity activity, ImageView imageView) {
		DisplayImage(path, imageView);
	}
}
