/*
 * Exercises the settings screen. The tests change the PIN, escape PIN and passwords under their
 * validation rules and switch the lock type and theme. They check that each preference is written
 * where PrefManager reads it and that hiding the launcher icon goes through a separate plugin app.
 * They also cover the items that only send intents. Preferences are driven by calling the screen's
 * click and change listeners directly, not through views, and results are read back from
 * PrefManager, dialogs and started intents.
 */
package com.dalsanex.hideitprokey.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.hideitprokey.Vault;
import com.dalsanex.hideitprokey.login.Disguise;
import com.dalsanex.hideitprokey.login.PasswordLogin;
import com.dalsanex.hideitprokey.login.PinLogin;
import com.dalsanex.hideitprokey.login.SplashScreen;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static Settings settings() {
		return Screens.start(Settings.class, null);
	}

	/** Taps the preference, types text into its dialog and presses OK; returns the message shown then. */
	static String enter(Settings s, String key, String text) {
		// The typed dialog is the newest alert. The reply is a new dialog shown after OK, so the
		// latest dialog is fetched again after idling.
		s.onPreferenceClick(s.findPreference(key));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView().findViewById(R.id.editText1)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** What the screen hears when the user changes the preference to value. */
	static boolean change(Preference p, Object value) {
		// Returns the listener's verdict; false means the preference keeps its old value.
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	@Test
	public void codesChangeUnderTheirRulesAndTheNextLoginTakesThem() throws Exception {
		PrefManager prefs = Screens.setUp("1234");
		Settings s = settings();
		// setUp leaves escape PIN 2222. Each refused pair here has one code as the start of the
		// other: 22221 after 2222, 43 before 4321, sec before secret. The accepted 99 is not a
		// prefix of 4321.
		assertEquals(s.getString(R.string.pin_changed_to, "4321"), enter(s, "pin", "4321"));
		assertTrue(enter(s, "pin", "22221").startsWith(s.getString(R.string.escape_pin_conflict)));
		// Empty and non-digit PINs get please_enter_numbers, and the stored PIN stays 4321.
		assertEquals(s.getString(R.string.please_enter_numbers), enter(s, "pin", ""));
		assertEquals(s.getString(R.string.please_enter_numbers), enter(s, "pin", "12a"));
		assertTrue(enter(s, "escapePin", "43").startsWith(s.getString(R.string.escape_pin_conflict)));
		assertEquals(s.getString(R.string.escape_pin_changed_to, "99"), enter(s, "escapePin", "99"));
		assertEquals("4321", prefs.getPin());
		assertEquals("99", prefs.getEscapePin());

		// A fresh login accepts the new PIN at once.
		PinLogin login = Screens.start(PinLogin.class, null);
		((EditText) login.findViewById(R.id.login_input)).setText("4321");
		login.findViewById(R.id.login).performClick();
		assertEquals(Vault.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		assertEquals(s.getString(R.string.password_changed_to, "secret"), enter(s, "password", "secret"));
		assertTrue(enter(s, "escapePassword", "sec").startsWith(s.getString(R.string.password_change_conflict)));
		assertEquals("secret", prefs.getPassword());
	}

	@Test
	public void theLockTypeSwitchesTheItemsAndTheLoginScreen() throws Exception {
		Screens.setUp("1234");
		Settings s = settings();
		ListPreference lockType = (ListPreference) s.findPreference("lockType");
		// Calling the listener directly does not store the value, so setValue follows; afterwards
		// the password item is enabled and the pin item disabled.
		assertTrue(change(lockType, "password"));
		lockType.setValue("password");
		assertTrue(s.findPreference("password").isEnabled());
		assertFalse(s.findPreference("pin").isEnabled());
		// PinLogin now forwards to PasswordLogin.
		assertEquals(PasswordLogin.class, Screens.next(Screens.start(PinLogin.class, null)).getClass());
	}

	@Test
	public void aNewThemeRestartsAtTheDisguiseAndTheThemeExtraOpensTheList() throws Exception {
		Screens.setUp("1234");
		Settings s = settings();
		// Theme 5 is stored, and the app restarts at Disguise with FLAG_ACTIVITY_CLEAR_TASK, which
		// drops the task's older screens.
		change(s.findPreference("themeType"), "5");
		assertEquals(5, Screens.prefs().getTheme());
		Intent restart = shadowOf(s).getNextStartedActivity();
		assertEquals(Disguise.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// After the reset, the dialog checked next can only come from the theme extra, which shows
		// the list of 10 themes.
		ShadowAlertDialog.reset();
		Screens.start(Settings.class, new Intent().putExtra("theme", true));
		assertEquals(10, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void everySettingIsReadByTheScreensUnderTheSameKey() {
		Screens.setUp("1234");
		Settings s = settings();
		// Each checkbox is flipped from its default, so the checks below show the key and the
		// written value together; the defaults are therefore true for the first three and false
		// for showLockOnHide.
		for (String key : new String[] { "showDisguise", "functionalDisguise", "lockOnScreenOff", "showLockOnHide" })
			((CheckBoxPreference) s.findPreference(key)).setChecked(!((CheckBoxPreference) s.findPreference(key)).isChecked());
		((ListPreference) s.findPreference("longPress")).setValue("2000");
		((ListPreference) s.findPreference("slideshowDuration")).setValue("10000");
		((ListPreference) s.findPreference("slideshowAnimation")).setValue("zoom");
		((ListPreference) s.findPreference("slideshowOrder")).setValue("random");
		((android.preference.EditTextPreference) s.findPreference("recoveryEmail")).setText("me@example.org");
		((android.preference.EditTextPreference) s.findPreference("recoveryHint")).setText("the cat");
		PrefManager prefs = Screens.prefs();
		assertFalse(prefs.showDisguise());
		assertFalse(prefs.functionalDisguise());
		assertFalse(prefs.lockOnScreenOff());
		assertTrue(prefs.showLockOnHiding());
		assertEquals("2000", prefs.getLongPressTime());
		// slideshowDuration is set as the string 10000 and read back as the number 10000.
		assertEquals(10000, prefs.slideshowDuration());
		assertEquals("zoom", prefs.slideshowAnim());
		assertEquals("random", prefs.slideshowOrder());
		assertEquals("me@example.org", prefs.getRecoveryEmail());
		assertEquals("the cat", prefs.getRecoveryHint());
	}

	@Test
	public void hidingTheIconGoesThroughThePluginAndTurnsTheLauncherOff() throws Exception {
		Screens.setUp("1234");
		Settings s = settings();
		CheckBoxPreference hide = (CheckBoxPreference) s.findPreference("hideAppIcon");
		// Turning hiding on returns false, which leaves the box unchecked, and starts the plugin
		// with both codes: 1234 and setUp's escape PIN 2222.
		assertFalse(change(hide, true));
		Intent plugin = shadowOf(s).getNextStartedActivity();
		assertEquals("com.dalsanex.hideitpro.hideicon", plugin.getPackage());
		assertEquals("1234", plugin.getStringExtra("pin"));
		assertEquals("2222", plugin.getStringExtra("escapePin"));
		// The plugin's OK result carrying hideAppIcon disables the SplashScreen launcher component
		// and sets the preference.
		shadowOf(s).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("hideAppIcon", true));
		PackageManager pm = s.getPackageManager();
		ComponentName launcher = new ComponentName(s, SplashScreen.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		assertTrue(Screens.prefs().hideAppIcon());

		// Turning hiding off needs no plugin: the listener accepts and the launcher is enabled
		// again.
		hide.setChecked(true);
		assertTrue(change(hide, false));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
		assertFalse(Screens.prefs().hideAppIcon());

		// checkActivities(true) makes intents with no matching activity fail, so with no plugin
		// installed the screen shows no_icon_plugin_promo instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		hide.setChecked(false);
		change(hide, true);
		assertEquals(s.getString(R.string.no_icon_plugin_promo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theOtherItemsSendTheirIntents() {
		Screens.setUp("1234").setDefaultSystemVideoPlayer("org.example.player", "org.example.player.Play");
		Settings s = settings();
		// clearVideoDefaults removes the stored default player package.
		s.onPreferenceClick(s.findPreference("clearVideoDefaults"));
		assertNull(Screens.prefs().getDefaultSystemVideoPlayerPackage());
		// contactUs, giveFeedback and shareApp each start a chooser; the key is used as the
		// assertion message so a failure names the item.
		for (String key : new String[] { "contactUs", "giveFeedback", "shareApp" }) {
			s.onPreferenceClick(s.findPreference(key));
			assertEquals(key, Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());
		}
		// webUI has its own click listener, called here instead of onPreferenceClick; it sends the
		// PIN as password along with the vault path.
		Preference webUi = s.findPreference("webUI");
		webUi.getOnPreferenceClickListener().onPreferenceClick(webUi);
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals("android.intent.action.LAUNCH_WEBUI", web.getAction());
		assertEquals("1234", web.getStringExtra("password"));
		assertEquals(Screens.prefs().getVaultLoc(), web.getStringExtra("vaultPath"));
		s.onPreferenceClick(s.findPreference("otherApps"));
		assertEquals(OtherApps.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
