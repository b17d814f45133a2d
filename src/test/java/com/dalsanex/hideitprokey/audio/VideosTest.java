/*
 * Checks the screens inside one media folder. For videos it covers the list with sizes, thumbnails
 * and sort order, playback through a chosen player that steps along the folder, and renaming,
 * sharing, deleting and moving marked videos. For music it covers the song list, which leads back
 * to the audio folders. The videos helper sets up the vault and writes the named files into a
 * Movies folder, kept in the folder field that the other checks build paths from.
 */
package com.dalsanex.hideitprokey.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.util.MediaDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	File folder;

	/** A folder of videos of 200, 300... bytes. */
	VideoBrowserChild videos(String... names) throws Exception {
		Screens.setUp("1234");
		folder = new File(Screens.prefs().getMyVideos(), "Movies");
		int size = 100;
		for (String name : names) {
			// size grows by 100 before each use, so the first file gets 200 bytes and the second
			// 300.
			VideoFoldersTest.media(folder, name, size += 100);
		}
		MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
		final VideoBrowserChild screen = Screens.start(VideoBrowserChild.class, new Intent().putExtra("directory", "Movies"));
		Screens.until(() -> list(screen).getAdapter().getCount() == names.length);
		return screen;
	}

	/**
	 * Whether every video of the folder got its thumbnail file. Robolectric's retriever gives no
	 * frame to the no-argument getFrameAtTime() that Retriever uses, so they are the empty ones
	 * kept for videos without a frame.
	 */
	boolean thumbnailsMade() throws Exception {
		// Only a.mp4 and b.mp4 are checked, so this has meaning only for folders made with both
		// names.
		return Screens.until(() -> new File(folder, ".thumbs/a.mp4.thumb").exists() && new File(folder, ".thumbs/b.mp4.thumb").exists());
	}

	static ListView list(VideoBrowserChild screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	static String row(VideoBrowserChild screen, int position) {
		View v = list(screen).getAdapter().getView(position, null, list(screen));
		// The name shows without its extension, joined to the size, as in "a 300 B".
		return ((TextView) v.findViewById(R.id.fileName)).getText() + " " + ((TextView) v.findViewById(R.id.fileSize)).getText();
	}

	static void option(VideoBrowserChild screen, int position, int option) {
		Screens.longPress(list(screen), position, option);
	}

	@Test
	public void videosAreListedWithSizeAndThumbnailInTheSavedOrder() throws Exception {
		VideoBrowserChild screen = videos("b.mp4", "a.mp4");
		// The order in effect lists a (300 B) above b (200 B); picking entry 5 keeps a on top and
		// saves 5 as the video sort order.
		assertEquals("a 300 B", row(screen, 0));
		assertEquals("b 200 B", row(screen, 1));
		assertTrue(thumbnailsMade());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.sortBy));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		Screens.idle();
		assertEquals("a 300 B", row(screen, 0));
		assertEquals(5, Screens.prefs().getVideoSortOrder());
	}

	@Test
	public void aTapPlaysInTheChosenPlayerWhichWalksTheFolder() throws Exception {
		VideoBrowserChild screen = videos("a.mp4", "b.mp4", "c.mp4");
		// Row 1 is b.mp4. The chooser's first entry is this app, and ticking its box before
		// picking makes the in-app player the saved default.
		list(screen).performItemClick(null, 1, 1);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.app_name), ((TextView) chooser.getListView().getAdapter()
				.getView(0, null, chooser.getListView()).findViewById(android.R.id.text1)).getText().toString());
		((CheckBox) shadowOf(chooser).getView()).setChecked(true);
		shadowOf(chooser).clickOnItem(0);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(VideoPlayer.class.getName(), Screens.prefs().getDefaultSystemVideoPlayerActivity());

		VideoPlayer player = Screens.start(VideoPlayer.class, play);
		VideoView view = (VideoView) player.findViewById(R.id.VideoView01);
		// The player opens b.mp4, and its next and prev controls walk the folder: next gives
		// c.mp4, and two prevs go from c to b to a.
		assertEquals(new File(folder, "b.mp4").getPath(), shadowOf(view).getVideoPath());
		// The controller is read from VideoView's private field, and its buttons are found by the
		// platform's next and prev ids.
		MediaController controls = ReflectionHelpers.getField(view, "mMediaController");
		// The platform anchors the controls once the video is prepared; Robolectric prepares none.
		controls.setAnchorView(view);
		controls.findViewById(Resources.getSystem().getIdentifier("next", "id", "android")).performClick();
		assertEquals(new File(folder, "c.mp4").getPath(), shadowOf(view).getVideoPath());
		controls.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android")).performClick();
		controls.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android")).performClick();
		assertEquals(new File(folder, "a.mp4").getPath(), shadowOf(view).getVideoPath());

		list(screen).performItemClick(null, 2, 2);
		// With a default saved, tapping row 2 starts the player for c.mp4 with no chooser.
		assertEquals(new File(folder, "c.mp4").getPath(), shadowOf(screen).getNextStartedActivity().getData().getPath());

		// a file the player cannot list fails with its own name
		com.dalsanex.hideitprokey.objects.SingleTon.videoFiles = null;
		File odd = new File(folder.getParentFile(), "Odd/clip.xyz");
		odd.getParentFile().mkdirs();
		odd.createNewFile();
		// The shared videoFiles list was cleared above, so this player starts from the clip.xyz
		// Uri alone.
		player = Screens.start(VideoPlayer.class, new Intent().setData(android.net.Uri.fromFile(odd)));
		view = (VideoView) player.findViewById(R.id.VideoView01);
		// Fires the view's error listener by hand; the dialog must name the file, clip.xyz.
		shadowOf(view).getOnErrorListener().onError(null, 1, 0);
		assertEquals("Sorry, this video (clip.xyz) cannot be played",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longPressRenamesKeepingTheExtensionAndTheThumbnailSharesAndDeletes() throws Exception {
		VideoBrowserChild screen = videos("a.mp4", "b.mp4");
		assertTrue(thumbnailsMade());
		// Option 3 renames: typing "holiday" gives holiday.mp4, keeping the extension, and the
		// thumbnail follows as holiday.mp4.thumb.
		option(screen, 0, 3);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("holiday");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.until(() -> new File(folder, "holiday.mp4").exists()
				&& new File(folder, ".thumbs/holiday.mp4.thumb").exists()));
		// The trailing space makes the match cover the whole shown name rather than a prefix of a
		// longer one.
		assertTrue(Screens.until(() -> row(screen, 0).startsWith("holiday ")));

		option(screen, 1, 4);
		// Option 4 starts a chooser whose wrapped intent is an ACTION_SEND carrying b.mp4 as its
		// stream.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("b.mp4", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

		option(screen, 1, 2);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.until(() -> !new File(folder, "b.mp4").exists()));
	}

	@Test
	public void markedVideosMoveToAnotherFolderWithUniqueNamesAndThumbnails() throws Exception {
		VideoBrowserChild screen = videos("a.mp4", "b.mp4");
		File other = new File(folder.getParentFile(), "Other");
		// Other already holds an a.mp4, so the moved one must take the name a (1).mp4, with its
		// thumbnail renamed to match.
		VideoFoldersTest.media(other, "a.mp4", 1);
		assertTrue(thumbnailsMade());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		screen.findViewById(R.id.button4).performClick();
		screen.findViewById(R.id.button2).performClick();
		// Entry 1 of the folder list is Other, the folder where the moved files are checked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Screens.until(() -> new File(other, "b.mp4").exists()));
		assertTrue(new File(other, "a (1).mp4").exists());
		assertTrue(new File(other, ".thumbs/a (1).mp4.thumb").exists());
		assertFalse(new File(folder, "a.mp4").exists());
		// The database must list two items under Other for type 2 once the move finishes.
		assertTrue(Screens.until(() -> MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getMediaItems("Other", 2) != null
				&& MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getMediaItems("Other", 2).size() == 2));
	}

	@Test
	public void musicFoldersListTheirSongsInTheMusicOrderAndLeadBackToTheMusic() throws Exception {
		Screens.setUp("1234");
		File rock = new File(Screens.prefs().getMyAudio(), "Rock");
		VideoFoldersTest.media(rock, "b.mp3", 10);
		VideoFoldersTest.media(rock, "a.mp3", 20);
		// Audio sort order 1 lists b.mp3 (10 B) above a.mp3 (20 B).
		Screens.prefs().setAudioSortOrder(1);
		final AudioBrowserChild screen = Screens.start(AudioBrowserChild.class, new Intent().putExtra("directory", "Rock"));
		Screens.until(() -> list(screen).getAdapter().getCount() == 2);
		assertEquals("b 10 B", row(screen, 0));
		list(screen).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals("audio/*", play.getType());
		assertEquals(new File(rock, "b.mp3").getPath(), play.getData().getPath());
		// Home returns to the type 3 folder list, and the add menu passes type 3 as well.
		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(3, shadowOf(screen).getNextStartedActivity().getIntExtra("folderType", 0));
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		assertEquals(3, shadowOf(screen).getNextStartedActivity().getIntExtra("type", 0));
	}
}
