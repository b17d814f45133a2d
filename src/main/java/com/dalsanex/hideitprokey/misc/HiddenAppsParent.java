/*
 * Lists installed apps by their package manager state. An app is hidden by setting its package to
 * disabled and unhidden by enabling it again. showHidden, switched from the action bar's list,
 * chooses between disabled apps only and all launchable apps plus disabled ones; load rebuilds the
 * sorted list from it. Each tap reads the app's state afresh, so the dialog offers hide or unhide
 * to match, plus launch. Every state change ends with load.
 */
package com.dalsanex.hideitprokey.misc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.objects.Apps;
import com.dalsanex.util.LogoutActivity;
import com.tallevik.ActionBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hidden apps: lists the hidden apps or all launchable ones (the action bar's list), and hides,
 * unhides or launches the tapped one. Hiding disables the app's package.
 */
public class HiddenAppsParent extends LogoutActivity implements AdapterView.OnItemClickListener {

	private final ArrayList<Apps> apps = new ArrayList<Apps>();
	/**
	 * True for the first action bar entry (hidden apps); false for all apps.
	 */
	private boolean showHidden = true;
	private PackageManager pm;
	private AppsAdapter adapter;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.apps_hidden_list);
		pm = getPackageManager();
		adapter = new AppsAdapter();
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setEmptyView(findViewById(R.id.textView1));
		getActionBarHelper().setListItems(new String[] { getString(R.string.hidden_apps), getString(R.string.all_apps) },
				new ActionBarHelper.OnNavigationListener() {
					public boolean onNavigationItemSelected(int itemPosition, long itemId) {
						showHidden = itemPosition == 0;
						load();
						return true;
					}
				});
		load();
	}

	private boolean isHidden(String packageName) {
		// Both disabled states count as hidden.
		int state = pm.getApplicationEnabledSetting(packageName);
		return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
	}

	private void load() {
		apps.clear();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			// This app's own package is skipped, so it never lists or disables itself.
			if (info.packageName.equals(getPackageName()))
				continue;
			boolean hidden = isHidden(info.packageName);
			// The all-apps view keeps disabled apps whether or not they have a launch intent, and
			// other apps only if they have one.
			if (showHidden ? hidden : (hidden || pm.getLaunchIntentForPackage(info.packageName) != null)) {
				Apps a = new Apps();
				a.packageName = info.packageName;
				a.title = String.valueOf(pm.getApplicationLabel(info));
				a.icon = pm.getApplicationIcon(info);
				apps.add(a);
			}
		}
		// Sorted by label, ignoring case.
		Collections.sort(apps, new Comparator<Apps>() {
			public int compare(Apps a, Apps b) {
				return a.title.compareToIgnoreCase(b.title);
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Apps app = apps.get(position);
		final boolean hidden = isHidden(app.packageName);
		String[] opts = getResources().getStringArray(R.array.hiddenAppsOpts);
		// The dialog has two rows: opts[1] for a hidden app or opts[0] otherwise, then opts[2]. So
		// which == 1 is always the launch row.
		opts = new String[] { hidden ? opts[1] : opts[0], opts[2] };
		new AlertDialog.Builder(this).setTitle(app.title).setItems(opts, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unhiding acts at once, while hiding first asks for confirmation.
				if (which == 1)
					launch(app);
				else if (hidden)
					setHidden(app, false);
				else
					new AlertDialog.Builder(HiddenAppsParent.this).setMessage(getString(R.string.hideConfirm, app.title))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int w) {
									setHidden(app, true);
								}
							}).setNegativeButton(android.R.string.no, null).show();
			}
		}).show();
	}

	private void setHidden(Apps app, boolean hide) {
		showToast(getString(hide ? R.string.hidingApp : R.string.unhidingApp, app.title));
		try {
			// Changing another package's enabled state needs a system permission; without it a
			// SecurityException is thrown and only an error is shown.
			pm.setApplicationEnabledSetting(app.packageName, hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					: PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		} catch (SecurityException e) {
			showError(R.string.vault_hide_apps_failed);
		}
		// The list is reloaded either way, so it shows the state the package actually has.
		load();
	}

	/** A hidden app is enabled again so that it can start. */
	private void launch(Apps app) {
		if (isHidden(app.packageName))
			setHidden(app, false);
		// The launch intent is fetched after the app is re-enabled; it is null for a package with
		// no launcher entry.
		Intent i = pm.getLaunchIntentForPackage(app.packageName);
		if (i == null) {
			showError(R.string.no_app_to_open);
			return;
		}
		showToast(getString(R.string.launching, app.title));
		startActivity(i);
	}

	private class AppsAdapter extends BaseAdapter {
		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View row, ViewGroup parent) {
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.app_row, parent, false);
			Apps app = apps.get(position);
			((ImageView) row.findViewById(R.id.imageView1)).setImageDrawable(app.icon);
			((TextView) row.findViewById(R.id.textView1)).setText(app.title);
			((TextView) row.findViewById(R.id.textView2)).setText(app.packageName);
			return row;
		}
	}
}
