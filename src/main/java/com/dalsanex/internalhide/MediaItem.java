/*
 * Holds one media file's store fields; the query fills them and a move updates filename.
 */
package com.dalsanex.internalhide;

public class MediaItem {
    public long id;
    public String origPath;
    public String title;
    public String filename;
    public String albumName;
    public long dateTaken;
    public long size;
    public int orientation;
    public double latitude;
    public double longitude;
	public long duration;
}
