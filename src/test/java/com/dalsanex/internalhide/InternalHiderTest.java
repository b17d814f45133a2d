/*
 * Robolectric tests of moving device media into the vault, through InternalHider for pictures and
 * InternalHiderAudio for videos (type 2) and songs (type 3). Before each test, deviceMedia()
 * resets FakeMediaStore and registers it as the content provider for MediaStore's "media"
 * authority, so the screens see only rows added through FakeMediaStore.add. A test writes the
 * source files, adds their rows and opens the screen for a target folder. It waits for the list to
 * fill, then runs hideAll(). The checks cover the target folder's files, its .thumbs folder and
 * rotation data, the emptied MediaStore rows, MediaDatabase entries and the deleted sources.
 */
package com.dalsanex.internalhide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.FakeMediaStore;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MemCache;
import com.dalsanex.util.RotationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InternalHiderTest {

	@Before
	public void deviceMedia() {
		Screens.setUp("1234");
		// FakeMediaStore.tables is static, so without this clear, rows added by one test would
		// still be listed in the next.
		FakeMediaStore.tables.clear();
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		// The vault's index exists before anything is hidden, as after the first login.
		MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
	}

	/** Selects everything shown, hides it into the preselected folder and waits for the move. */
	static void hideAll(android.app.Activity screen, final File folder, final int count) throws Exception {
		// button3 selects every shown item and button1 starts the hide. The later click confirms
		// the dialog that follows.
		screen.findViewById(R.id.button3).performClick();
		screen.findViewById(R.id.button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dot-names are not counted, so .thumbs, .thumbnail and .rotate never reach the total.
		// until's result is asserted, so a count that is never reached fails the test instead of
		// passing silently.
		assertTrue(Screens.until(() -> folder.list((d, n) -> !n.startsWith(".")).length == count));
	}

	@Test
	public void picturesFromTheDeviceMoveIntoTheAlbumEncodedEvenUnderOneName() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		for (int i = 1; i <= 2; i++) {
			// Two files both named p.jpg: i=1 writes DCIM/Camera/p.jpg with orientation 90 and
			// date_added 1, and i=2 writes DCIM/Old/p.jpg with orientation 180 and date_added 2.
			// Both rows claim bucket Camera, so one grid shows both.
			File p = Screens.picture(new File(camera.getParentFile(), (i == 1 ? "Camera" : "Old") + "/p.jpg"), 0xFF00FF00, 60, 40, Bitmap.CompressFormat.JPEG);
			FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", (long) i, "bucket_display_name", "Camera",
					"_data", p.getPath(), "title", p.getName(), "orientation", i * 90, "date_added", (long) i);
		}
		final File trip = new File(Screens.prefs().getMyPictures(), "Trip");
		trip.mkdirs();
		final InternalHider hider = Screens.start(InternalHider.class, new Intent().putExtra("folder", "Trip"));
		assertTrue(Screens.until(() -> ((AdapterView<?>) hider.findViewById(R.id.gridView1)).getAdapter().getCount() == 2));
		hideAll(hider, trip, 2);

		String[] names = trip.list((d, n) -> !n.startsWith("."));
		Arrays.sort(names);
		// names is sorted by its encoded form, which need not match plain order, so the decoded
		// pair is sorted again. The second p.jpg to arrive takes the name "p (1).jpg".
		assertArrayEquals(new String[] { "p (1).jpg", "p.jpg" }, sorted(new String[] { HIPEncoder.decodeName(names[0]), HIPEncoder.decodeName(names[1]) }));
		// .rotate plus one thumbnail per hidden picture, each stored under the picture's encoded
		// name, makes three entries.
		assertTrue(Screens.until(() -> new File(trip, ".thumbs").list().length == 3));
		assertArrayEquals(new String[] { ".rotate", names[0], names[1] }, sorted(new File(trip, ".thumbs").list()));
		assertTrue(new File(trip, ".thumbnail").exists());
		// 90 + 180 = 270, which checks that both rotations were saved without fixing which file
		// got which.
		assertEquals(270, RotationUtils.readRotationFile(trip.getPath()).get(names[0]) + RotationUtils.readRotationFile(trip.getPath()).get(names[1]));
		assertTrue(Screens.until(() -> FakeMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty()));
		// Both pictures are indexed under Trip with kind 1. The Camera folder is empty afterwards,
		// though DCIM/Old is not checked.
		assertEquals(2, MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getMediaItems("Trip", 1).size());
		assertEquals(0, camera.list().length);

		// a first run in which no file moves ends like any other
		File gone = Screens.picture(new File(camera, "gone.jpg"), 0xFF00FF00, 60, 40, Bitmap.CompressFormat.JPEG);
		FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 3L, "bucket_display_name", "Camera",
				"_data", gone.getPath(), "title", gone.getName(), "orientation", 0, "date_added", 3L);
		final InternalHider again = Screens.start(InternalHider.class, new Intent().putExtra("folder", "Trip"));
		assertTrue(Screens.until(() -> ((AdapterView<?>) again.findViewById(R.id.gridView1)).getAdapter().getCount() == 1));
		// The file is deleted after the grid has listed it, so the move has nothing to copy.
		gone.delete();
		again.findViewById(R.id.button3).performClick();
		again.findViewById(R.id.button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// selectedIds is private and is read by reflection. The run counts as ended once the list
		// is emptied.
		java.util.List<?> selected = org.robolectric.util.ReflectionHelpers.getField(again, "selectedIds");
		assertTrue(Screens.until(() -> selected.isEmpty()));
	}

	@Test
	public void videosAndSongsFromTheDeviceMoveIntoTheChosenFolder() throws Exception {
		File device = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Screens.picture writes 8x8 PNG bytes under .mp4 and .mp3 names. The checks only concern
		// where the files land and what they are called.
		File video = Screens.picture(new File(device, "v.mp4"), 0, 8, 8, Bitmap.CompressFormat.PNG);
		File song = Screens.picture(new File(device, "s.mp3"), 0, 8, 8, Bitmap.CompressFormat.PNG);
		FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 5L, "album", "Camera", "_data", video.getPath(),
				"title", "v", "duration", 1000L, "date_added", 1L);
		FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 6L, "album", "Hits", "_data", song.getPath(),
				"title", "s", "duration", 1000L, "date_added", 1L);
		final File movies = new File(Screens.prefs().getMyVideos(), "Movies");
		// Movies already holds a v.mp4, so the incoming video must take "v (1).mp4". The folder
		// then holds two files, which is why hideAll waits for two.
		Screens.picture(new File(movies, "v.mp4"), 0, 8, 8, Bitmap.CompressFormat.PNG);
		// The list's loader keeps the frame it showed; the move saves that one as the thumbnail.
		MemCache.put(video.getPath(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));

		InternalHiderAudio videos = Screens.start(InternalHiderAudio.class, new Intent().putExtra("type", 2).putExtra("folder", "Movies"));
		assertTrue(Screens.until(() -> ((AdapterView<?>) videos.findViewById(R.id.listView1)).getAdapter().getCount() == 1));
		hideAll(videos, movies, 2);
		assertTrue(new File(movies, "v (1).mp4").exists());
		assertTrue(Screens.until(() -> MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getMediaItems("Movies", 2) != null));
		// Videos stay under plain names: the file, its ".thumb" in .thumbs and the database
		// filename all read "v (1).mp4". Pictures, by contrast, are stored encoded.
		assertTrue(new File(movies, ".thumbs/v (1).mp4.thumb").length() > 0);
		assertTrue(FakeMediaStore.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
		assertEquals("v (1).mp4", MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getMediaItems("Movies", 2).get(0).filename);

		final File rock = new File(Screens.prefs().getMyAudio(), "Rock");
		rock.mkdirs();
		InternalHiderAudio songs = Screens.start(InternalHiderAudio.class, new Intent().putExtra("type", 3).putExtra("folder", "Rock"));
		assertTrue(Screens.until(() -> ((AdapterView<?>) songs.findViewById(R.id.listView1)).getAdapter().getCount() == 1));
		hideAll(songs, rock, 1);
		assertTrue(new File(rock, "s.mp3").exists());
		// The source song no longer exists, so songs are moved, not copied.
		assertFalse(song.exists());
	}

	/**
	 * Sorts in place and returns the same array, so it can be used inline inside an assert.
	 */
	static String[] sorted(String[] a) {
		Arrays.sort(a);
		return a;
	}
}
