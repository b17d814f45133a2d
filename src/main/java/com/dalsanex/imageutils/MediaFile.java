/*
 * Maps a path to a MediaFileType by looking up the lowercased extension in the platform's
 * MimeTypeMap and sorting the MIME type by its top-level prefix. The is…FileType checks then
 * compare the int code taken from that result.
 */
package com.dalsanex.imageutils;

import android.webkit.MimeTypeMap;

import com.dalsanex.fileutils.FileUtils;

/**
 * Tells pictures, videos and songs apart by the file's extension.
 */
public class MediaFile {

	/**
	 * These codes are the values stored in MediaFileType.fileType; OTHER covers a known MIME type
	 * that is not image, video or audio.
	 */
	public static final int FILE_TYPE_OTHER = 0;
	public static final int FILE_TYPE_IMAGE = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_AUDIO = 3;

	public static class MediaFileType {
		public final int fileType;
		public final String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}
	}

	/** Null for an extension with no known MIME type. */
	public static MediaFileType getFileType(String path) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				FileUtils.IO.getExt(path).toLowerCase());
		if (mime == null)
			return null;
		// For example "video/mp4" gives FILE_TYPE_VIDEO and "application/pdf" gives
		// FILE_TYPE_OTHER.
		int type = mime.startsWith("image/") ? FILE_TYPE_IMAGE
				: mime.startsWith("video/") ? FILE_TYPE_VIDEO
				: mime.startsWith("audio/") ? FILE_TYPE_AUDIO : FILE_TYPE_OTHER;
		return new MediaFileType(type, mime);
	}

	public static boolean isImageFileType(int fileType) {
		return fileType == FILE_TYPE_IMAGE;
	}

	public static boolean isVideoFileType(int fileType) {
		return fileType == FILE_TYPE_VIDEO;
	}

	public static boolean isAudioFileType(int fileType) {
		return fileType == FILE_TYPE_AUDIO;
	}
}
