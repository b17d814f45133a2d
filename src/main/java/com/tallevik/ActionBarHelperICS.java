package com.tallevik;

import android.app.Activity;
import android.content.Context;

/**
 * The Honeycomb helper for Ice Cream Sandwich and later: inflates with the action bar's own
 * themed context and shows the home button as "up".
 */
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

	protected ActionBarHelperICS(Activity activity) {
		super(activity);
	}

	@Override
	protected Context getActionBarThemedContext() {
		return mActivity.getActionBar() != null ? mActivity.getActionBar().getThemedContext() : mActivity;
	}

	@Override
	public void setHomeAsUpEnabled(boolean what) {
		mActivity.getActionBar().setHomeButtonEnabled(what);
		mActivity.getActionBar().setDisplayHomeAsUpEnabled(what);
	}
}
