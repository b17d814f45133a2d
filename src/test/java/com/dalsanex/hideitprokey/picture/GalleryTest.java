/*
 * Tests the full-screen Gallery: paging, rotation, share, set as wallpaper with its crop, delete
 * and unhide. The gallery helper builds a Trip album with two hidden JPEGs, a GIF under an encoded
 * name and a thumbnail for a. It then fills SingleTon.filesList with the three names before
 * starting Gallery at startFrom. The more helper opens the overflow popup and clicks an item by
 * its text. Assertions read the gallery_info counter, the album's rotation file, the started
 * intents and the files on storage.
 */
package com.dalsanex.hideitprokey.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsanex.croplib.Crop;
import com.dalsanex.croplib.CropImage;
import com.dalsanex.croplib.SetWallpaper;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.util.RotationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/** Two frames of 2 x 2 pixels, red and blue. */
	static final byte[] GIF = Base64.getDecoder().decode(
			"R0lGODlhAgACAIAAAP8AAAAA/yH5BAAKAAAALAAAAAACAAIAAAIDRAIFACH5BAAKAAAALAAAAAACAAIAAAIDDBAFADs=");

	/**
	 * Set by gallery on each test, and used afterwards to find files in the Trip folder.
	 */
	File album;

	Gallery gallery(int startFrom) throws Exception {
		Screens.setUp("1234");
		album = new File(Screens.prefs().getMyPictures(), "Trip");
		File a = Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		Screens.hidden("Trip", "b.jpg", 0xFF00FF00);
		FileOutputStream gif = new FileOutputStream(new File(album, HIPEncoder.encodeName("c.gif")));
		gif.write(GIF);
		gif.close();
		// Only a gets a thumbnail in the album's .thumbs folder. b and c have none.
		ImageUtils.createAndSaveThumbnail(a.getPath(), 16, album + "/.thumbs", 0);
		// a is already stored under its encoded name, so a.getName() matches the encodeName
		// entries for b and c. The counter's "n/3" follows this array.
		SingleTon.filesList = new String[] { a.getName(), HIPEncoder.encodeName("b.jpg"), HIPEncoder.encodeName("c.gif") };
		return Screens.start(Gallery.class, new Intent().putExtra("directory", album.getPath()).putExtra("startFrom", startFrom));
	}

	static String counter(Gallery g) {
		return ((TextView) g.findViewById(R.id.gallery_info)).getText().toString();
	}

	/** Opens the "more" popup and taps its item that reads text. */
	static void more(Gallery g, int text) {
		g.findViewById(R.id.imageButton5).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		// Items are matched by their text, not their position, so a change in the popup's order
		// does not change which item is clicked.
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().toString().equals(g.getString(text)))
				items.getChildAt(i).performClick();
		Screens.idle();
	}

	@Test
	public void picturesSwipeAndRotateAndBackToZeroSticks() throws Exception {
		final Gallery g = gallery(0);
		assertEquals("1/3", counter(g));
		// imageButton8 moves one picture forward and imageButton6 one back, as the counter shows.
		g.findViewById(R.id.imageButton8).performClick();
		Screens.idle();
		assertEquals("2/3", counter(g));
		g.findViewById(R.id.imageButton6).performClick();
		Screens.idle();
		assertEquals("1/3", counter(g));

		// The name is taken before rotating, because the rotation file is keyed by file name.
		String name = SingleTon.filesList[0];
		more(g, R.string.Rotate);
		com.dalsanex.util.MemCache.clear();
		// Item 0 records 90 for this file in the album's rotation file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Screens.until(() -> Integer.valueOf(90).equals(RotationUtils.readRotationFile(album.getPath()).get(name))));
		// decoded from a cold cache, the 40 x 30 picture turns once
		assertEquals(30, com.dalsanex.util.MemCache.get(name).getWidth());
		more(g, R.string.Rotate);
		// Item 1 returns the picture to zero. The entry is removed rather than stored as 0, so the
		// map ends up empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Screens.until(() -> RotationUtils.readRotationFile(album.getPath()).isEmpty()));
	}

	@Test
	public void shareSendsADecodedCopyAndAGifOpensThePlayer() throws Exception {
		final Gallery g = gallery(1);
		// Starting at index 1 shares b. The chooser wraps an ACTION_SEND whose stream is a
		// non-empty decoded copy named b.jpg, not the encoded file.
		more(g, R.string.Share);
		Screens.until(() -> shadowOf(g).peekNextStartedActivity() != null);
		Intent send = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("b.jpg", new File(copy.getPath()).getName());
		assertTrue(new File(copy.getPath()).length() > 0);

		g.findViewById(R.id.imageButton8).performClick();
		Screens.idle();
		// Pager pages are tagged with their file name, so the GIF page is found through
		// filesList[2].
		View page = g.findViewById(R.id.photo_view_pager).findViewWithTag(SingleTon.filesList[2]);
		g.onClick(page.findViewById(R.id.photo_view));
		Intent gif = shadowOf(g).getNextStartedActivity();
		assertEquals(GifActivity.class.getName(), gif.getComponent().getClassName());
		// After GifActivity returns with code 2, the counter reads 2/3 where it read 3/3 before.
		shadowOf(g).receiveResult(gif, 2, null);
		Screens.idle();
		assertEquals("2/3", counter(g));
	}

	/**
	 * Set as wallpaper hands a decoded copy to SetWallpaper; its crop is the one below. Robolectric
	 * 4.18.1 cannot load WallpaperManager on SDK 35 (it needs an SDK 36 class), so the wallpaper
	 * itself is left to a device.
	 */
	@Test
	public void setAsWallpaperOffersTheCopyToSetWallpaperAndCropWritesTheCroppedPicture() throws Exception {
		final Gallery g = gallery(0);
		more(g, R.string.Set);
		Screens.until(() -> shadowOf(g).peekNextStartedActivity() != null);
		// The chooser's first extra initial intent targets SetWallpaper, with the decoded copy
		// a.jpg as its data.
		Intent wallpaper = (Intent) shadowOf(g).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(SetWallpaper.class.getName(), wallpaper.getComponent().getClassName());
		File copy = new File(wallpaper.getData().getPath());
		assertEquals("a.jpg", copy.getName());

		File out = new File(album, "cropped.jpg");
		// Crop is started by hand with the copy and a savePath in the album, and it goes on to
		// CropImage.
		Activity crop = Screens.start(Crop.class, new Intent().setData(Uri.fromFile(copy)).putExtra("savePath", out.getPath()));
		CropImage image = (CropImage) Screens.next(crop);
		image.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(image).getResultCode());
		Bitmap cropped = BitmapFactory.decodeFile(out.getPath());
		// The saved crop is 32 by 24 out of the 40 by 30 picture, four fifths of each side. The
		// loose colour thresholds allow for JPEG loss in a's red.
		assertEquals(32, cropped.getWidth());
		assertEquals(24, cropped.getHeight());
		int middle = cropped.getPixel(16, 12);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
	}

	@Test
	public void deleteAndUnhideTakeThePictureOutOfTheAlbum() throws Exception {
		final Gallery g = gallery(0);
		File b = new File(album, SingleTon.filesList[1]);
		more(g, R.string.Delete);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// Deleting the first of three pictures leaves the counter at 1/2.
		assertTrue(Screens.until(() -> "1/2".equals(counter(g))));
		assertFalse(new File(album, SingleTon.filesList[0]).exists());

		more(g, R.string.Unhide);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// Unhide moves b out of the album under its plain name, to Trip/b.jpg in external storage,
		// and the counter drops to 1/1.
		assertFalse(b.exists());
		assertEquals("1/1", counter(g));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Trip/b.jpg").exists());
	}
}
