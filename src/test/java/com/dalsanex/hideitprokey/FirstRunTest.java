/*
 * Walks a fresh install from the splash screen through the disguise, PIN setup and PIN login into
 * the vault. Each step builds the activity the previous one started through Screens.next and
 * checks its class.
 */
package com.dalsanex.hideitprokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.dalsanex.hideitprokey.login.Disguise;
import com.dalsanex.hideitprokey.login.PinLogin;
import com.dalsanex.hideitprokey.login.SplashScreen;
import com.dalsanex.hideitprokey.misc.ChoosePasswordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void freshInstallSetsUpAPinAndOpensTheVault() throws Exception {
		Activity disguise = Screens.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
		assertEquals(Disguise.class, disguise.getClass());

		disguise.findViewById(R.id.toLock).performLongClick();
		// Runs the work the long click posted on the main looper, so the setup screen has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Activity setup = Screens.next(disguise);
		assertEquals(ChoosePasswordType.class, setup.getClass());
		((EditText) setup.findViewById(R.id.editText1)).setText("1234");
		((EditText) setup.findViewById(R.id.editText2)).setText("1234");
		// Both fields hold the same PIN, so the setup is accepted and the login screen follows.
		setup.findViewById(R.id.button1).performClick();

		Activity login = Screens.next(setup);
		assertEquals(PinLogin.class, login.getClass());
		((EditText) login.findViewById(R.id.login_input)).setText("1234");
		login.findViewById(R.id.login).performClick();

		Activity vault = Screens.next(login);
		assertEquals(Vault.class, vault.getClass());
		GridView grid = (GridView) vault.findViewById(R.id.GridView01);
		// A fresh vault has twelve tiles, and the grid having children shows they were laid out.
		assertEquals(12, grid.getAdapter().getCount());
		assertTrue(grid.getChildCount() > 0);
	}
}
