/*
 * Tests the Slideshow and the GIF player. The slideshow test hides three pictures, pauses and
 * resumes with taps, and checks that the shown picture changed while it was running. The GIF test
 * writes GalleryTest.GIF to disk and waits for the view to load it. It steps frames with the
 * buttons, reads the drawn colour through topLeft and ends the player with a fling. It then opens
 * the same file by URI alone.
 */
package com.dalsanex.hideitprokey.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.tomorrowkey.android.gifplayer.GifView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersTest {

	@Test
	public void theSlideshowStepsAtTheSetPaceAndTapsPauseAndResume() throws Exception {
		// The "1000" pace is paired with the 2500 ms sleep below, so the title differs by the
		// second pause.
		Screens.setUp("1234").setSlideshowDuration("1000");
		Screens.hidden("Trip", "a.jpg", 0xFFFF0000);
		Screens.hidden("Trip", "b.jpg", 0xFF00FF00);
		Screens.hidden("Trip", "c.jpg", 0xFF0000FF);
		final Slideshow show = Screens.start(Slideshow.class,
				new Intent().putExtra("picsPath", Screens.prefs().getMyPictures() + "/Trip").putExtra("currentImgIndex", 0));
		// A tap on view1 pauses the show and makes the relativeLayout1 panel visible.
		show.findViewById(R.id.view1).performClick();
		assertTrue(show.isPaused);
		View pause = show.findViewById(R.id.relativeLayout1);
		TextView title = (TextView) show.findViewById(R.id.textView1);
		assertEquals(View.VISIBLE, pause.getVisibility());
		String first = title.getText().toString();
		// The title is the picture string followed by 1, 2 or 3 of 3, and the pattern accepts any
		// of the three.
		assertTrue(first.matches(show.getString(R.string.picture) + " [123]/3"));

		// button1 resumes the show and hides the panel again.
		show.findViewById(R.id.button1).performClick();
		assertEquals(View.GONE, pause.getVisibility());
		Thread.sleep(2500);
		Screens.idle();
		show.findViewById(R.id.view2).performClick();
		assertTrue(show.isPaused);
		assertTrue(!first.equals(title.getText().toString()));
		// button2 ends the show and finishes the activity.
		show.findViewById(R.id.button2).performClick();
		assertTrue(show.isFinishing());
	}

	/** The colour in the middle of the top left quarter of the GIF as the view draws it. */
	static int topLeft(GifView view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		// s is half the shorter side, so the point is the middle of the top-left quarter of a
		// centred 2s square. For a 400 by 300 view, s = 150 and the point is (50 + 75, 0 + 75) =
		// (125, 75).
		int s = Math.min(view.getWidth(), view.getHeight()) / 2;
		return b.getPixel((view.getWidth() - 2 * s) / 2 + s / 2, (view.getHeight() - 2 * s) / 2 + s / 2);
	}

	@Test
	public void aGifPlaysStepsByFrameAndAFlingEndsIt() throws Exception {
		File gif = new File(Screens.prefs().getMyPictures(), "anim.gif");
		gif.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(gif);
		out.write(GalleryTest.GIF);
		out.close();
		final GifActivity player = Screens.start(GifActivity.class, new Intent().putExtra("path", gif.getPath()));
		final GifView view = (GifView) player.findViewById(R.id.gifView);
		assertTrue(Screens.until(() -> view.imageType == 2));
		assertTrue(view.isShown() && player.findViewById(R.id.imageButton4).isEnabled());
		// imageButton3 gives the red frame and imageButton4 pauses on blue. imageButton1 then
		// steps back to red.
		player.findViewById(R.id.imageButton3).performClick();
		assertEquals(Color.RED, topLeft(view));
		player.findViewById(R.id.imageButton4).performClick();
		assertTrue(view.isPaused());
		assertEquals(Color.BLUE, topLeft(view));
		player.findViewById(R.id.imageButton1).performClick();
		assertEquals(Color.RED, topLeft(view));

		// A fling from x 200 to x 20 at a velocity of -2000 runs leftward. It finishes the player
		// with result code 1.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 100, 0);
		player.onFling(down, up, -2000, 0);
		assertTrue(player.isFinishing());
		assertEquals(1, shadowOf(player).getResultCode());

		// opened by a file URI, with extras that name no path
		final GifActivity byUri = Screens.start(GifActivity.class, new Intent().setData(android.net.Uri.fromFile(gif)).putExtra("from", "share"));
		assertTrue(Screens.until(() -> ((GifView) byUri.findViewById(R.id.gifView)).imageType == 2));
	}
}
