/*
 * Grabs one frame from a video with this package's retriever class and returns null if any step
 * throws; release is attempted in every case.
 */
package com.obtalix.retriever;

import android.graphics.Bitmap;

public class Froyo {
	public static Bitmap getBitmap(String videoPath) {
		Bitmap b = null;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			retriever.setMode(2);
			b = retriever.captureFrame();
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
