/*
 * Exercises the vault administration screens: moving the vault to another folder, judging a move
 * only by the tree that moved, finding a second vault with the scanner and adopting it, and hiding
 * shared files after the lock screen. Each test begins with Screens.setUp("1234"), whose returned
 * PrefManager supplies the vault and media locations that the assertions read back. Picker and
 * lock screens are never run. Their started Intents are answered by hand through the shadow's
 * receiveResult.
 */
package com.dalsanex.hideitprokey.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.MoveVault;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.hideitprokey.login.PinLogin;
import com.dalsanex.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultAdminTest {

	@Test
	public void theVaultMovesWholeAndThePreferencesFollow() throws Exception {
		PrefManager prefs = Screens.setUp("1234");
		File a = Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		File target = new File(Environment.getExternalStorageDirectory(), "card2");
		target.mkdirs();
		// MoveVault starts with no intent. button1 opens a folder picker, whose recorded Intent is
		// answered just below.
		final MoveVault move = Screens.start(MoveVault.class, null);
		move.findViewById(R.id.button1).performClick();
		Intent pick = shadowOf(move).getNextStartedActivity();
		// new Intent(String) sets the action, so the chosen folder path travels back as the
		// result's action string, and textView2 then echoes it.
		shadowOf(move).receiveResult(pick, Activity.RESULT_OK, new Intent(target.getPath()));
		assertEquals(target.getPath(), ((TextView) move.findViewById(R.id.textView2)).getText().toString());
		move.findViewById(R.id.button2).performClick();
		// The picture is expected under target with the same
		// ProgramData/Android/Language/.fr/Pictures/Trip layout, and with its hidden file name
		// unchanged.
		final File moved = new File(target, "ProgramData/Android/Language/.fr/Pictures/Trip/" + a.getName());
		// The result of until is asserted, so the test fails if the moved file and a visible
		// button4 never appear together. The check on a below comes only after that.
		assertTrue(Screens.until(() -> moved.exists() && move.findViewById(R.id.button4).isShown()));
		assertFalse(a.exists());
		// The saved vault location now names the .fr folder inside target, so later screens read
		// from the new place.
		assertEquals(new File(target, "ProgramData/Android/Language/.fr").getPath(), prefs.getVaultLoc());
		assertTrue(((TextView) move.findViewById(R.id.textView4)).getText().toString().contains("Everything looks good."));
	}

	@Test
	public void aMoveIsCheckedOnTheMovedTreeAlone() throws Exception {
		PrefManager prefs = Screens.setUp("1234");
		// 300 bytes of audio under the audio folder give the move a file outside Pictures to
		// carry.
		File song = new File(prefs.getMyAudio(), "Songs/a.mp3");
		song.getParentFile().mkdirs();
		java.nio.file.Files.write(song.toPath(), new byte[300]);
		// A 50-byte log goes into the folder above the vault: the vault path with
		// /Android/Language/.fr cut off. That puts it outside the tree that moves.
		java.nio.file.Files.write(new File(prefs.getVaultLoc().replace("/Android/Language/.fr", ""), "old.log").toPath(), new byte[50]);
		File target = new File(Environment.getExternalStorageDirectory(), "card2");
		target.mkdirs();
		// The target already holds a 70-byte readme, so the destination is not empty before the
		// move, yet the report must still say everything looks good.
		java.nio.file.Files.write(new File(target, "readme.txt").toPath(), new byte[70]);
		final MoveVault move = Screens.start(MoveVault.class, null);
		move.findViewById(R.id.button1).performClick();
		shadowOf(move).receiveResult(shadowOf(move).getNextStartedActivity(), Activity.RESULT_OK, new Intent(target.getPath()));
		move.findViewById(R.id.button2).performClick();
		assertTrue(Screens.until(() -> move.findViewById(R.id.button4).isShown()));
		assertTrue(((TextView) move.findViewById(R.id.textView4)).getText().toString().contains("Everything looks good."));
		assertEquals(new File(target, "ProgramData/Android/Language/.fr").getPath(), prefs.getVaultLoc());
	}

	@Test
	public void theScannerFindsAnotherVaultAndMakesItTheVault() throws Exception {
		PrefManager prefs = Screens.setUp("1234");
		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		// The second vault uses the same ProgramData/Android/Language/.fr layout under an "old"
		// folder. It has one empty Pictures album and one empty Videos album.
		File other = new File(Environment.getExternalStorageDirectory(), "old/ProgramData/Android/Language/.fr");
		new File(other, "Pictures/Holiday").mkdirs();
		new File(other, "Videos/Clips").mkdirs();
		final VaultScanner scanner = Screens.start(VaultScanner.class, null);
		final ListView list = (ListView) scanner.findViewById(R.id.listView1);
		assertTrue(Screens.until(() -> ((TextView) scanner.findViewById(R.id.textView1)).getText().toString()
				.equals(scanner.getString(R.string.pick_a_vault))));
		// One row only, although the set-up vault with Trip also exists, so the scanner's list
		// leaves the current vault out.
		assertEquals(1, list.getAdapter().getCount());
		// A row is the vault path, a newline, then vault_holds formatted with 1, 1, 0 and "0 B",
		// which fits two empty folders holding no bytes.
		assertEquals(other.getPath() + "\n" + scanner.getString(R.string.vault_holds, 1, 1, 0, "0 B"), list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// Tapping the row raises a confirmation. Its positive button makes the found vault the
		// saved location.
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(other.getPath(), prefs.getVaultLoc());
	}

	@Test
	public void sharedFilesMoveIntoTheVaultAfterTheLock() throws Exception {
		PrefManager prefs = Screens.setUp("1234");
		// Lock on hide is on and the disguise is off, so the share's first started activity is
		// PinLogin.
		prefs.switchers("showLockOnHide", true);
		prefs.switchers("showDisguise", false);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
		File p1 = Screens.picture(new File(camera, "p1.jpg"), 0xFF00FF00, 40, 30, Bitmap.CompressFormat.JPEG);
		File p2 = Screens.picture(new File(camera, "p2.png"), 0xFF0000FF, 40, 30, Bitmap.CompressFormat.PNG);
		new File(prefs.getMyPictures(), "Trip").mkdirs();
		ArrayList<Uri> streams = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(p1), Uri.fromFile(p2)));
		// Both pictures arrive in one ACTION_SEND_MULTIPLE with an EXTRA_STREAM list of file URIs.
		RemoteHide share = Screens.start(RemoteHide.class,
				new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
		Intent lock = shadowOf(share).getNextStartedActivity();
		assertEquals(PinLogin.class.getName(), lock.getComponent().getClassName());
		// shouldFinish is set on the lock Intent. Answering it with RESULT_OK lets RemoteHide go
		// on to the album choice.
		assertTrue(lock.getBooleanExtra("shouldFinish", false));
		shadowOf(share).receiveResult(lock, Activity.RESULT_OK, null);
		// The second item of the album dialog is clicked, then the next dialog is confirmed with
		// its positive button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.idle();
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		final File trip = new File(prefs.getMyPictures(), "Trip");
		// Each hidden file is stored under HIPEncoder.encodeName of its plain name. p1's thumbnail
		// goes under the same encoded name in the album's .thumbs folder.
		assertTrue(Screens.until(() -> new File(trip, HIPEncoder.encodeName("p2.png")).exists()));
		assertTrue(new File(trip, HIPEncoder.encodeName("p1.jpg")).exists());
		assertFalse(p1.exists());
		assertTrue(Screens.until(() -> new File(trip, ".thumbs/" + HIPEncoder.encodeName("p1.jpg")).exists()));
		assertTrue(Screens.until(() -> "Where to next ?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
		// Declining the "Where to next ?" dialog starts an activity with the
		// com.dalsanex.hideitprokey.launch action.
		Screens.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("com.dalsanex.hideitprokey.launch", shadowOf(share).getNextStartedActivity().getAction());
	}
}
