/*
 * Captures a File's type, size, name and absolute path once, for a file list. Files split their
 * name through FileUtils.IO.splitName, while folders keep the whole name with an empty second
 * part. The lowercased second part picks the icon from IconMap, and isImage tests that icon, so
 * image detection follows the map.
 */
package com.dalsanex.hideitprokey.filemanager;

import android.graphics.Bitmap;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.objects.IconMap;

import java.io.File;
import java.util.Locale;

public class MFile {

	public boolean isFile;
	public long length;
	public String title;
	public String fullPath;
	public Bitmap image = null;
	public int icon;
	public String[] splitTitle = new String[2];

	public MFile(File f) {
		isFile = f.isFile();
		length = f.length();
		title = f.getName();
		fullPath = f.getAbsolutePath();
		if (isFile)
			splitTitle = FileUtils.IO.splitName(f.getName());
		else {
			splitTitle[0] = f.getName();
			splitTitle[1] = "";
		}
		setIcon();
	}

	public void setIcon() {
		if (isFile) {
			// An unlisted key gets the generic icon; a folder always gets the folder icon,
			// whatever its name.
			if (IconMap.iconMap.containsKey(splitTitle[1].toLowerCase(Locale.ENGLISH)))
				icon = IconMap.iconMap.get(splitTitle[1].toLowerCase(Locale.ENGLISH));
			else
				icon = R.drawable.icon_generic;
		} else
			icon = R.drawable.icon_folder;
	}

	public boolean isImage() {
		if (icon == R.drawable.icon_picture)
			return true;
		else
			return false;
	}

	public void setBitmap(Bitmap img) {
		this.image = img;
	}

}
