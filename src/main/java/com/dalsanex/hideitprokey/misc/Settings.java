/*
 * Runs the app's settings screen: it loads the preference tree from XML, wires click and change
 * listeners, and routes each tap to a dialog, another screen or an external intent. Lock
 * credentials (PIN, password and their escape variants) are edited in popup dialogs whose handlers
 * check them against each other before storing them through the shared PrefManager. Hiding the
 * launcher icon goes through a separate plugin activity: its result enables or disables the splash
 * component, restarts home apps and re-broadcasts the PINs to the plugin. The helper methods keep
 * the lock-type and hide-icon preferences consistent with each other whenever either one changes.
 */
package com.dalsanex.hideitprokey.misc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsanex.hideitprokey.MoveVault;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.VaultEditor;
import com.dalsanex.hideitprokey.login.Disguise;
import com.dalsanex.hideitprokey.login.SplashScreen;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.util.DonutHelper;
import com.dalsanex.util.LogoutPreferenceActivity;
import com.dalsanex.util.PrefManager;

import java.util.List;

/**
 * Acts as the change listener for the lock-type list and as the click listener for the credential,
 * vault, link and share preferences, and tells them apart by preference key.
 */
public class Settings extends LogoutPreferenceActivity implements OnPreferenceChangeListener, OnPreferenceClickListener { 

	/**
	 * Passed to showDialog(int) and turned into a dialog by onCreateDialog.
	 */
	private static final int HIDE_ICON_PLUGIN_NOT_INSTALLED = 11;
	/**
	 * Request code that onActivityResult checks to pick out the hide-icon plugin's reply.
	 */
	private static final int HIDE_ICON_ACTIVITY = 12;
	private static final String HIDE_ICON_PREFIX = "com.dalsanex.hideitpro";
	private static final String HIDE_ICON_PACKAGE = HIDE_ICON_PREFIX + ".hideicon";
	private static final String WEBUI_PACKAGE = "com.dalsanex.hideitprokey.webui";
	
	private PrefManager prefs;
	
