/*
 * Checks first-run setup and the PIN and password logins. The tests cover which codes open the
 * real vault, which open the decoy marked by SingleTon.isCaught, and how a wrong code is refused.
 * They also run the forgot-PIN flow against a local RecoveryServer whose address is passed through
 * a system property. Further tests check the screen-off lock and that each theme's window
 * background matches its color resource. State lives in preferences and the static SingleTon flag,
 * so each test sets the values it reads.
 */
package com.dalsanex.hideitprokey.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.hideitprokey.Vault;
import com.dalsanex.hideitprokey.misc.ChoosePasswordType;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.util.PassRecovery;
import com.dalsanex.util.PrefManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import recoveryserver.RecoveryServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Clears the recovery URL after each test so that later tests do not reach a stopped server.
	 */
	@After
	public void noServer() {
		System.clearProperty(PassRecovery.RECOVERY_URL_PROPERTY);
	}

	/**
	 * Types the code into login_input and presses login; PinLogin and PasswordLogin share these
	 * ids.
	 */
	private static void enter(Activity screen, String code) {
		((EditText) screen.findViewById(R.id.login_input)).setText(code);
		screen.findViewById(R.id.login).performClick();
	}

	@Test
	public void setupRefusesBadInputThenStoresAPasswordAndEmail() throws Exception {
		ChoosePasswordType setup = Screens.start(ChoosePasswordType.class, null);
		// Submitting with nothing typed shows setup_empty_code; radio1 then picks the password
		// type.
		setup.findViewById(R.id.button1).performClick();
		assertTrue(Screens.shows(setup, setup.getString(R.string.setup_empty_code)));
		setup.findViewById(R.id.radio1).performClick();
		((EditText) setup.findViewById(R.id.editText1)).setText("secret");
		((EditText) setup.findViewById(R.id.editText2)).setText("secret");
		((EditText) setup.findViewById(R.id.editText3)).setText("not-an-address");
		// Setup stays incomplete while the email is invalid.
		setup.findViewById(R.id.button1).performClick();
		assertTrue(Screens.shows(setup, setup.getString(R.string.invalid_email_address)));
		assertFalse(Screens.prefs().isSetupCompleted());

		((EditText) setup.findViewById(R.id.editText3)).setText("me@example.org");
		// A valid address completes setup, stores lock type password with the code and email, and
		// moves on to PasswordLogin.
		setup.findViewById(R.id.button1).performClick();
		PrefManager prefs = Screens.prefs();
		assertTrue(prefs.isSetupCompleted());
		assertEquals("password", prefs.getLockType());
		assertEquals("secret", prefs.getPassword());
		assertEquals("me@example.org", prefs.getRecoveryEmail());
		assertEquals(PasswordLogin.class, Screens.next(setup).getClass());
	}

	@Test
	public void pinOpensTheVaultEscapePinTheDecoyAndAWrongPinIsRefused() throws Exception {
		Screens.setUp("1234").setEscapePin("999");
		PinLogin login = Screens.start(PinLogin.class, null);
		// A wrong PIN shows pin_code_enter_error, clears the field and starts nothing.
		enter(login, "1111");
		assertTrue(Screens.shows(login, login.getString(R.string.pin_code_enter_error)));
		assertEquals("", ((EditText) login.findViewById(R.id.login_input)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The escape PIN sets isCaught and opens a Vault whose pictures path contains /.xx/. The
		// real PIN clears the flag and uses /.fr/, so the decoy and the real vault use different
		// folders.
		enter(login, "999");
		assertTrue(SingleTon.isCaught);
		assertTrue(Screens.next(login) instanceof Vault);
		assertTrue(Screens.prefs().getMyPictures().contains("/.xx/"));

		login = Screens.start(PinLogin.class, null);
		enter(login, "1234");
		assertEquals(Vault.class, Screens.next(login).getClass());
		assertFalse(SingleTon.isCaught);
		assertTrue(Screens.prefs().getMyPictures().contains("/.fr/"));
		// The login closes behind the vault.
		assertTrue(login.isFinishing());

		// With shouldFinish, the correct PIN returns RESULT_OK to the caller instead of starting a
		// vault.
		login = Screens.start(PinLogin.class, new Intent().putExtra("shouldFinish", true));
		enter(login, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void passwordOpensTheVaultAndTheEscapePasswordTheDecoy() throws Exception {
		PrefManager prefs = Screens.setUp("1234");
		prefs.setLockType("password");
		prefs.setPassword("open sesame");
		prefs.setEscapePassword("decoy");
		// With lock type password, PinLogin forwards to PasswordLogin, where the old PIN 1234 is
		// refused.
		assertEquals(PasswordLogin.class, Screens.next(Screens.start(PinLogin.class, null)).getClass());
		PasswordLogin login = Screens.start(PasswordLogin.class, null);
		enter(login, "1234");
		assertTrue(Screens.shows(login, login.getString(R.string.password_error_wrongpass)));
		enter(login, "decoy");
		// PasswordLogin marks the decoy with an isCaught extra on the vault intent; the extra is
		// false for the real password.
		assertTrue(shadowOf(login).getNextStartedActivity().getBooleanExtra("isCaught", false));
		login = Screens.start(PasswordLogin.class, null);
		enter(login, "open sesame");
		Intent vault = shadowOf(login).getNextStartedActivity();
		assertEquals(Vault.class.getName(), vault.getComponent().getClassName());
		assertFalse(vault.getBooleanExtra("isCaught", false));
	}

	@Test
	public void forgotPinSendsItToTheRecoveryEmailThroughTheServer() throws Exception {
		PrefManager prefs = Screens.setUp("4321");
		PinLogin login = Screens.start(PinLogin.class, null);
		// With no recovery email the dialog says so, and its negative button starts a chooser.
		login.findViewById(R.id.forgotPass).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.pin_recovery_email_not_set), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(login).getNextStartedActivity().getAction());

		prefs.setRecoveryEmail("me@example.org");
		// Port 0 lets the system pick a free port, which is read back from the server address.
		HttpServer server = RecoveryServer.start(0, null);
		System.setProperty(PassRecovery.RECOVERY_URL_PROPERTY,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/sendpassword.php");
		try {
			login.findViewById(R.id.forgotPass).performClick();
			// The neutral button sends the request. The loop allows up to 50 × 100 ms = 5 s,
			// idling the main looper each time so that a posted result can show.
			Screens.press(AlertDialog.BUTTON_NEUTRAL);
			for (int i = 0; i < 50 && !Screens.shows(login, "sent to"); i++) {
				Thread.sleep(100);
				Screens.idle();
			}
			assertTrue(Screens.shows(login, "Your password has been sent to me@example.org"));
			// The last mail the server recorded must carry the PIN.
			assertTrue(RecoveryServer.sent.get(RecoveryServer.sent.size() - 1).contains("Your password is: 4321"));
		} finally {
			// Stopped in finally so that a failed check does not leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void screenOffLocksTheOpenVaultScreen() {
		Screens.setUp("1234");
		Vault vault = Screens.start(Vault.class, null);
		// ACTION_SCREEN_OFF finishes an open Vault.
		vault.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Screens.idle();
		assertTrue(vault.isFinishing());
	}

	@Test
	public void everyThemeAppliesToTheScreens() {
		Screens.setUp("1234");
		// Theme i maps to THEMES[i], and the expected color resource is that name lower-cased plus
		// _bg; for example, theme 2 gives mythemeoffice_bg.
		for (int theme = 0; theme < 10; theme++) {
			Screens.prefs().setTheme(theme);
			Vault vault = Screens.start(Vault.class, null);
			android.util.TypedValue bg = new android.util.TypedValue();
			vault.getTheme().resolveAttribute(android.R.attr.windowBackground, bg, true);
			assertEquals(vault.getColor(bg.resourceId), vault.getResources().getColor(
					vault.getResources().getIdentifier(THEMES[theme].toLowerCase() + "_bg", "color", vault.getPackageName())));
		}
	}

	/**
	 * The order must match the theme indexes given to setTheme.
	 */
	private static final String[] THEMES = { "MyTheme", "MyThemeLight", "MyThemeOffice", "MyThemeLinen", "MyThemeCarbon",
			"MyThemeHexabump", "MyThemeLightGrey", "MyThemeLightSwirl", "MyThemeLightNet", "MyThemeLightGrid" };
}
