/*
 * Decodes full pictures, sampled down toward the longest screen side, and builds square thumbnails
 * from picture files, video frames or the media store, writing them out as JPEG. The singleton
 * holds only that screen side, read once from the application context. The static thumbnail
 * methods chain: createAndSaveThumbnail builds a path for createAndSaveThumbnailFullPath, which
 * passes getSquareImageThumbnail's result to saveThumbnail.
 */
package com.dalsanex.photoview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.dalsanex.imageutils.MyThumbUtil;
import com.obtalix.retriever.Retriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes pictures at screen size and makes, reads and saves their thumbnails.
 */
public class ImageUtils {

	public static final int albumThumbSize = 240;
	public static final int photosThumbSize = 160;

	private static ImageUtils instance;
	/**
	 * The longer screen side in pixels, fixed by the first getInstance call for the life of the
	 * singleton.
	 */
	private final int maxSide;

	private ImageUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxSide = Math.max(dm.widthPixels, dm.heightPixels);
	}

	public static synchronized ImageUtils getInstance(Context context) {
		if (instance == null)
			instance = new ImageUtils(context.getApplicationContext());
		return instance;
	}

	/** The picture at path decoded no larger than the screen needs, turned by rotation degrees; null when unreadable. */
	public Bitmap createLocalBitmap(String path, int rotation) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight; the sample size then doubles while the
		// halved longest side still reaches maxSide. For a 4000x3000 picture on a 1920 screen,
		// 4000/2 = 2000 ≥ 1920 gives 2, then 4000/4 = 1000 stops, so it decodes at 2000x1500. For
		// an unreadable file the loop does not run and the second decode returns null.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(path, opts);
		// Multiples of 360, including 0 and -360, skip the rotated copy.
		if (b == null || rotation % 360 == 0)
			return b;
		Matrix m = new Matrix();
		m.postRotate(rotation);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	public static Bitmap getSquareImageThumbnail(String path, int size, int rotation) {
		// The first call decodes and centre-crops to size; the second applies the rotation.
		Bitmap b = MyThumbUtil.getSquareThumbnail(path, size);
		return b == null ? null : MyThumbUtil.getSquareThumbnail(b, size, rotation);
	}

	public static Bitmap getSquareVideoThumbnail(String path, int size) {
		Bitmap b = Retriever.getBitmap(path);
		return b == null ? null : ThumbnailUtils.extractThumbnail(b, size, size);
	}

	/** The media store's own thumbnail of an image, null when there is none. */
	public static Bitmap getCursorImageThumbnail(ContentResolver cr, long id) {
		try {
			return cr == null ? null : MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap getCursorVideoThumbnail(ContentResolver cr, long id) {
		try {
			return cr == null ? null : MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes bitmap as JPEG to path, making its folder; false when either is missing or the write fails. */
	public static boolean saveThumbnail(Bitmap bitmap, String path) {
		if (bitmap == null)
			return false;
		File f = new File(path);
		// mkdirs returns false when the folder already exists, so its result is not checked; a
		// folder that cannot be made surfaces as an IOException from the stream.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean createAndSaveThumbnailFullPath(String source, int size, String destination, int rotation) {
		return saveThumbnail(getSquareImageThumbnail(source, size, rotation), destination);
	}

	/** The thumbnail keeps the source's name inside destinationFolder. */
	public static boolean createAndSaveThumbnail(String source, int size, String destinationFolder, int rotation) {
		// For source "/a/pic.jpg" and folder "/t", the thumbnail is written to "/t/pic.jpg",
		// replacing any file already there.
		return createAndSaveThumbnailFullPath(source, size, new File(destinationFolder, new File(source).getName()).getAbsolutePath(), rotation);
	}
}
