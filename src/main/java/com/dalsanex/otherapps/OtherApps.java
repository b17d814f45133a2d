package com.dalsanex.otherapps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.util.LogoutActivity;

/**
 * The maker's other apps, the vault's plugins: each with its promo; a tap opens the app when
 * it is installed, else its store page.
 */
public class OtherApps extends LogoutActivity implements AdapterView.OnItemClickListener {

	/**
	 * All four arrays are read at the same position, so an entry added to one must go into every
	 * array at the same index; the row count comes from PACKAGES alone.
	 */
	static final String[] PACKAGES = { "com.dalsanex.sms", "com.dalsanex.protect", "com.dalsanex.hideitpro.hideicon",
			"com.dalsanex.hideitprokey.webui" };
	static final int[] TITLES = { R.string.sms_and_call_blocker, R.string.app_locker_plugin, R.string.hide_icon_plugin,
			R.string.web_ui };
	static final int[] PROMOS = { R.string.sms_and_call_blocker_promo, R.string.app_locker_promo,
			R.string.no_icon_plugin_promo, R.string.web_ui_plugin_promo };
	static final int[] ICONS = { R.drawable.plugin_sms, R.drawable.plugin_locker, R.drawable.plugin_hideicon,
			R.drawable.plugin_webui };

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(R.string.awesome_apps);
		ListView lv = new ListView(this);
		lv.setAdapter(new BaseAdapter() {
			public int getCount() {
				return PACKAGES.length;
			}

			public Object getItem(int position) {
				return PACKAGES[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View row, ViewGroup parent) {
				// A row is inflated only when the list has none to recycle; every field is set
				// each time, so a reused row never keeps the previous app's text.
				if (row == null)
					row = getLayoutInflater().inflate(R.layout.app_row, parent, false);
				((ImageView) row.findViewById(R.id.imageView1)).setImageResource(ICONS[position]);
				((TextView) row.findViewById(R.id.textView1)).setText(TITLES[position]);
				((TextView) row.findViewById(R.id.textView2)).setText(PROMOS[position]);
				return row;
			}
		});
		lv.setOnItemClickListener(this);
		setContentView(lv);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Null means the package is not installed or has no launcher activity.
		Intent i = getPackageManager().getLaunchIntentForPackage(PACKAGES[position]);
		if (i == null)
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGES[position]));
		try {
			startActivity(i);
		} catch (Exception e) {
			showError(R.string.no_app_to_open);
		}
	}
}
