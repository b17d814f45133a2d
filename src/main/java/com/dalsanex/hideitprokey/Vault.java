/*
 * Shows the vault's home grid of option tiles. onResume reads which options prefs display and
 * fills the parallel titles and images arrays, which ImagesAdapter draws as one tile each. A tap
 * is dispatched on the tile's drawable id. While isCaught is set, the settings, browser, SMS,
 * hidden-apps and app-locker tiles do nothing. Plugins are started by action or package; when that
 * throws, a dialog built in onCreateDialog offers to get the plugin.
 */
package com.dalsanex.hideitprokey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.audio.GenericFolderActivity;
import com.dalsanex.hideitprokey.filemanager.EncFileManager;
import com.dalsanex.hideitprokey.filemanager.FileManager;
import com.dalsanex.hideitprokey.misc.HiddenAppsParent;
import com.dalsanex.hideitprokey.misc.Settings;
import com.dalsanex.hideitprokey.misc.UserManual;
import com.dalsanex.hideitprokey.notes.NotesList;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.hideitprokey.picture.PicsBrowserNew;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.rate.MarketRating;
import com.dalsanex.util.DonutHelper;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.PrefManager;
import com.dalsanex.util.SdUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Vault extends LogoutActivity {
	/**
	 * Request code for the app-locker plugin's startActivityForResult, also handed to
	 * MarketRating.
	 */
	public static final int LOCKED_APP_REQUEST = 10;
	/**
	 * Copied from SingleTon.isCaught in onCreate and read by the tile clicks, the menu and the
	 * bottom button.
	 */
	static public boolean isCaught = false;
	/**
	 * Parallel with images: titles[i] labels the tile whose drawable id is images[i]. Both start
	 * empty, so the grid shows no tiles until onResume fills them.
	 */
	private String titles[] = new String[]{};
	private Integer images[] = new Integer[]{};
	private ImagesAdapter adapter;
	
	/////Intent Filter
	private IntentFilter intentFilter; 
	
	private Resources resources;
	/**
	 * Ids shared by showPopup and onCreateDialog; any other id gives a null dialog.
	 */
	private static final int ENC_POPUP = 1, BROWSER_POPUP = 2 , LOCKED_POPUP = 3 , ROOT_POPUP = 4 , SMS_POPUP = 6;
	
	 //////Plugin packages
	private static final String LOCKED_APPS_PLUGIN_PACKAGE = "com.dalsanex.protect";
	/**
	 * Used with setPackage, so the SMS action reaches only this package.
	 */
	private static final String SMS_PLUGIN_PACKAGE = "com.dalsanex.sms";

	/**
	 * Builds the grid and its click dispatch but leaves the arrays empty; onResume, which runs
	 * after onCreate, fills them.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.vault);
		
		///////If it is SMS Call Request we will immediately open it
		if (SingleTon.isSMS) {
			// Cleared before launching, so a later vault creation does not open the SMS plugin
			// again.
			SingleTon.isSMS = false;
			startSMSActivity();
		}
		
		SdUtils.doVaultCheck(prefs);
		resources = getResources();
		setTitle(R.string.vault);
		// A screen's home button recreates the vault without the extra: the decoy stays the decoy.
		SingleTon.isCaught = getIntent().getBooleanExtra("isCaught", SingleTon.isCaught);
		// Vault.isCaught mirrors the singleton, so every check in this screen sees the same value.
		isCaught = SingleTon.isCaught;
		GridView gv = (GridView) findViewById(R.id.GridView01);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The switch is on the drawable id, not the position, so the order prefs give does
				// not matter: with images {vault_pic, vault_help}, position 1 opens UserManual. An
				// id with no case does nothing.
				switch (images[position]) {
				case R.drawable.vault_enc:
					// While this switch is on, the popup comes first; its OK button stores the
					// inverse of its checkbox.
					if (prefs.switchers(PrefManager.ENCRYPTION_POPUP)) {
						showPopup(ENC_POPUP);
					} else {
						startActivity(EncFileManager.class);
					}
					break;
				case R.drawable.vault_pic:
					startActivity(PicsBrowserNew.class);
					break;
				case R.drawable.vault_settings:
					if (!isCaught) {
						startActivity(Settings.class);
					}
					break;
				case R.drawable.vault_help:
					Intent x = new Intent(getApplicationContext(), UserManual.class);
					// The help tile adds the extra only when caught; the help menu item always
					// adds it with isCaught's value.
					if (isCaught) {
						x.putExtra("escape", true);
					}
					startActivity(x);
					break;
				case R.drawable.vault_browser:
					if (!isCaught) {
						startBrowserActivity();
					}
					break;
				case R.drawable.vault_message:
					if (!isCaught) {
						startSMSActivity();
					}
					break;
				case R.drawable.vault_music:
					Intent a = new Intent(getApplicationContext(), GenericFolderActivity.class);
					a.putExtra("folderType", GenericFolderActivity.AUDIO_FOLDER);
					startActivity(a);
					break;
				case R.drawable.vault_apps:
					if (!isCaught) {
						// Same pattern as encryption: the popup's Yes button stores the switch and
						// then opens HiddenAppsParent.
						if (prefs.switchers(PrefManager.ROOT_POPUP)) {
							showPopup(ROOT_POPUP);
						} else {
							startActivity(HiddenAppsParent.class);
						}

					}
					break;
				case R.drawable.vault_video:
					Intent v = new Intent(getApplicationContext(), GenericFolderActivity.class);
					v.putExtra("folderType", GenericFolderActivity.VIDEO_FOLDER);
					startActivity(v);
					break;
				case R.drawable.vault_notes:
					startActivity(NotesList.class);
					break;
				case R.drawable.vault_other:
					startActivity(OtherApps.class);
					break;
				case R.drawable.vault_lockapps:
					if (!isCaught) {
						startLockedAppsActivity();
					}
					break;
				case R.drawable.vault_filemanager:
					startActivity(FileManager.class);
					break;
				}
			}
		});
		// Built here but registered only when the scan menu item is picked. The file scheme is
		// needed because the scanner broadcasts carry a file URI, and a filter with no scheme does
		// not match intents that carry data.
		intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		new MarketRating(this, LOCKED_APP_REQUEST);
		adapter=new ImagesAdapter(this);
		gv.setAdapter(adapter);
		// Runs last, after the grid is wired.
		cleanupFiles();
	}

	/**
	 * Wraps a class in an explicit intent for the tile cases.
	 */
	private void startActivity(Class cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * showDialog calls onCreateDialog only the first time for each id and then reuses that dialog,
	 * so each builder below runs once per activity instance.
	 */
	private void showPopup(int showPopup) {
		showDialog(showPopup);
	}

	/**
	 * The bookmarks asset is copied first, and a failed copy does not stop the launch. If nothing
	 * handles the custom action, startActivity throws and the catch shows BROWSER_POPUP.
	 */
	private void startBrowserActivity() {
		///Check if database exists already or not
		try {
			copyDataBase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			Intent i = new Intent("android.intent.vbrowser");
			i.putExtra("showAds", prefs.showAds());
			i.putExtra("fromHideItPro", true);
			i.putExtra("myPictures", prefs.getMyPictures());
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			showPopup(BROWSER_POPUP);
		}
	}

	/**
	 * Copies the asset of that name into Extras under the vault location. An existing file is
	 * kept, so the copy happens only once per vault location.
	 */
	private void copyDataBase() throws IOException {
		String DB_PATH=new File(prefs.getVaultLoc(),"Extras").getAbsolutePath();
		new File(DB_PATH).mkdirs();
		String DB_NAME="bookmarks.mp3";
		String outFileName = new File(DB_PATH , DB_NAME).getAbsolutePath();
		File file = new File(outFileName);
		if(file.exists()){
			return;
		}
		// Opening a missing asset throws here, before any output file is made.
		InputStream myInput = getAssets().open(DB_NAME);
		FileOutputStream myOutput = new FileOutputStream(outFileName);
		// The data is copied in 8192-byte chunks: a 20000-byte asset is written as 8192, 8192,
		// then 3616 bytes, and read returns -1 to end the loop.
		byte[] buffer = new byte[8192];
		int length;
		try {
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} catch (IOException e) {
			// The partial copy goes; finally closes both streams.
			file.delete();
			throw e;
		} finally {
			myOutput.close();
			myInput.close();
		}
	}

	/**
	 * The positive button opens the plugin page through a chooser; cancel only dismisses.
	 */
	private Dialog showBrowserNotInstalledPopup() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setIcon(R.drawable.plugin_browser);
		b.setMessage(R.string.vbrowser_promo);
		b.setTitle(R.string.vbrowser);
		b.setPositiveButton(R.string.get_plugin_free, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse("http://vendor.example/plugins.html#vbrowser"));
				startActivity(Intent.createChooser(i, getString(R.string.go)));
				dialog.dismiss();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return b.create();
	}

	/**
	 * Maps showPopup ids to builders. The SMS case uses the public static builder, which takes any
	 * Activity.
	 */
	@Override
	public Dialog onCreateDialog(int DIALOG) {
		Dialog dia = null;
		switch (DIALOG) {
		case ENC_POPUP:
			dia = showEncPop();
			break;
		case BROWSER_POPUP:
			dia = showBrowserNotInstalledPopup();
			break;
		case LOCKED_POPUP:
			dia = showLockedAppsNotInstalledPopup();
			break;
		case ROOT_POPUP:
			dia = showRootPopup();
			break;
		case SMS_POPUP:
			dia = showSMSPluginNotInstalledPopup(this);
			break;
		}
		return dia;
	}

	/**
	 * The plugin gets the PIN when the lock type is "pin" and the password otherwise, plus the ads
	 * flag, vault location and theme.
	 */
	private void startSMSActivity() {
		try {
			Intent i = new Intent("android.intent.action.SMS_HIDER");
			i.setPackage(SMS_PLUGIN_PACKAGE);
			if (prefs.getLockType().equals("pin")) {
				i.putExtra("passcode", prefs.getPin());
			} else {
				i.putExtra("passcode", prefs.getPassword());
			}
			i.putExtra("showAds", prefs.showAds());
			i.putExtra("vaultLoc", prefs.getVaultLoc());
			i.putExtra("theme", prefs.getTheme());

			// CLEAR_TASK takes effect only together with NEW_TASK: the plugin starts in a fresh
			// task, and any existing task for it is cleared.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(i);
			// overridePendingTransition exists from API 5, so the helper runs only above Donut.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
				DonutHelper.overridePendingTransition(this);
			}
		} catch (Exception e) {
			// Any exception, including no activity for the action, ends here.
			showPopup(SMS_POPUP);
		}
	}

	/**
	 * getLaunchIntentForPackage returns null when the plugin is not installed. The putExtra call
	 * then throws NullPointerException, and the catch shows LOCKED_POPUP.
	 */
	private void startLockedAppsActivity() {
		try {
			Intent i = getPackageManager().getLaunchIntentForPackage(LOCKED_APPS_PLUGIN_PACKAGE);
			if (prefs.getLockType().equals("pin")) {
				i.putExtra("passcode", prefs.getPin());
			} else {
				i.putExtra("passcode", prefs.getPassword());
			}
			i.putExtra("showAds", prefs.showAds());
			startActivityForResult(i, LOCKED_APP_REQUEST);
			
		} catch (Exception e) {
			showPopup(LOCKED_POPUP);
		}
	}

	/**
	 * Static so any activity can build it; the chooser and strings use the given activity.
	 */
	public static Dialog showSMSPluginNotInstalledPopup(final Activity act) {
		AlertDialog.Builder b = new AlertDialog.Builder(act);
		b.setIcon(R.drawable.plugin_sms);
		b.setMessage(R.string.sms_and_call_blocker_promo);
		b.setTitle(R.string.sms_and_call_blocker);
		b.setPositiveButton(R.string.get_plugin_free, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.dalsanex.sms"));
				act.startActivity(Intent.createChooser(i, act.getString(R.string.go)));
				dialog.dismiss();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return b.create();
	}

	private Dialog showLockedAppsNotInstalledPopup() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.app_locker_plugin);
		b.setIcon(R.drawable.plugin_locker);
		b.setMessage(R.string.app_locker_promo);
		b.setPositiveButton(R.string.get_plugin_free, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.dalsanex.protect"));
				startActivity(Intent.createChooser(i, getString(R.string.go)));
				dialog.dismiss();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return b.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.vault, menu);
		if (isCaught) {
			menu.findItem(R.id.settings).setVisible(false);
			menu.findItem(R.id.settings).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			break;
		case R.id.menu_vault_mediascanner: // refresh/scan media
			// The receiver is registered just before the scan starts, so the started and finished
			// broadcasts show toasts.
			registerReceiver(mReciever, intentFilter);
			prefs.scanMedia();
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, UserManual.class).putExtra("escape", isCaught));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a toast for each of the two scanner actions.
	 */
	private final BroadcastReceiver mReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {  ////////Scanning started
				showToast(R.string.vault_scanstart);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {  ///////Scanning Finished
				showToast(R.string.vault_scanstop);
			}
		}
	};
	/**
	 * Shared by both checkbox popups; each positive button writes its inverse into its own switch.
	 * Checking the box and pressing OK stores false for ENCRYPTION_POPUP, so the tile then opens
	 * EncFileManager directly.
	 */
	boolean doNotShowMsg = false;

	/**
	 * Has only an OK button, which saves the choice and opens EncFileManager.
	 */
	private Dialog showEncPop() {
		doNotShowMsg = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(resources.getString(R.string.vault_file_encryption));

		CheckBox check = new CheckBox(this);
		check.setText(resources.getString(R.string.do_not_show_this_message));
		check.setChecked(false);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				doNotShowMsg = isChecked;
			}
		});
		builder.setView(check);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.switchers(PrefManager.ENCRYPTION_POPUP, !doNotShowMsg);
				startActivity(new Intent(getApplicationContext(), EncFileManager.class));
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private Dialog showRootPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(resources.getString(R.string.vault_hide_apps_first));
		builder.setTitle(R.string.got_root);

		CheckBox check = new CheckBox(this);
		check.setText(resources.getString(R.string.do_not_show_this_message));
		check.setChecked(false);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				doNotShowMsg = isChecked;
			}
		});
		builder.setView(check);

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.switchers(PrefManager.ROOT_POPUP, !doNotShowMsg);
				dialog.dismiss();
				startActivity(new Intent(getApplicationContext(), HiddenAppsParent.class));
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Reset after building, so the checkbox starts from false when shown.
		doNotShowMsg = false;
		return builder.create();
	}

	/**
	 * Math.round(random * 2) gives 0 for [0, 0.5), 1 for [0.5, 1.5) and 2 for [1.5, 2). The label
	 * is rate us, change theme or backup with odds of 25, 50 and 25 percent. For example, 0.8
	 * becomes 1.6 and rounds to 2, which shows backup. It runs from onResume, so the label can
	 * change each time the screen resumes.
	 */
	private void setBottomButton() {
		final int max = 2;
		final int SHOW_WHAT = (int) Math.round(Math.random() * max);
		Button x = (Button) findViewById(R.id.quick_help);
		x.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Settings, like its tile, stays shut in the decoy vault.
				if (isCaught && SHOW_WHAT > 0)
					return;
				switch (SHOW_WHAT) {
				case 0:
					Intent i = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
					startActivity(Intent.createChooser(i, getString(R.string.lets_go)));
					break;
				case 1:
					Intent chooseTheme = new Intent(Vault.this, Settings.class);
					chooseTheme.putExtra("theme", true);
					startActivity(chooseTheme);
					break;
				case 2:
					Intent gotodrive = new Intent(Vault.this, Settings.class);
					gotodrive.putExtra("webui", true);
					startActivity(gotodrive);
					break;
				}
			}
		});
		// The label matches the action the click listener chose from the same SHOW_WHAT.
		switch (SHOW_WHAT) {
		case 0:
			x.setText(R.string.rate_us);
			break;
		case 1:
			x.setText(R.string.change_theme);
			break;
		case 2:
			x.setText(R.string.take_backup);
			break;
		}
	}

	/**
	 * The receiver is registered only after a scan is requested. Unregistering one that is not
	 * registered throws IllegalArgumentException, which the empty catch swallows.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(mReciever);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes the .temp folder on external storage on a minimum-priority thread, so onCreate does
	 * not wait for it.
	 */
	private void cleanupFiles() {
		Thread t = new Thread() {
			public void run() {
				FileUtils.IO.deleteDirectory(new File(Environment.getExternalStorageDirectory(), ".temp"));
			};
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Rereads the displayed options on each resume, so changes made in Settings show on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setBottomButton();
		// One list of displayed options drives both arrays, which keeps them parallel.
		Integer[] displayed=prefs.getVaultDisplayedOpts();
		titles=prefs.getVaultTitles(resources, displayed);
		images=prefs.getVaultIcons(displayed);
		adapter.notifyDataSetChanged();
	}

	///////////ADAPTERS///////////////////
	public class ImagesAdapter extends BaseAdapter {
		/**
		 * Reads the outer images and titles arrays directly, so notifyDataSetChanged shows
		 * whatever onResume last assigned.
		 */
		private LayoutInflater mInflater;
		ImageLoader loader;
		Activity act;

		public ImagesAdapter(Activity a) {
			mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader=new ImageLoader(a);
			act=a;
			
		}

		/**
		 * The count comes from images, so titles must be at least as long.
		 */
		public int getCount() {
			return images.length;
		}

		/**
		 * Item and id are just the position; the click listener reads images itself.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			if (row == null) {
				row = mInflater.inflate(R.layout.vault_gridview, parent, false);
				holder = new ViewHolder();
				holder.tv = (TextView) row.findViewById(R.id.TextView01);
				holder.iv = (ImageView) row.findViewById(R.id.ImageView01);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			loader.DisplayImage(images[position], act, holder.iv);
			holder.tv.setText(titles[position]);
			return row;
		}
	}

	/**
	 * Stored as the row's tag by getView.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
