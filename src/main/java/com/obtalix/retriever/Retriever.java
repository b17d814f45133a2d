/*
 * Uses the platform retriever from API level 10 on, and the package's own retriever before that.
 */
package com.obtalix.retriever;

import android.graphics.Bitmap;
import android.os.Build;

public class Retriever {
	
	public static Bitmap getBitmap(String videoPath) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 ? Gingy.getBitmap(videoPath)
				: Froyo.getBitmap(videoPath);
	}

}
