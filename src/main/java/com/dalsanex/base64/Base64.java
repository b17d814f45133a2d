package com.dalsanex.base64;

/**
 * Base64 of the hidden file names: the URL-safe alphabet, so an encoded name holds no '/'.
 */
public class Base64 {

	/** With lineSeparators, a line break follows every 76 characters. */
	public static String encodeToString(byte[] data, boolean lineSeparators) {
		String s = java.util.Base64.getUrlEncoder().encodeToString(data);
		return lineSeparators ? s.replaceAll("(.{76})(?=.)", "$1\r\n") : s;
	}

	public static byte[] decodeFast(String s) {
		return java.util.Base64.getUrlDecoder().decode(s.replaceAll("\\s", ""));
	}
}
