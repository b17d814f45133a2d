/*
 * Drives the encrypted file manager end to end under Robolectric. A plain text file is written to
 * external storage, moved into the vault's Encrypted folder and moved back out. It is then opened,
 * given an empty rename that leaves it in place, and deleted through the item dialog. The helpers
 * reach the screen's list views and backing file lists by reflection on field names, so they
 * depend on those private fields keeping their names. The single test relies on its step order,
 * because each step starts from the file state the previous one left.
 */
package com.dalsanex.hideitprokey.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsanex.hideitprokey.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EncFileManagerTest {

	/**
	 * Current activity; it is reassigned after recreate so the reflective lookups read the new
	 * instance's fields.
	 */
	EncFileManager screen;

	ListView list(String name) {
		return ReflectionHelpers.getField(screen, name);
	}

	/** Taps the entry titled title in the list of the given field name. */
	void tap(String listName, String filesName, String title) throws Exception {
		// The index is looked up again after the wait because the value found inside the wait is
		// not returned.
		Screens.until(() -> indexOf(ReflectionHelpers.getField(screen, filesName), title) >= 0);
		int i = indexOf(ReflectionHelpers.getField(screen, filesName), title);
		// The position is passed as both the row position and the row id.
		list(listName).performItemClick(null, i, i);
		Screens.idle();
	}

	static int indexOf(ArrayList<MFile> files, String title) {
		for (int i = 0; i < files.size(); i++)
			if (files.get(i).title.equals(title))
				return i;
		return -1;
	}

	/**
	 * A negative option skips the list pick and only presses OK, for dialogs that carry no item
	 * list.
	 */
	static void choose(int option) {
		if (option >= 0)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void filesAreEncryptedIntoTheVaultAndDecryptedBack() throws Exception {
		Screens.setUp("1234");
		File root = Environment.getExternalStorageDirectory();
		File letter = new File(root, "docs/letter.txt");
		letter.getParentFile().mkdirs();
		Files.write(letter.toPath(), "dear diary".getBytes());
		org.robolectric.android.controller.ActivityController<EncFileManager> turn = org.robolectric.Robolectric.buildActivity(EncFileManager.class).setup();
		screen = turn.get();

		tap("fileManagerList", "files", "docs");
		// letter.txt lies inside docs, so finding it after recreate shows the open folder survives
		// the new instance.
		screen = turn.recreate().get();
		tap("fileManagerList", "files", "letter.txt");
		assertEquals("Cancel", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Item 1 encrypts: the vault copy must appear under Encrypted, the plain file must go, and
		// the copy must not hold the readable text.
		choose(1);
		File encrypted = new File(Screens.prefs().getVaultLoc(), "Encrypted/letter.txt");
		assertTrue(Screens.until(() -> encrypted.exists() && !letter.exists()));
		assertFalse(new String(Files.readAllBytes(encrypted.toPath())).contains("diary"));

		tap("encFilesList", "encFiles", "letter.txt");
		// Decrypting puts the file in the storage root, not back in docs, so the docs listing must
		// no longer show it.
		choose(-1);
		File back = new File(root, "letter.txt");
		assertTrue(Screens.until(() -> back.exists() && !encrypted.exists()));
		assertEquals(-1, indexOf(ReflectionHelpers.getField(screen, "files"), "letter.txt"));
		assertArrayEquals("dear diary".getBytes(), Files.readAllBytes(back.toPath()));

		// Back leaves docs for the root, where the decrypted letter.txt now is.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap("fileManagerList", "files", "letter.txt");
		choose(0);
		// Item 0 opens the file; the started intent carries the view intent in EXTRA_INTENT, and
		// that intent's type is text/plain.
		Intent view = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", view.getType());

		tap("fileManagerList", "files", "letter.txt");
		choose(2);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("");
		// Confirming an empty name must leave the file where it is; item 3 then deletes it.
		choose(-1);
		assertTrue(back.exists());
		tap("fileManagerList", "files", "letter.txt");
		choose(3);
		assertFalse(back.exists());
	}
}
