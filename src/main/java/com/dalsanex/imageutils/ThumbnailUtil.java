package com.dalsanex.imageutils;

import android.graphics.Bitmap;

import com.obtalix.retriever.Retriever;

/**
 * Video thumbnails: a frame of the video, which the callers scale.
 */
public class ThumbnailUtil {

	/** kind is the size class the callers ask for; the frame comes at full size. */
	public static Bitmap createVideoThumbnail(String path, int kind) {
		return Retriever.getBitmap(path);
	}
}
