/*
 * Two static calls annotated for Eclair: one plays activity_open as both enter and exit transition
 * of an activity switch, the other reports whether the device declares telephony.
 */
package com.dalsanex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalsanex.hideitprokey.R;

public class DonutHelper {
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	static public void overridePendingTransition(Activity activity) {
		activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_open);
	}
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	static public boolean hasTelephony(Context context) {
	    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
