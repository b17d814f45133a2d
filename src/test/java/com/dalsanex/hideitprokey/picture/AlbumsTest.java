/*
 * Tests the album browser PicsBrowserNew and its long-press album actions. The helpers start the
 * browser and wait for grid children, read one album's label from a freshly built view, and run an
 * option and confirm it with OK. Pictures are hidden into albums with Screens.hidden. Results are
 * read from the file system, MediaDatabase, the shadow media scanner and the intents the screens
 * start or return.
 */
package com.dalsanex.hideitprokey.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.util.MediaDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {

	static PicsBrowserNew albums(Intent intent) throws Exception {
		final PicsBrowserNew screen = Screens.start(PicsBrowserNew.class, intent);
		// The result of until is not asserted here, so callers check the labels themselves.
		Screens.until(() -> ((GridView) screen.findViewById(R.id.PicsBrowser_grid)).getChildCount() > 0);
		return screen;
	}

	static String label(PicsBrowserNew screen, int position) {
		GridView grid = (GridView) screen.findViewById(R.id.PicsBrowser_grid);
		// The view comes straight from the adapter for the position, so it does not depend on what
		// the grid has laid out.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.PicsBrowser_textView)).getText().toString();
	}

	/** Long-presses the album, picks the option and presses OK. */
	static void option(PicsBrowserNew screen, int album, int option) {
		Screens.longPress((GridView) screen.findViewById(R.id.PicsBrowser_grid), album, option);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void albumsAreListedWithCountAndCoverInTheSavedOrder() throws Exception {
		Screens.setUp("1234");
		final PicsBrowserNew empty = Screens.start(PicsBrowserNew.class, null);
		// With no albums yet, the browser shows the hint to create a folder.
		assertTrue(Screens.shows(empty, empty.getString(R.string.picsbrowser_press_here_to_create_a_new_folder)));

		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		Screens.hidden("Trip", "b.jpg", 0xFF00FF00);
		Screens.hidden("Beach", "c.jpg", 0xFF0000FF);
		// With saved sort order 1, the expected order is Trip then Beach, the order the albums
		// were made. Each label is the name followed by its picture count in brackets.
		Screens.prefs().setPicturesAlbumSortOrder(1);
		final PicsBrowserNew screen = albums(null);
		Screens.until(() -> label(screen, 0).equals("Trip(2)") && label(screen, 1).equals("Beach(1)"));
		assertEquals("Trip(2)", label(screen, 0));
		assertEquals("Beach(1)", label(screen, 1));
	}

	@Test
	public void aPickedPictureGoesBackToTheCaller() throws Exception {
		Screens.setUp("1234");
		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		// The PICK_HIP action makes opening an album start ThumbView with isPickIntent set to
		// true.
		PicsBrowserNew screen = albums(new Intent("android.intent.action.PICK_HIP"));
		GridView grid = (GridView) screen.findViewById(R.id.PicsBrowser_grid);
		grid.performItemClick(null, 0, 0);
		Intent thumbs = shadowOf(screen).getNextStartedActivity();
		assertTrue(thumbs.getBooleanExtra("isPickIntent", false));
		ThumbView album = Screens.start(ThumbView.class, thumbs);
		((GridView) album.findViewById(R.id.thumb_view_grid)).performItemClick(null, 0, 0);
		Uri picked = shadowOf(album).getResultIntent().getData();
		// The URI that ThumbView returns points at a file inside the hidden Trip album.
		assertTrue(picked.getPath().endsWith("/Trip/" + new File(picked.getPath()).getName()));
		shadowOf(screen).receiveResult(thumbs, Activity.RESULT_OK, shadowOf(album).getResultIntent());
		// Once ThumbView's result is handed back, the browser finishes and returns that same URI
		// as its own result.
		assertTrue(screen.isFinishing());
		assertEquals(picked, shadowOf(screen).getResultIntent().getData());
	}

	@Test
	public void albumActionsRenameUnhideAndDelete() throws Exception {
		Screens.setUp("1234");
		File pictures = new File(Screens.prefs().getMyPictures());
		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		Screens.hidden("Zoo", "z.jpg", 0xFF00FF00);
		// A plain file sits among the album folders while MediaDatabase is first read, and Trip
		// still has items. The file is removed before the browser opens.
		File loose = new File(pictures, "loose.txt");
		loose.createNewFile();
		MediaDatabase db = MediaDatabase.getDatabase(RuntimeEnvironment.getApplication());
		assertNotNull(db.getMediaItems("Trip", 1));
		loose.delete();

		PicsBrowserNew screen = albums(null);
		// Option 2 is rename: the dialog's view is the EditText that takes the new name.
		option(screen, 0, 2);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Holiday");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		Screens.until(() -> new File(pictures, "Holiday").isDirectory());
		assertFalse(new File(pictures, "Trip").exists());
		// The rename moves the MediaDatabase entries from Trip to Holiday as well as the folder.
		assertTrue(Screens.until(() -> db.getMediaItems("Trip", 1) == null));
		assertNotNull(db.getMediaItems("Holiday", 1));

		screen = albums(null);
		// Option 3 unhides after a second OK. a.jpg lands in external storage under Holiday and
		// goes to the media scanner, and the album is not nested as Holiday/Holiday.
		option(screen, 0, 3);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		File unhidden = new File(Environment.getExternalStorageDirectory(), "Holiday/a.jpg");
		assertTrue(Screens.until(() -> ShadowMediaScannerConnection.getSavedPaths().contains(unhidden.getPath())));
		Screens.until(() -> !new File(pictures, "Holiday").exists());
		assertFalse(new File(pictures, "Holiday").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Holiday/Holiday").exists());
		assertTrue(Screens.until(() -> db.getMediaItems("Holiday", 1) == null));

		screen = albums(null);
		// Zoo is now the first album, and option 4 deletes its folder.
		option(screen, 0, 4);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.until(() -> !new File(pictures, "Zoo").exists()));
	}

	@Test
	public void theUnhideFolderComesFromThePickerAndACancelIsHarmless() throws Exception {
		Screens.setUp("1234");
		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		PicsBrowserNew screen = albums(null);
		option(screen, 0, 3);
		// imageButton1 in the unhide dialog opens a folder picker, whose recorded Intent is
		// answered twice below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.imageButton1).performClick();
		Screens.idle();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The cancel with a null intent comes first. The later OK still fills editText1 with the
		// path carried as the result's action.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent("/sdcard/Picked"));
		EditText to = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.editText1);
		assertEquals("/sdcard/Picked", to.getText().toString());
	}
}
