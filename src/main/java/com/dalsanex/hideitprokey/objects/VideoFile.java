/*
 * Describes a video file on disk, built from a File: its name, title, path, size and modification
 * time, plus a thumbnail path in a folder beside it.
 */
package com.dalsanex.hideitprokey.objects;

import com.dalsanex.fileutils.FileUtils;

import java.io.File;

public class VideoFile {
	
	public String fileName;
	public String title;
	public long lastModified;
	public String thumbnailPath;
	public boolean isChecked;
	public int duration = 0;
	public String sizeStr;
	public String filePath;
	public Long size;
	
	public VideoFile(File f) {
		this.fileName = f.getName();
		this.title = FileUtils.IO.getTitle(fileName);
		this.filePath = f.getAbsolutePath();
		// For /sdcard/v/a.mp4 this gives /sdcard/v/.thumbs/a.mp4.thumb, the same path that
		// getThumbnailPath builds.
		this.thumbnailPath = f.getParent()+"/.thumbs/"+f.getName()+".thumb";
		this.size = f.length();
		this.sizeStr = FileUtils.Calculate.sizeToStr(size);
		this.lastModified = f.lastModified();
	}
	
	public void reloadFile(File f) {
		this.fileName = f.getName();
		this.title = FileUtils.IO.getTitle(fileName);
		this.filePath = f.getAbsolutePath();
		this.thumbnailPath = f.getParent()+"/.thumbs/"+f.getName()+".thumb";
		// reloadFile blanks thumbnailPath when no file exists there. It leaves size, sizeStr and
		// lastModified as they were.
		if(!new File(thumbnailPath).exists()){
			thumbnailPath="";
		}
	}
	
	public static String getThumbnailPath(File f){
		return f.getParent()+"/.thumbs/"+f.getName()+".thumb";
	}

}
