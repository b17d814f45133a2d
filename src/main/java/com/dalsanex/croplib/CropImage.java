/*
 * Loads the picture named by the intent's data, lets the user place a crop frame over an on-screen
 * copy, and on save maps that frame back to bitmap pixels. onCreate decodes the bitmap and adds a
 * CropView. The view's onSizeChanged fits the picture and places the first frame, and onTouchEvent
 * then moves or resizes it. save reads cropInBitmap, cuts the bitmap, may scale the result, and
 * then writes it out. The activity and the inner view share the bitmap field, so the view is only
 * created once the decode has succeeded.
 */
package com.dalsanex.croplib;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalsanex.hideitprokey.R;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the picture of the intent's data with a crop frame (of aspectX:aspectY when given);
 * the frame moves with a drag and resizes from its lower right corner. Save crops the picture,
 * scales it to outputX x outputY when given, and sets it as wallpaper (setWallpaper) or writes
 * it to savePath (cropImage).
 */
public class CropImage extends NoSearchActivity {

	/**
	 * The full-size decoded picture; CropView draws it scaled and save crops from it at full
	 * resolution.
	 */
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.cropimage);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed open or decode leaves bitmap null, and CropView divides by the bitmap's size,
		// so the screen closes instead.
		if (bitmap == null) {
			finish();
			return;
		}
		// An aspect value of 0 is the default; the frame keeps a fixed ratio only when both values
		// are greater than 0.
		cropView = new CropView(this, getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
		((FrameLayout) findViewById(R.id.image)).addView(cropView);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	void save() {
		RectF r = cropView.cropInBitmap();
		// Math.max(1, ...) is needed because createBitmap requires a positive width and height,
		// and a frame clipped by cropInBitmap can round down to 0.
		Bitmap out = Bitmap.createBitmap(bitmap, (int) r.left, (int) r.top, Math.max(1, (int) r.width()), Math.max(1, (int) r.height()));
		int ox = getIntent().getIntExtra("outputX", 0), oy = getIntent().getIntExtra("outputY", 0);
		// The output is scaled only when both sizes are given; if just one is given, it is
		// ignored.
		if (ox > 0 && oy > 0)
			out = Bitmap.createScaledBitmap(out, ox, oy, true);
		try {
			// setWallpaper chooses the destination; savePath is read only when setWallpaper is
			// false.
			if (getIntent().getBooleanExtra("setWallpaper", false)) {
				WallpaperManager.getInstance(this).setBitmap(out);
			} else {
				FileOutputStream fo = new FileOutputStream(getIntent().getStringExtra("savePath"));
				out.compress(Bitmap.CompressFormat.JPEG, 90, fo);
				fo.close();
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_set_wallpaper, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The picture fitted to the view, with the crop frame over it (in view coordinates). */
	class CropView extends View {
		private final int aspectX, aspectY;
		private final RectF image = new RectF(), frame = new RectF();
		private final Paint paint = new Paint();
		private float lastX, lastY;
		private boolean resizing;

		CropView(Context context, int aspectX, int aspectY) {
			super(context);
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.YELLOW);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The picture is fitted inside the view without changing its ratio. For example, a
			// 2000x1000 bitmap in a 1080x1920 view gives s = min(0.54, 1.92) = 0.54, so image
			// becomes 1080x540 and is offset by (0, 690) to centre it vertically.
			float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			image.set(0, 0, bitmap.getWidth() * s, bitmap.getHeight() * s);
			image.offset((w - image.width()) / 2, (h - image.height()) / 2);
			float fw = image.width(), fh = image.height();
			// With a ratio, the frame is made as large as the image allows: first fh = min(image
			// height, width*ay/ax), then fw is recomputed from fh. For example, a 1080x540 image
			// at 1:1 gives fh = min(540, 1080) = 540 and fw = 540.
			if (aspectX > 0 && aspectY > 0) {
				fh = Math.min(fh, fw * aspectY / aspectX);
				fw = fh * aspectX / aspectY;
			} else {
				// A free frame starts at 80% of the image in each direction, centred.
				fw *= 0.8f;
				fh *= 0.8f;
			}
			frame.set(0, 0, fw, fh);
			frame.offset(image.centerX() - fw / 2, image.centerY() - fh / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, image, null);
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			float x = e.getX(), y = e.getY();
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// A press within 60 px of the frame's lower right corner starts a resize; a press
				// anywhere else starts a drag. The choice holds until the next press.
				resizing = Math.hypot(x - frame.right, y - frame.bottom) < 60;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				// lastX and lastY are updated after every event, so each move measures its delta
				// from the previous event, and the first move measures from the press.
				float dx = x - lastX, dy = y - lastY;
				if (resizing) {
					// The width is kept between 40 px and the space left to the image's right
					// edge. With a ratio, the height follows from the width; without one, it is
					// clamped the same way against the bottom edge.
					float w = Math.max(40, Math.min(image.right - frame.left, frame.width() + dx));
					float h = aspectX > 0 && aspectY > 0 ? w * aspectY / aspectX
							: Math.max(40, Math.min(image.bottom - frame.top, frame.height() + dy));
					// With a ratio, the derived height can run past the image; that step is then
					// dropped rather than clamped. The 0.5 px slack absorbs float rounding.
					if (frame.top + h <= image.bottom + 0.5f)
						frame.set(frame.left, frame.top, frame.left + w, frame.top + h);
				} else {
					// The deltas are clamped so that the frame never leaves the image on any side.
					dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
					dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
					frame.offset(dx, dy);
				}
				invalidate();
			}
			lastX = x;
			lastY = y;
			// Returning true also for the down event is what makes the view receive the move
			// events that follow.
			return true;
		}

		RectF cropInBitmap() {
			// A single factor maps view units to bitmap pixels on both axes, because image keeps
			// the bitmap's ratio. For example, 2000/1080 ≈ 1.85, so a frame edge 270 px inside the
			// image maps to about pixel 500.
			float s = bitmap.getWidth() / image.width();
			RectF r = new RectF((frame.left - image.left) * s, (frame.top - image.top) * s,
					(frame.right - image.left) * s, (frame.bottom - image.top) * s);
			// Clipping to the bitmap keeps rounding from reaching past its edges before
			// createBitmap is called.
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return r;
		}
	}
}
