/*
 * Tests the plain file browser, the file details dialog and the folder picker against
 * Robolectric's external storage. Each test builds its own files, starts the screen through the
 * Screens helper and works it by clicking rows, answering dialogs and pressing back or menu items.
 * After each step it checks the window title, the list contents, the started intents and the files
 * on disk. Rows are found by title, not by position, so the checks do not rely on row order.
 */
package com.dalsanex.hideitprokey.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.util.Calculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerTest {

	/**
	 * Reads titles straight from the adapter's MFile items and returns -1 when no row has that
	 * title.
	 */
	static int indexOf(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((MFile) list.getAdapter().getItem(i)).title.equals(title))
				return i;
		return -1;
	}

	/**
	 * Message of the newest alert dialog; inside Screens.until it is read afresh on each check.
	 */
	static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theStorageIsBrowsedAndItsFilesOpenedRenamedAndDeleted() throws Exception {
		Screens.setUp("1234");
		File root = Environment.getExternalStorageDirectory();
		// The next line writes into photos without creating the folder, so the picture must be
		// made first.
		Screens.picture(new File(root, "photos/cat.png"), 0xFF123456, 30, 20, Bitmap.CompressFormat.PNG);
		Files.write(new File(root, "photos/notes.txt").toPath(), "12345".getBytes());
		// An empty folder, opened last to check the empty-folder text.
		new File(root, "Empty").mkdirs();
		FileManager fm = Screens.start(FileManager.class, null);
		ListView list = (ListView) fm.findViewById(R.id.listView1);
		// Opening a folder sets the window title to its full path; the count of 2 shows that only
		// the two files are listed, with no extra row.
		list.performItemClick(null, indexOf(list, "photos"), 0);
		assertEquals(new File(root, "photos").getPath(), fm.getTitle().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Screens.shows(fm, "cat.png") && Screens.shows(fm, "notes.txt"));
		TextView size = (TextView) list.getAdapter().getView(indexOf(list, "notes.txt"), null, list).findViewById(R.id.textView2);
		// A 5-byte file is shown as "5 B".
		assertEquals("5 B", size.getText().toString());

		list.performItemClick(null, indexOf(list, "cat.png"), 0);
		// Tapping a file starts ACTION_VIEW directly, with type image/png for cat.png.
		Intent view = shadowOf(fm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());

		// Long press opens the item menu: item 0 asks for a new name in an EditText dialog, and
		// item 1 deletes once OK is pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(list, "notes.txt"), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("todo.txt");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(root, "photos/todo.txt").exists());

		list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(list, "todo.txt"), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(root, "photos/todo.txt").exists());

		// The details item counts the current folder, which now holds only cat.png, so it reports
		// one file.
		fm.onOptionsItemSelected(new RoboMenuItem(R.id.details));
		assertTrue(Screens.until(() -> dialogText().startsWith("Files: 1\nTotal size: ")));

		// Back goes up to the storage root instead of closing the screen.
		fm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(root.getPath(), fm.getTitle().toString());
		list.performItemClick(null, indexOf(list, "Empty"), 0);
		assertTrue(Screens.shows(fm, fm.getString(R.string.empty_folder)));
	}

	@Test
	public void detailsOfAFileAndOfAParentFolder() throws Exception {
		Screens.setUp("1234");
		// Three images in two albums, used by both checks below.
		File a = Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		Screens.hidden("Trip", "b.jpg", 0xFFFF0000);
		Screens.hidden("Zoo", "z.jpg", 0xFFFF0000);
		Activity host = Screens.start(FileManager.class, null);
		Calculator.showFileDetails(a.getPath(), host);
		ListView rows = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The file details list has four rows; row 0 is the name and row 2 the pixel size, 40x30
		// here.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("a.jpg", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView2)).getText().toString());
		assertEquals("40x30", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.textView2)).getText().toString());

		new File(Screens.prefs().getMyPictures(), "notes.txt").createNewFile();
		// Only the start of the message is matched because the total size depends on the encoded
		// images.
		Calculator.startCalculationForParent(host, Screens.prefs().getMyPictures());
		assertTrue(Screens.until(() -> dialogText().startsWith("Folders: 2\nFiles: 3 files\nTotal size: ")));
	}

	@Test
	public void theFolderPickerWalksCreatesAndReturnsThePathOrNothing() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Download").mkdirs();
		FolderSelector picker = Screens.start(FolderSelector.class, null);
		ListView list = (ListView) picker.findViewById(R.id.ListView01);
		int download = -1;
		// Finds the Download row by the text shown in each row.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextView01)).getText().toString().equals("Download"))
				download = i;
		list.performItemClick(null, download, 0);
		// Menu item id 1 opens the new-folder dialog; the folder is made inside the current one,
		// Download.
		picker.onOptionsItemSelected(new RoboMenuItem(1));
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Kept");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(root, "Download/Kept").isDirectory());
		// Download holds only Kept now, so row 0 enters it; Button01 then returns the current path
		// as the result intent's action.
		list.performItemClick(null, 0, 0);
		picker.findViewById(R.id.Button01).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(root, "Download/Kept").getPath(), shadowOf(picker).getResultIntent().getAction());

		File plain = new File(root, "Download/plain.txt");
		plain.createNewFile();
		// A path that names a file rather than a folder makes textView1 visible.
		picker = Screens.start(FolderSelector.class, new Intent().putExtra("path", plain.getPath()));
		assertTrue(picker.findViewById(R.id.textView1).isShown());

		picker = Screens.start(FolderSelector.class, null);
		// Button02 ends the picker with RESULT_CANCELED.
		picker.findViewById(R.id.Button02).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}
}