	@Override
	public void onCreate(Bundle icicle) {
		prefs = new PrefManager(this);
		super.onCreate(icicle);
		setTitle("Settings");
		// Must run before any findPreference call below, since a lookup on an unloaded tree
		// returns null and the chained calls would throw.
		addPreferencesFromResource(R.xml.settings);

		findPreference("findMissingFiles").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startAct(VaultScanner.class);
				// Returning false leaves the preference's default click handling in place.
				return false;
			}
		});
		
		findPreference("webUI").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Any exception here, such as no activity in the plugin package answering the
				// action, shows the plugin promo dialog instead.
				try {
					Intent i = new Intent("android.intent.action.LAUNCH_WEBUI");
					i.setPackage(WEBUI_PACKAGE);
					// The credential for the active lock type goes in one "password" extra: with
					// lock type "pin" the PIN is sent, with anything else the text password.
					if(prefs.getLockType().equals("pin")) {
						i.putExtra("password", prefs.getPin());
					}
					else {
						i.putExtra("password", prefs.getPassword());
					}
					i.putExtra("vaultPath", prefs.getVaultLoc());
					startActivity(i);
				} catch(Exception e) {
					Settings.showWebUIPluginNotInstalled(Settings.this).show();
				}
				return true;
			}
		});
		// Open the requested sub-screen directly when asked to by the caller
		Bundle b = getIntent().getExtras();
		// The "theme" and "webui" extras exclude each other through else-if, while "showSlideshow"
		// is read on its own and can open a second screen.
		if(b != null) {
			showSlideshowSettings = b.getBoolean("showSlideshow", false);
			if(b.getBoolean("theme", false)) {
				// The preference's order is used as the list position, so the parent screen acts
				// as if that row had been tapped and opens it.
				int order = findPreference("themeType").getOrder();
				((PreferenceScreen)findPreference("uiSettings")).onItemClick(null, null, order, 0);
			}
			else if(b.getBoolean("webui", false)) {
				int order = findPreference("webUI").getOrder();
				((PreferenceScreen)findPreference("advancedSettings")).onItemClick(null, null, order, 0);
			} 
		}
		// Stays false unless the "showSlideshow" extra set it, because the field has no other
		// writer.
		if(showSlideshowSettings) {
			int pos = findPreference("slideshowSettings").getOrder();
			((PreferenceScreen) findPreference("generalSettings")).onItemClick(null, null, pos, 0);
		}
		// These fields must be filled before enablePin or enablePassword run below, because both
		// dereference them.
		password = findPreference("password");
		pin = findPreference("pin");
		escapePin = findPreference("escapePin");
		escapePassword = findPreference("escapePassword");
		password.setOnPreferenceClickListener(Settings.this);
		pin.setOnPreferenceClickListener(Settings.this);	
		escapePin.setOnPreferenceClickListener(Settings.this);
		escapePassword.setOnPreferenceClickListener(Settings.this);
		
		hideAppIcon = (CheckBoxPreference) findPreference("hideAppIcon");
		lockType = (ListPreference) findPreference("lockType");
		lockType.setOnPreferenceChangeListener(this);
		
		// Any stored lock type other than "pin" is treated as a password lock.
		if(prefs.getLockType().equals("pin"))
			enablePin();
		else
			enablePassword();
		
		// Runs the lock-type rule first because a hidden icon forces PIN mode; the hide-icon
		// summary is then built from the stored lock type.
		setAccesibilityForLockType();
		setAccessibilityForHideAppIcon();

		Preference contactUs = findPreference("contactUs");
		contactUs.setOnPreferenceClickListener(this);
		
		Preference giveFeedback = findPreference("giveFeedback");
		giveFeedback.setOnPreferenceClickListener(this);
		
		Preference otherApps = findPreference("otherApps"); 
		otherApps.setOnPreferenceClickListener(this);
		
		Preference clearDefaults = findPreference("clearVideoDefaults");
		clearDefaults.setOnPreferenceClickListener(this);
		
		Preference vaultLocChooser = findPreference("vaultLocChooser");
		vaultLocChooser.setOnPreferenceClickListener(this);
		
		Preference vaultEditor = findPreference("vaultEditor");
		vaultEditor.setOnPreferenceClickListener(this);
		
	
		Preference vaultLoc = findPreference("vaultLoc");
		// Read once at creation, so the summary keeps the old path until the screen is rebuilt.
		vaultLoc.setSummary(prefs.getVaultLoc());
		
		findPreference("shareApp").setOnPreferenceClickListener(this);
	 
		hideAppIcon.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			 
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The checkbox still holds its old state when this runs, so true means the user is
				// unchecking it, which shows the icon again and lets the change through.
				boolean toReturn = false, selection = ((CheckBoxPreference) preference).isChecked();
				if(selection) {
					enableApp();
					toReturn = true;
				} else {
					try {
						Intent i = new Intent("com.dalsanex.hideitpro.hideiconactivity");
						i.setPackage(HIDE_ICON_PACKAGE);
						setDataBundleForHideIcon(i);
						// Checking the box is refused (false) for now. The box only becomes
						// checked in onActivityResult, once the plugin confirms.
						startActivityForResult(i, HIDE_ICON_ACTIVITY);
						toReturn = false;
					} catch(Exception e) {
						e.printStackTrace();
						// The int overload of Activity.showDialog, which builds the dialog through
						// onCreateDialog, not the local string helper.
						showDialog(HIDE_ICON_PLUGIN_NOT_INSTALLED);
					}
				}
				return toReturn;
			}
		});

		final ListPreference themeType = (ListPreference) findPreference("themeType");
		themeType.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String theme = (String) newValue;
				// The list value must be numeric, or parseInt throws. A changed theme is saved and
				// the task is restarted at Disguise, with CLEAR_TASK finishing the current
				// activities.
				Integer t = Integer.parseInt(theme);
				if(prefs.getTheme() != t) {
					prefs.setTheme(t);
					Intent i = new Intent(getApplicationContext(), Disguise.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
				return true;
			}
		});
	}

	/**
	 * The preferences the enable and accessibility helpers toggle. They are assigned in onCreate
	 * and read by later callbacks.
	 */
	private Preference password;
	private Preference pin;
	private Preference escapePin;
	private Preference escapePassword;
	private CheckBoxPreference hideAppIcon; 
	private ListPreference lockType;

	private boolean showSlideshowSettings;
	
	/**
	 * Names the SplashScreen activity in this package, whose enabled state decides whether the app
	 * keeps its launcher entry.
	 */
	private ComponentName getComponent() {
		return new ComponentName(this, getPackageName() + ".login.SplashScreen");
	}
	
	/**
	 * Calls restartPackage for every package with a HOME activity so launchers pick up the
	 * component change. An exception stops the loop and is only printed.
	 */
	private void restartLauncher() {
	    final ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);

	    final Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_HOME);

	    final PackageManager pm = getPackageManager(); 
	    final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
	    
	    try {
	        for (int i = 0; i < resolveInfoList.size(); ++i)
	        {
	            final ResolveInfo resInfo = resolveInfoList.get(i);
	            final String packageName = resInfo.activityInfo.packageName;
	            activityManager.restartPackage(packageName);
	        }
	    } 
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	} 

	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * PIN mode also enables the hide-icon checkbox. Password mode leaves it alone and lets
	 * setAccessibilityForHideAppIcon decide.
	 */
	private void enablePin() {
		pin.setEnabled(true);
		password.setEnabled(false);
		escapePin.setEnabled(true);
		escapePassword.setEnabled(false);
		hideAppIcon.setEnabled(true);
	}
	
	private void enablePassword() {
		pin.setEnabled(false);
		password.setEnabled(true);
		escapePin.setEnabled(false);
		escapePassword.setEnabled(true);
	}
	
	
	
	/**
	 * Only the "lockType" key is acted on. Every change is accepted by returning true, so the list
	 * stores the new value.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		boolean toReturn = true;
		if(key.equals("lockType")) {
			if(newValue.toString().equals("pin")) {
				enablePin();
			} else {
				enablePassword();
			} 
			setAccesibilityForLockType();
			setAccessibilityForHideAppIcon();
		}  
		return toReturn;
	}
	
	/**
	 * The PIN popups use a numeric input type and prefill the field with the stored value, so OK
	 * without edits resubmits it.
	 */
	private void escapePinEntryPopup() {
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text = (EditText) v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setLines(1);
		text.setText(prefs.getEscapePin());
		
		new AlertDialog.Builder(this)
		.setMessage(R.string.escape_pin_dialog_msg)
		.setView(v)
		.setPositiveButton(android.R.string.ok, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				checkAndSaveEscapePin(text.getText().toString());
				dialog.dismiss();
			}
		})
		.setNegativeButton(android.R.string.cancel, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		})
		.setTitle(R.string.escape_pin)
		.create().show();
	}

	/**
	 * parseInt only validates: empty text, non-digits or numbers beyond int range, such as
	 * "12345678901", fall to the catch.
	 */
	private void checkAndSaveEscapePin(String text) {
		try {
			@SuppressWarnings("unused")
			int pin = Integer.parseInt(text);
			// An escape PIN is refused when the real PIN begins with it. With PIN 1234, escape
			// "12" conflicts and escape "5" is saved.
			if(!prefs.getPin().startsWith(text)) {
				prefs.setEscapePin(text);
				// While the icon is hidden the plugin gets the new values straight away, so its
				// dial code stays in sync.
				if(prefs.hideAppIcon()) {
					sendBroadcastForHiddenIcon();
				}
				showDialog(String.format(getString(R.string.escape_pin_changed_to),
						text));
			}
			else {
				showDialog(
						getString(R.string.escape_pin_conflict)
						+ "\n\n" +
						String.format(getString(R.string.actual_pin), prefs.getPin())
						+ "\n" +
						String.format(getString(R.string.escape_pin), prefs.getEscapePin())
						);
			}
		} catch (Exception e) {
			// The error text comes with the current PIN and escape PIN so the user sees what is
			// still in force.
			String toShow = 
					getString(R.string.pin_code_enter_error) 
					+ "\n\n" +
					String.format(getString(R.string.actual_pin), prefs.getPin())
					+ "\n" +
					String.format(getString(R.string.escape_pin), prefs.getEscapePin());
			showDialog(toShow);
		}
	}

	private void passwordEntryPopup() {
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text = (EditText) v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		text.setLines(1);
		text.setText(prefs.getPassword());
		
		new AlertDialog.Builder(this)
		.setMessage(R.string.enter_new_password)
		.setView(v)
		.setPositiveButton(android.R.string.ok, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				checkAndSavePassword(text.getText().toString());
				dialog.dismiss();
			}
		})
		.setNegativeButton(android.R.string.cancel, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		})
		.setTitle(R.string.change_password)
		.create().show();
	}

	/**
	 * The password is trimmed, then refused if it begins with the escape password. With escape
	 * "ab", the new password "abc" conflicts.
	 */
	private void checkAndSavePassword(String text) {
		try {
			String pass = text.trim();
			if(!pass.startsWith(prefs.getEscapePassword())) {
					prefs.setPassword(pass);
					showDialog(
							String.format(getString(R.string.password_changed_to), pass)
							);
			} else {
				showDialog(getString(R.string.password_change_conflict)
						+ "\n\n" +
						String.format(getString(R.string.normal_password), prefs.getPassword()) 
						+ "\n" +
						String.format(getString(R.string.escape_password), prefs.getEscapePassword()));
			}
		} catch (Exception e) {
			// Any exception shows only the current pair of passwords, with no error heading.
			showDialog(String.format(getString(R.string.normal_password), prefs.getPassword()) 
					+ "\n" +
					String.format(getString(R.string.escape_password), prefs.getEscapePassword()));
		}
	}

	private void escapePasswordEntryPopup() {
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text = (EditText) v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		text.setLines(1);
		text.setText(prefs.getEscapePassword());
		
		new AlertDialog.Builder(this)
		.setMessage(R.string.enter_new_escape_password)
		.setView(v)
		.setPositiveButton(android.R.string.ok, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				checkAndSaveEscapePassword(text.getText().toString());
				dialog.dismiss();
			}
		})
		.setNegativeButton(android.R.string.cancel, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		})
		.setTitle(R.string.change_escape_password)
		.create().show();
	}

	/**
	 * The mirror check: an escape password is refused when the normal password begins with it, so
	 * with password "secret" the escape "sec" conflicts.
	 */
	private void checkAndSaveEscapePassword(String text) {
		try {
			String pass = text.trim();
			if(!prefs.getPassword().startsWith(pass)) {
					prefs.setEscapePassword(pass);
					showDialog(
							String.format(getString(R.string.escape_password_changed_to), pass)
							);
			} else {
				showDialog(getString(R.string.password_change_conflict)
						+ "\n\n" +
						String.format(getString(R.string.normal_password), prefs.getPassword()) 
						+ "\n" +
						String.format(getString(R.string.escape_password), prefs.getEscapePassword()));
			}
		} catch (Exception e) {
			// Failures are only printed and no dialog appears.
			e.printStackTrace();
		}
	}

	
	private void pinEntryPopup() {
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text = (EditText) v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setLines(1);
		text.setText(prefs.getPin());
		
		new AlertDialog.Builder(this)
		.setMessage(R.string.please_enter_numbers)
		.setView(v)
		.setPositiveButton(android.R.string.ok, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				checkAndSavePin(text.getText().toString());
				dialog.dismiss();
			}
		})
		.setNegativeButton(android.R.string.cancel, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		})
		.setTitle(R.string.change_pin)
		.create().show();
	}

	/**
	 * Uses the same rule as the escape PIN check, seen from the other side: a new PIN that begins
	 * with the stored escape PIN is refused. With escape 12, PIN 1234 conflicts.
	 */
	private void checkAndSavePin(String text) {
		try {
			@SuppressWarnings("unused")
			int pin = Integer.parseInt(text);
			if(!text.startsWith(prefs.getEscapePin())) {
				prefs.setPin(text);
				if(prefs.hideAppIcon()) {
					sendBroadcastForHiddenIcon();
				}
				showDialog(String.format(getString(R.string.pin_changed_to),
						text));
			}
			else {
				showDialog(
						getString(R.string.escape_pin_conflict)
						+ "\n\n" +
						String.format(getString(R.string.actual_pin), prefs.getPin())
						+ "\n" +
						String.format(getString(R.string.escape_pin), prefs.getEscapePin())
						);
			}
		} catch (Exception e) {
			// An empty or non-numeric PIN is refused with the dialog's own request.
			showDialog(getString(R.string.please_enter_numbers));
		}
	}
	
	/**
	 * Message-only dialog with a single OK button, used for the outcome of every credential check.
	 */
	private void showDialog(String message) {
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	private void showVaultLocChooser() {
		Intent i = new Intent(this, MoveVault.class);
		startActivity(i);
	}
	
	/**
	 * Returns false for every key, so default handling still runs. "longPress" is matched but does
	 * nothing.
	 */
	public boolean onPreferenceClick(Preference preference) { 
		boolean toReturn = false;
		String key = preference.getKey();
		if(key.equals("pin")) {
			pinEntryPopup();
		}
		else if(key.equals("escapePin")) {
			escapePinEntryPopup();
		}
		else if(key.equals("password")) {
			passwordEntryPopup();
		}
		else if(key.equals("escapePassword")) {
			escapePasswordEntryPopup();
		}
		else if(key.equals("vaultLocChooser")) {
			showVaultLocChooser();
		}
		else if(key.equals("vaultEditor")) {
			startAct(VaultEditor.class);
		}
		else if(key.equals("vaultLocChooser")) {
			startAct(MoveVault.class );
		}
		else if(key.equals("longPress")) {
		}
		else if(key.equals("otherApps")) {
			startAct(OtherApps.class);
		}
		else if(key.equals("contactUs")) {
			launchEmailIntent();
		}
		else if(key.equals("giveFeedback")) {
			launchMarketIntent();
		}
		else if(key.equals("clearVideoDefaults")) {
			// The toast appears only when clearing the stored player returns true.
			if(prefs.setDefaultSystemVideoPlayer(null, null))
				showToast(getString(R.string.done));
		}
		else if(key.equals("shareApp")) {
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.hide_it_pro));
			i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.hide_it_pro_share)); 
			// NEW_TASK is set on the inner intent before it is wrapped in a chooser.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(i, "Share App"));
		}		
		return toReturn;
	}
	
	/**
	 * A raw Class keeps the call simple for any activity type, at the cost of the suppressed
	 * warning.
	 */
	private void startAct(@SuppressWarnings("rawtypes") Class cls) {
		Intent i = new Intent(this, cls);
		startActivity(i);
	}

	
	
	
	/**
	 * Only the plugin-missing id builds a dialog, and every other id yields null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case HIDE_ICON_PLUGIN_NOT_INSTALLED:
				dialog = hideIconPluginNotInstalledPopup();
				break;
		}
		return dialog;
	}

	/**
	 * The positive button opens the plugin's store listing through a chooser. The negative button
	 * has no action of its own.
	 */
	private Dialog hideIconPluginNotInstalledPopup() {
		return new AlertDialog.Builder(this)
		.setMessage(R.string.no_icon_plugin_promo)
		.setPositiveButton(R.string.get_plugin_free, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HIDE_ICON_PACKAGE));
				startActivity(Intent.createChooser(i, getString(R.string.lets_go)));
				dialog.dismiss();
			}
		})
		.setNegativeButton(android.R.string.cancel, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		
		.create();
	}

	/**
	 * Only a RESULT_OK reply to the hide-icon request is handled, and only when the returned flag
	 * differs from the stored one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent in) {
		if(requestCode == HIDE_ICON_ACTIVITY) {
			if(resultCode == RESULT_OK) {
				boolean shouldHide = in.getBooleanExtra("hideAppIcon", false);
				if(shouldHide != prefs.hideAppIcon()) {
					PackageManager p = getPackageManager();
					
					int flag;
					// Hiding disables the splash component and showing enables it, with
					// DONT_KILL_APP so this process keeps running.
					if(shouldHide) {
						flag = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
					} 
					else { 
						flag = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
					}
					p.setComponentEnabledSetting(getComponent(), flag, PackageManager.DONT_KILL_APP);
					restartLauncher();
					// When the icon comes back the app restarts at SplashScreen in a fresh task. A
					// failed launch is ignored.
					if(!shouldHide) {
						try {
							Intent i = new Intent(getApplicationContext(), SplashScreen.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Settings.this.startActivity(i);
						} catch(Exception e) {
							
						}
					}
					// The flag is stored before setAccesibilityForLockType and the broadcast,
					// since both read it from prefs.
					hideAppIcon.setChecked(shouldHide);
					prefs.setHideAppIcon(shouldHide);
					setAccesibilityForLockType();
					sendBroadcastForHiddenIcon();
				}
			}
		}
	}
	
	/**
	 * Shows the icon again without the plugin. The stored flag becomes false before the broadcast,
	 * so the plugin receives hideAppIcon false.
	 */
	private void enableApp() {
		PackageManager p = getPackageManager();
		p.setComponentEnabledSetting(getComponent(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
				PackageManager.DONT_KILL_APP);
		restartLauncher();
		prefs.setHideAppIcon(false);

		setAccesibilityForLockType();
		sendBroadcastForHiddenIcon();
		try {
			Intent i = new Intent(getApplicationContext(), SplashScreen.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Settings.this.startActivity(i);
		} catch(Exception e) {
			
		}
	}

	/**
	 * Adds the PIN, escape PIN and hide flag to the given intent and returns the same intent, so
	 * the call can be chained.
	 */
	private Intent setDataBundleForHideIcon(Intent i) {
		i.putExtra("pin", prefs.getPin());
		i.putExtra("escapePin", prefs.getEscapePin());
		i.putExtra("hideAppIcon", prefs.hideAppIcon());
		return i;
	}

	private void sendBroadcastForHiddenIcon() {
		// The action string equals HIDE_ICON_PACKAGE, and setPackage limits delivery to that
		// package.
		Intent i = new Intent(HIDE_ICON_PREFIX + ".hideicon");
		i.setPackage(HIDE_ICON_PACKAGE);
		i = setDataBundleForHideIcon(i);
		sendBroadcast(i);
	}


	/**
	 * Acts only while the icon is hidden. It then forces PIN mode and locks the lock-type list,
	 * and otherwise leaves both as they are.
	 */
	private void setAccesibilityForLockType() {
		if(prefs.hideAppIcon()) {
			enablePin();
			lockType.setEnabled(false);
			lockType.setSummary("Cannot change when Application icon is hidden");
		}
	}

	
	private void setAccessibilityForHideAppIcon() {
		if(prefs.getLockType().equals("pin")) {
			hideAppIcon.setEnabled(true);
			StringBuilder string = new StringBuilder();
			String extra = prefs.getPin();
			// Builds the dial code from the current PIN: PIN 4321 gives "Dial ##4321 to launch
			// Hide it Pro app".
			string.append("Dial ##").append(extra).append(" to launch Hide it Pro app");
			hideAppIcon.setSummary(string.toString());
		} else {
			hideAppIcon.setSummary("Requires Pin lock screen to be functional");
			hideAppIcon.setEnabled(false);
		}
		// Runs last, so on devices without telephony its summary and disabled state override both
		// branches above.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			if(!DonutHelper.hasTelephony(this)) {
				hideAppIcon.setEnabled(false);
				hideAppIcon.setSummary("Feature functional only on phones.");
			}
		}
	}
	
	public void launchEmailIntent() {
		startActivity(Intent.createChooser(prefs.getEmailIntent(), "Send us a message"));
	}
	
	private void launchMarketIntent() {
		startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), "Lets Go"));
	}
	/**
	 * Static so other activities can offer the same promo. It returns the dialog without showing
	 * it, and the caller must call show().
	 */
	public static Dialog showWebUIPluginNotInstalled(final Activity act) {
		AlertDialog.Builder b = new Builder(act);
		b.setIcon(R.drawable.plugin_webui);
		b.setMessage(R.string.web_ui_plugin_promo);
		b.setTitle(R.string.web_ui);
		b.setPositiveButton(R.string.get_plugin_free, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEBUI_PACKAGE));
				act.startActivity(i);
				dialog.dismiss();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return b.create();
	}
}
