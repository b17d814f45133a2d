/*
 * Static fields shared across the whole process, so every reader and writer sees the same values.
 */
package com.dalsanex.hideitprokey.objects;

import java.util.ArrayList;

public class SingleTon {
	public static String[] filesList = null;
	public static boolean isCaught = false;
	public static boolean isSMS = false;
	public static  ArrayList<VideoFile> videoFiles;
}
