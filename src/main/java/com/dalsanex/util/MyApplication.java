/*
 * Empties the shared bitmap cache when the system reports low memory.
 */
package com.dalsanex.util;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {

	@Override
	public void onLowMemory() {
		Log.i("Robin", "app clearing cache");
		MemCache.clear();
	}
}
