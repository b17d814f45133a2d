/*
 * Checks the folder list screen for folder type 2, built from the videos folder, and type 3, built
 * from the audio folder. It covers rows with their file counts, the saved sort order, and
 * creating, renaming, unhiding and deleting folders while the media database stays in step. Files
 * are written straight to disk, and each screen is started afresh and polled with Screens.until
 * until its list reaches the expected count.
 */
package com.dalsanex.hideitprokey.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.util.MediaDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoFoldersTest {

	static File media(File folder, String name, int size) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		// The file holds size zero bytes; only its presence and length matter.
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	static GenericFolderActivity folders(int type, final int count) throws Exception {
		final GenericFolderActivity screen = Screens.start(GenericFolderActivity.class, new Intent().putExtra("folderType", type));
		// The result of until is not checked, so a wrong count shows up in the assertions that
		// follow rather than here.
		Screens.until(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount() == count);
		return screen;
	}

	static String row(GenericFolderActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		android.view.View v = list.getAdapter().getView(position, null, list);
		// Name and count are joined by a space, for example "Bravo 2".
		return ((TextView) v.findViewById(R.id.folderName)).getText() + " " + ((TextView) v.findViewById(R.id.folderStats)).getText();
	}

	static void option(GenericFolderActivity screen, int position, int option) {
		Screens.longPress((ListView) screen.findViewById(R.id.list), position, option);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void foldersAreListedWithCountsInTheSavedOrder() throws Exception {
		Screens.setUp("1234");
		GenericFolderActivity empty = folders(2, 0);
		assertTrue(Screens.shows(empty, empty.getString(R.string.press_here_to_create_a_new_folder)));

		File videos = new File(Screens.prefs().getMyVideos());
		media(new File(videos, "Bravo"), "a.mp4", 10);
		media(new File(videos, "Alpha"), "b.mp4", 10);
		// Bravo holds two files and Alpha one. Sort order 3, saved before the screen starts, lists
		// Bravo first; choice 0 in the sort dialog, which opens with 3 checked, moves Alpha to the
		// top.
		media(new File(videos, "Bravo"), "c.mp4", 10);
		Screens.prefs().setFolderSortOrder(3);
		GenericFolderActivity screen = folders(2, 2);
		assertEquals("Bravo 2", row(screen, 0));
		assertEquals("Alpha 1", row(screen, 1));
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.sortBy));
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.idle();
		assertEquals("Alpha 1", row(screen, 0));
	}

	@Test
	public void foldersAreCreatedRenamedUnhiddenAndDeleted() throws Exception {
		Screens.setUp("1234");
		File music = new File(Screens.prefs().getMyAudio());
		media(new File(music, "Rock"), "song.mp3", 10);
		media(new File(music, "Jazz"), "tune.mp3", 10);
		MediaDatabase db = MediaDatabase.getDatabase(RuntimeEnvironment.getApplication());
		GenericFolderActivity screen = folders(3, 2);

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.createFolder));
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.editText1);
		name.setText("Rock");
		// A name that already exists is refused with an error, while a new one creates the
		// directory.
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.shows(screen, screen.getString(R.string.error_create_folder)));
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.createFolder));
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.editText1)).setText("Pop");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(music, "Pop").isDirectory());

		screen = folders(3, 3);
		// Row 2 is Rock here; renaming it moves song.mp3 on disk and its database entry to Classic
		// Rock, leaving none under Rock.
		option(screen, 2, 0);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Classic Rock");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.until(() -> new File(music, "Classic Rock/song.mp3").exists()));
		assertTrue(Screens.until(() -> db.getMediaItems("Rock", 3) == null));
		assertEquals(1, db.getMediaItems("Classic Rock", 3).size());

		screen = folders(3, 3);
		// Async tasks now queue in held instead of running, so the long press on another row lands
		// while the unhide is still pending. runAll then runs them, and reset restores the default
		// executor.
		org.robolectric.android.util.concurrent.PausedExecutorService held = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held);
		option(screen, 0, 1);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// another row is long-pressed while the unhide runs
		ListView rows = (ListView) screen.findViewById(R.id.list);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
		held.runAll();
		org.robolectric.shadows.ShadowPausedAsyncTask.reset();
		File out = new File(Environment.getExternalStorageDirectory(), "Classic Rock");
		assertTrue(Screens.until(() -> new File(out, "song.mp3").exists()));
		// The unhidden files go straight into the external-storage folder of the same name, not
		// into a nested copy, and the hidden folder and its database entries are removed.
		assertFalse(new File(out, "Classic Rock").exists());
		assertTrue(Screens.until(() -> !new File(music, "Classic Rock").exists()));
		assertTrue(Screens.until(() -> db.getMediaItems("Classic Rock", 3) == null));
		GenericFolderActivity same = screen;
		// The list refreshes on its own, so Jazz moves to the top once Classic Rock is gone.
		assertTrue(Screens.until(() -> row(same, 0).startsWith("Jazz")));
		option(screen, 0, 1);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.until(() -> new File(Environment.getExternalStorageDirectory(), "Jazz/tune.mp3").exists()));

		// Only Pop is left; option 2 on it deletes the folder after the confirmation.
		screen = folders(3, 1);
		option(screen, 0, 2);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.until(() -> !new File(music, "Pop").exists()));
	}
}
