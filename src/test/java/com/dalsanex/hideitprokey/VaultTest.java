/*
 * Checks the vault screen's grid of tiles: which screen, plugin intent or dialog each tile
 * position leads to, and how the decoy vault, started with isCaught true, keeps the real one out
 * of reach. It also covers the menu, the bottom button, the tile editor and the rating prompt. The
 * helpers set up a PIN of 1234, start the vault and tap a tile, returning the activity it started,
 * so a null result means the tile opened a dialog or did nothing.
 */
package com.dalsanex.hideitprokey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.dalsanex.hideitprokey.audio.GenericFolderActivity;
import com.dalsanex.hideitprokey.filemanager.EncFileManager;
import com.dalsanex.hideitprokey.filemanager.FileManager;
import com.dalsanex.hideitprokey.misc.HiddenAppsParent;
import com.dalsanex.hideitprokey.misc.Settings;
import com.dalsanex.hideitprokey.misc.UserManual;
import com.dalsanex.hideitprokey.notes.NotesList;
import com.dalsanex.hideitprokey.picture.PicsBrowserNew;
import com.dalsanex.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

	static Vault vault(boolean decoy) {
		Screens.setUp("1234");
		return Screens.start(Vault.class, new Intent().putExtra("isCaught", decoy));
	}

	/** Taps the tile at position and returns what it started, or null. */
	static Intent tap(Vault vault, int position) {
		((GridView) vault.findViewById(R.id.GridView01)).performItemClick(null, position, position);
		Screens.idle();
		return shadowOf(vault).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void everyTileOpensItsScreen() {
		Vault vault = vault(false);
		// Indexed by tile position; null marks the tiles that open a dialog or send a plugin
		// intent, which are checked on their own below.
		Class<?>[] screens = { PicsBrowserNew.class, GenericFolderActivity.class, GenericFolderActivity.class, null, null,
				FileManager.class, null, null, NotesList.class, null, Settings.class, UserManual.class };
		for (int i = 0; i < screens.length; i++)
			if (screens[i] != null)
				assertEquals(screens[i].getName(), tap(vault, i).getComponent().getClassName());
		// Tiles 1 and 2 both open GenericFolderActivity; tile 2 asks for folder type 3, the type
		// VideoFoldersTest uses for the audio folders.
		assertEquals(3, tap(vault, 2).getIntExtra("folderType", 0));

		// The first tap on tile 9 shows the encryption notice; once its box is ticked and
		// accepted, the next tap opens EncFileManager directly with no dialog.
		assertNull(tap(vault, 9));
		assertEquals(vault.getString(R.string.vault_file_encryption), shadowOf(dialog()).getMessage().toString());
		((CheckBox) shadowOf(dialog()).getView()).setChecked(true);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(EncFileManager.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
		assertEquals(EncFileManager.class.getName(), tap(vault, 9).getComponent().getClassName());

		assertNull(tap(vault, 3));
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(HiddenAppsParent.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pluginTilesSendTheirIntentsOrOfferThePlugin() {
		Vault vault = vault(false);
		PrefManager prefs = Screens.prefs();
		Intent browser = tap(vault, 6);
		assertEquals("android.intent.vbrowser", browser.getAction());
		assertEquals(prefs.getMyPictures(), browser.getStringExtra("myPictures"));
		// Tapping the browser tile also leaves a non-empty Extras/bookmarks.mp3 in the vault
		// folder.
		assertTrue(new File(prefs.getVaultLoc(), "Extras/bookmarks.mp3").length() > 0);
		Intent sms = tap(vault, 7);
		assertEquals("android.intent.action.SMS_HIDER", sms.getAction());
		assertEquals("com.dalsanex.sms", sms.getPackage());
		assertEquals("1234", sms.getStringExtra("passcode"));
		assertEquals(prefs.getVaultLoc(), sms.getStringExtra("vaultLoc"));

		// The app locker tile shows its promo until com.dalsanex.protect has a launcher activity,
		// then starts it with the PIN as passcode.
		assertNull(tap(vault, 4));
		assertEquals(vault.getString(R.string.app_locker_promo), shadowOf(dialog()).getMessage().toString());
		Screens.install("com.dalsanex.protect");
		Intent locker = tap(vault, 4);
		assertEquals("com.dalsanex.protect", locker.getComponent().getPackageName());
		assertEquals("1234", locker.getStringExtra("passcode"));

		// With activity checking on, Robolectric fails to start any intent that no installed
		// activity handles, so tiles 6 and 7 show their promos instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(vault, 6);
		assertEquals(vault.getString(R.string.vbrowser_promo), shadowOf(dialog()).getMessage().toString());
		tap(vault, 7);
		assertEquals(vault.getString(R.string.sms_and_call_blocker_promo), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void theDecoyVaultKeepsTheRealOneOutOfReach() throws Exception {
		Vault vault = vault(true);
		// Clears earlier dialogs, so dialog() stays null unless one of the taps below shows one.
		ShadowAlertDialog.reset();
		for (int tile : new int[] { 3, 4, 6, 7, 10 })
			assertNull(tap(vault, tile));
		assertNull(dialog());
		// In the decoy, help from tile 11 or from the menu carries escape set to true.
		assertTrue(tap(vault, 11).getBooleanExtra("escape", false));
		RoboMenu menu = new RoboMenu(vault);
		vault.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.settings).isVisible());
		vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertTrue(shadowOf(vault).getNextStartedActivity().getBooleanExtra("escape", false));
		// The bottom button's offer is drawn at random: a few decoy vaults meet the Settings ones.
		for (int i = 0; i < 8; i++) {
			vault = Screens.start(Vault.class, new Intent().putExtra("isCaught", true));
			vault.findViewById(R.id.quick_help).performClick();
			Intent bottom = shadowOf(vault).getNextStartedActivity();
			// Each launch may pick a different offer, and each must either start nothing or start
			// a chooser.
			assertTrue(bottom == null || Intent.ACTION_CHOOSER.equals(bottom.getAction()));
		}
		// With the decoy running, the preferences report the videos folder under /.xx/Videos.
		assertTrue(Screens.prefs().getMyVideos().endsWith("/.xx/Videos"));

		GenericFolderActivity videos = Screens.start(GenericFolderActivity.class, new Intent().putExtra("folderType", 2));
		videos.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Builds the vault that home on the videos list started; the caught flag and the decoy
		// videos path must both survive it.
		Screens.next(videos);
		assertTrue(Vault.isCaught);
		assertTrue(Screens.prefs().getMyVideos().endsWith("/.xx/Videos"));
	}

	@Test
	public void mediaScanAndHelpFromTheMenu() {
		Vault vault = vault(false);
		vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_vault_mediascanner));
		// Robolectric runs no scanner, so the test sends the scan-started broadcast itself for the
		// vault to show its notice.
		vault.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard")));
		assertTrue(Screens.shows(vault, vault.getString(R.string.vault_scanstart)));
		vault.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(UserManual.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
		vault.findViewById(R.id.quick_help).performClick();
		Intent bottom = shadowOf(vault).getNextStartedActivity();
		String label = ((android.widget.Button) vault.findViewById(R.id.quick_help)).getText().toString();
		// The bottom button's label varies between launches, so the expected intent is chosen by
		// it: rate_us starts a chooser, change_theme sets the theme extra, and any other label
		// sets the webui extra.
		if (label.equals(vault.getString(R.string.rate_us)))
			assertEquals(Intent.ACTION_CHOOSER, bottom.getAction());
		else
			assertTrue(bottom.getBooleanExtra(label.equals(vault.getString(R.string.change_theme)) ? "theme" : "webui", false));
	}

	@Test
	public void vaultEditorChoosesTheTiles() throws Exception {
		Screens.setUp("1234");
		VaultEditor editor = Screens.start(VaultEditor.class, null);
		GridView grid = (GridView) editor.findViewById(R.id.GridView01);
		// Tapping tile 1 drops it, and tapping tile 4 twice drops and restores it, so only 1 is
		// missing from the saved list and the vault then shows 11 tiles.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 4, 4);
		grid.performItemClick(null, 4, 4);
		editor.findViewById(R.id.quick_help).performClick();
		assertArrayEquals(new Integer[] { 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }, Screens.prefs().getVaultDisplayedOpts());
		Vault vault = (Vault) Screens.next(editor);
		assertEquals(11, ((GridView) vault.findViewById(R.id.GridView01)).getAdapter().getCount());

		editor = Screens.start(VaultEditor.class, null);
		// Back on the editor asks whether to save, and the negative button still finishes it.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(editor.getString(R.string.save_changes_), shadowOf(dialog()).getMessage().toString());
		Screens.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void theRatingPromptComesEveryTenthLaunchUntilLaterIsTicked() {
		Screens.setUp("1234");
		for (int launch = 1; launch <= 10; launch++) {
			// Reset before each launch, so the dialog read after the loop comes from the tenth
			// launch alone.
			ShadowAlertDialog.reset();
			Screens.start(Vault.class, null);
		}
		AlertDialog prompt = dialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.marketRatingMessage),
				shadowOf(prompt).getMessage().toString());
		((CheckBox) shadowOf(prompt).getView()).setChecked(true);
		// Ticking the box and pressing the negative button stops the prompt: launches 11 to 20,
		// which include the next tenth launch, show no dialog at all.
		Screens.press(AlertDialog.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();
		for (int launch = 11; launch <= 20; launch++)
			Screens.start(Vault.class, null);
		assertNull(dialog());
	}
}
