/*
 * Pairs a folder title with an item count; the File constructor takes only the name and leaves
 * count at 0.
 */
package com.dalsanex.hideitprokey.objects;

import java.io.File;

public class Folder {
	
	public String title;
	public int count;
	
	public Folder(String title ,int count){
		this.title = title;
		this.count = count;
	}
	
	
	public Folder(File f) {
		this.title = f.getName();
	}

}
