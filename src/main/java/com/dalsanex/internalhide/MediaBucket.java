/*
 * Groups media items under one album title for the spinner, and the first item doubles as the
 * thumbnail.
 */
package com.dalsanex.internalhide;

import java.util.ArrayList;

/**
 * Represents a set of media items which are in the same bucket.
 */
public class MediaBucket {
	public String title;
	public ArrayList<MediaItem> images;

	public MediaBucket(String name) {
		this.title = name;
		this.images = new ArrayList<MediaItem>();
	}
	
	public MediaItem getThumbImage()
	{
		if(images.size()>0)
		{
			return images.get(0);
		}
		return null;
	}
	
	/**
	 * Searches linearly for an exact title match, returning -1 when nothing matches or the list is
	 * null.
	 */
	public static int indexOfBucket(ArrayList<MediaBucket> buckets,String title) {
		if (buckets != null) {
		    int size = buckets.size();
		    for (int i = 0; i < size; i++){
		    	MediaBucket item = buckets.get(i);
		    	if (item.title.equals(title))
		    		return i;
			}
		}
		return -1;
	}
}
