package com.tallevik;

import android.app.Activity;
import android.view.View;

/**
 * The helper below Honeycomb, where the platform has no action bar: titles go to the window's
 * title and the bar's own items have nowhere to go.
 */
public class ActionBarHelperBase extends ActionBarHelper {

	protected ActionBarHelperBase(Activity activity) {
		super(activity);
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		mActivity.setProgressBarIndeterminateVisibility(refreshing);
	}

	@Override
	public void setTitle(CharSequence title) {
		mActivity.setTitle(title);
	}

	@Override
	public void setTitle(int resId) {
		mActivity.setTitle(resId);
	}

	@Override
	public void setListItems(String[] items, OnNavigationListener listener) {
	}

	@Override
	public void addCustomView(View v) {
	}

	@Override
	public void removeCustomView(View v) {
	}

	@Override
	public void setHomeAsUpEnabled(boolean what) {
	}

	@Override
	public void setIcon(int resId) {
	}

	@Override
	public void setIconFromAttr(int resId) {
	}

	@Override
	public void showRefreshActionWhenNotRefreshing(boolean show) {
	}

	@Override
	public void showActionBarOnPhone(boolean show) {
	}

	@Override
	public void showItemsInMenuAlso(boolean show) {
	}
}
