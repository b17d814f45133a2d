package com.dalsanex.imageutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

/**
 * Scaled, square and rounded thumbnails of pictures and video frames.
 */
public class MyThumbUtil {

	/** Centre-crops bitmap to width x height. */
	public static Bitmap getThumbnail(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 12f;
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/** A size x size thumbnail of the picture at path, decoded no larger than it needs; null when unreadable. */
	public static Bitmap getSquareThumbnail(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= size)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap b = BitmapFactory.decodeFile(path, opts);
		return b == null ? null : ThumbnailUtils.extractThumbnail(b, size, size);
	}

	/** A size x size thumbnail of bitmap, turned by rotation degrees. */
	public static Bitmap getSquareThumbnail(Bitmap bitmap, int size, int rotation) {
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, size, size);
		if (rotation % 360 == 0)
			return thumb;
		Matrix m = new Matrix();
		m.postRotate(rotation);
		return Bitmap.createBitmap(thumb, 0, 0, size, size, m, true);
	}
}
