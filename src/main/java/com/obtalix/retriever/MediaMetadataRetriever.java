package com.obtalix.retriever;

import android.graphics.Bitmap;

/**
 * The frame retriever of the platforms before API level 10, handed on to the platform's
 * android.media.MediaMetadataRetriever.
 */
public class MediaMetadataRetriever {

	private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

	public void setDataSource(String path) {
		retriever.setDataSource(path);
	}

	/** The platform retriever needs no mode: it captures frames and reads metadata alike. */
	public void setMode(int mode) {
	}

	public Bitmap captureFrame() {
		return retriever.getFrameAtTime();
	}

	public void release() throws java.io.IOException {
		retriever.release();
	}
}
