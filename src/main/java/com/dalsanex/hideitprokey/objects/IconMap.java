/*
 * Maps a file extension, including its leading dot, to the drawable resource id of the icon for
 * that file type. A static initializer fills the table once, when the class is first loaded.
 */
package com.dalsanex.hideitprokey.objects;

import com.dalsanex.hideitprokey.R;

import java.util.HashMap;

public class IconMap {
	/**
	 * Keys are exact strings in a HashMap, so lookups are case-sensitive: ".JPG", or "jpg" without
	 * the dot, finds nothing and get returns null.
	 */
	public static HashMap<String,Integer> iconMap = new HashMap<String,Integer>();
	
	static{
		iconMap.put(".jpg", R.drawable.icon_picture);
		iconMap.put(".bmp", R.drawable.icon_picture);
		iconMap.put(".gif", R.drawable.icon_picture);
		iconMap.put(".jpeg", R.drawable.icon_picture);
		iconMap.put(".png", R.drawable.icon_picture);
		// The archive types .zip, .tar and .gz further down share icon_apk with .apk.
		iconMap.put(".apk", R.drawable.icon_apk);
		iconMap.put(".doc", R.drawable.icon_doc);
		iconMap.put(".docx", R.drawable.icon_doc);
		iconMap.put(".xls", R.drawable.icon_xls);
		iconMap.put(".xlsx", R.drawable.icon_xls);
		iconMap.put(".ppt", R.drawable.icon_ppt);
		iconMap.put(".pptx", R.drawable.icon_ppt);
		iconMap.put(".exe", R.drawable.icon_exe);
		// Shell scripts (.sh) reuse the icon used for .exe.
		iconMap.put(".sh", R.drawable.icon_exe);
		iconMap.put(".html", R.drawable.icon_html);
		iconMap.put(".htm", R.drawable.icon_html);
		iconMap.put(".ttf", R.drawable.icon_font);
		iconMap.put(".zip", R.drawable.icon_apk);
		iconMap.put(".tar", R.drawable.icon_apk);
		iconMap.put(".gz", R.drawable.icon_apk);
		iconMap.put(".mp3", R.drawable.icon_audio);
		iconMap.put(".wav", R.drawable.icon_audio);
		iconMap.put(".midi", R.drawable.icon_audio);
		iconMap.put(".amr", R.drawable.icon_audio);
		iconMap.put(".aac", R.drawable.icon_audio);
		iconMap.put(".m4a", R.drawable.icon_audio);
		iconMap.put(".mp4", R.drawable.icon_vid);
		iconMap.put(".m4v", R.drawable.icon_vid);
		// The .3gp, .3gpp, .3g2 and .3gpp2 variants each need their own entry because every
		// extension is a separate key.
		iconMap.put(".3gpp", R.drawable.icon_vid);
		iconMap.put(".3g2", R.drawable.icon_vid);
		iconMap.put(".3gpp2", R.drawable.icon_vid);
		iconMap.put(".asf", R.drawable.icon_vid);
		iconMap.put(".mov", R.drawable.icon_vid);
		iconMap.put(".flv", R.drawable.icon_vid);
		iconMap.put(".wmv", R.drawable.icon_vid);
		iconMap.put(".avi", R.drawable.icon_vid);
		iconMap.put(".mkv", R.drawable.icon_vid);
		iconMap.put(".3gp", R.drawable.icon_vid);
		iconMap.put(".mpg", R.drawable.icon_vid);
		iconMap.put(".mpeg", R.drawable.icon_vid);
		iconMap.put(".pdf", R.drawable.icon_pdf);
		iconMap.put(".txt", R.drawable.icon_text);
		iconMap.put(".text", R.drawable.icon_text);
	}

}
