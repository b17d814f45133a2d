/*
 * Grabs one frame from a video with the platform MediaMetadataRetriever, letting it choose the
 * frame, and returns null if any step throws.
 */
package com.obtalix.retriever;

import android.graphics.Bitmap;

public class Gingy {
	public static Bitmap getBitmap(String videoPath) {
		Bitmap b = null;
		android.media.MediaMetadataRetriever retriever = null;
		try {
			retriever = new android.media.MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			b = retriever.getFrameAtTime();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return b;
	}
}
