/*
 * Robolectric tests that drive the ThumbView album screen the way a user would and then check the
 * effects on disk, in MediaDatabase, in started intents and in SingleTon.filesList. Each test
 * calls Screens.setUp, seeds albums with Screens.hidden, and opens the screen through album().
 * album() waits until the grid holds the expected number of items. Long-press menu entries are
 * picked and confirmed through option(). Stored names are encoded, so names() decodes them before
 * any comparison. After a change that alters an album's contents, the tests open the screen again
 * with the new expected count rather than reuse the old instance.
 */
package com.dalsanex.hideitprokey.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.internalhide.MediaItem;
import com.dalsanex.util.MediaDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbViewTest {

	/**
	 * Opens ThumbView on the folder made of the pictures root, "/" and name, passed as the
	 * "directory" extra. It then blocks in Screens.until until the grid's adapter reports exactly
	 * count items, so callers get a screen whose list is already loaded.
	 */
	static ThumbView album(String name, final int count) throws Exception {
		final ThumbView screen = Screens.start(ThumbView.class,
				new Intent().putExtra("directory", Screens.prefs().getMyPictures() + "/" + name));
		Screens.until(() -> ((GridView) screen.findViewById(R.id.thumb_view_grid)).getAdapter().getCount() == count);
		return screen;
	}

	static GridView grid(ThumbView screen) {
		return (GridView) screen.findViewById(R.id.thumb_view_grid);
	}

	/**
	 * Long-presses the grid item at position, picks menu entry option, then presses the positive
	 * button of the dialog that follows. The asserts below show the entries used: 0 writes the
	 * album's .thumbnail, 2 opens a rename box, 3 a folder list and 5 a delete.
	 */
	static void option(ThumbView screen, int position, int option) {
		Screens.longPress(grid(screen), position, option);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Names starting with "." are skipped, which keeps .thumbnail and .thumbs out of the result.
	 * Sorting makes comparisons independent of listing order. File.list gives null when album is
	 * not a directory, and the loop then throws.
	 */
	static String[] names(File album) {
		String[] names = album.list((d, n) -> !n.startsWith("."));
		for (int i = 0; i < names.length; i++)
			names[i] = HIPEncoder.decodeName(names[i]);
		java.util.Arrays.sort(names);
		return names;
	}

	@Test
	public void picturesShowInTheSavedOrderAndATapOpensTheGallery() throws Exception {
		Screens.setUp("1234");
		// b.jpg is hidden before a.jpg. With sort order 1 the grid keeps that saved order, so
		// position 1 is a.jpg, where an alphabetical order would have put it at 0.
		Screens.hidden("Trip", "b.jpg", 0xFFFF0000);
		Screens.hidden("Trip", "a.jpg", 0xFF00FF00);
		Screens.prefs().setPicturesSortOrder(1);
		ThumbView screen = album("Trip", 2);
		// The click at position 1 should start Gallery with startFrom 1 and leave the list it will
		// page through in SingleTon.filesList.
		grid(screen).performItemClick(null, 1, 1);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Gallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("startFrom", -1));
		// filesList holds encoded names, hence the decode before comparing.
		assertEquals("a.jpg", HIPEncoder.decodeName(SingleTon.filesList[1]));
	}

	@Test
	public void longPressSetsTheCoverRenamesMovesAndDeletes() throws Exception {
		Screens.setUp("1234");
		File pictures = new File(Screens.prefs().getMyPictures());
		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		Screens.hidden("Trip", "b.jpg", 0xFF00FF00);
		Screens.hidden("Zoo", "z.jpg", 0xFF0000FF);
		MediaDatabase db = MediaDatabase.getDatabase(RuntimeEnvironment.getApplication());
		ThumbView screen = album("Trip", 2);

		// Position 0 is a.jpg under the default order. Setting it as cover must leave a non-empty
		// .thumbnail in the album folder.
		option(screen, 0, 0);
		assertTrue(new File(pictures, "Trip/.thumbnail").length() > 0);

		option(screen, 0, 2);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("renamed");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "b.jpg", "renamed.jpg" }, names(new File(pictures, "Trip")));
		boolean found = false;
		// The database row must carry the new encoded name too, not just the file on disk.
		for (MediaItem item : db.getMediaItems("Trip", 1))
			found |= item.filename.equals(HIPEncoder.encodeName("renamed.jpg"));
		assertTrue(found);

		// A fresh screen lists b.jpg before renamed.jpg, so position 0 is b.jpg, the picture being
		// moved.
		screen = album("Trip", 2);
		option(screen, 0, 3);
		// Item 1 of the folder list is the choice that sends the picture to Zoo, as the assert on
		// Zoo's contents shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// The move may finish after press returns, so the test waits for Zoo to hold two files
		// before asserting.
		Screens.until(() -> names(new File(pictures, "Zoo")).length == 2);
		assertArrayEquals(new String[] { "b.jpg", "z.jpg" }, names(new File(pictures, "Zoo")));

		// Trip now holds only renamed.jpg, hence the count of 1.
		screen = album("Trip", 1);
		option(screen, 0, 5);
		// Delete asks for a second confirmation, which this press answers.
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		Screens.until(() -> names(new File(pictures, "Trip")).length == 0);
		assertEquals(0, names(new File(pictures, "Trip")).length);
	}

	@Test
	public void markedPicturesAreUnhiddenTogether() throws Exception {
		Screens.setUp("1234");
		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		Screens.hidden("Trip", "b.jpg", 0xFF00FF00);
		ThumbView screen = album("Trip", 2);
		// Turns on multi-select through the options menu. The two button clicks then mark both
		// pictures, and the text "2 photos selected" must be on screen.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		screen.findViewById(R.id.button4).performClick();
		assertTrue(Screens.shows(screen, screen.getString(R.string.photos_selected, 2)));
		screen.findViewById(R.id.button1).performClick();
		// The unhide dialog takes its target folder in editText1. Here it is a folder under the
		// app's external files dir that does not exist yet.
		EditText to = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.editText1);
		File out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "out");
		to.setText(out.getPath());
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// out.list() stays null until the unhide creates the folder, hence the null check inside
		// the wait.
		assertTrue(Screens.until(() -> out.list() != null && out.list().length == 2));
		assertArrayEquals(new String[] { "a.jpg", "b.jpg" }, names(out));
		// The encoded original is gone from Trip, so unhiding moves the pictures rather than
		// copying them.
		assertFalse(new File(Screens.prefs().getMyPictures(), "Trip/" + HIPEncoder.encodeName("a.jpg")).exists());
	}
}
