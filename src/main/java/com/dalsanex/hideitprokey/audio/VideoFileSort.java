package com.dalsanex.hideitprokey.audio;

import com.dalsanex.hideitprokey.objects.VideoFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every sort method works in place on the list passed in and returns that same list, so callers
 * holding the original reference see the new order too.
 */
public class VideoFileSort {
	
	/**
	 * Sorts the given list by the given order:
	 * 0 name asc, 1 name desc, 2 date asc, 3 date desc, 4 size asc, 5 size desc.
	 * Any other value returns the list unchanged.
	 */
	public static ArrayList<VideoFile> sort(ArrayList<VideoFile> file, int sortOrder)
	{
		// Stays empty if the chosen sort throws, since the catch blocks leave it unassigned;
		// callers then get an empty list, not the input.
		ArrayList<VideoFile> files = new ArrayList<VideoFile>();
		
		switch (sortOrder) {
		case 0:
			try {
				files = sortFileByNameAsc(file);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				files = sortFileByNameDesc(file);
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				files = sortFileByDateAsc(file);
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				files = sortFileByDateDesc(file);
			} catch (Exception e) {
			}
			break;
		case 4:
			try {
				files = sortFileBySizeAsc(file);
			} catch (Exception e) {
			}
			break;
		case 5:
			try {
			files = sortFileBySizeDesc(file);
			} catch (Exception e) {
			}
			break;
		default:
			files = file;
			break;
		}
		
		return files;
	}
	
	
	/**
	 * Sorts Given file array in Descending order of name
	 * 
	 * @param file
	 *            the file array to be sorted
	 * @return the sorted file array
	 */
	public static ArrayList<VideoFile> sortFileByNameDesc(ArrayList<VideoFile> file) {

		Collections.sort(file, new Comparator<VideoFile>() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.Comparator#compare(java.lang.Object,
			 * java.lang.Object)
			 */
			@Override
			public int compare(VideoFile ob1, VideoFile ob2) {
				// Reverses the case-insensitive name comparison. Names differing only in case
				// compare equal, so their relative order is kept by the stable sort.
				return ((ob1
						.title
						.compareToIgnoreCase(ob2.title) < 0) ? 1 : (ob1
						.title
						.compareToIgnoreCase(ob2.title) > 0) ? -1 : 0);
			}
		});
		return file;
	}
	
	/**
	 * Sorts Given file array in Ascending order of name
	 * 
	 * @param file
	 *            the file array to be sorted
	 * @return the sorted file array
	 */
	public static ArrayList<VideoFile> sortFileByNameAsc(ArrayList<VideoFile> file) {

		Collections.sort(file, new Comparator<VideoFile>() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.Comparator#compare(java.lang.Object,
			 * java.lang.Object)
			 */
			@Override
			public int compare(VideoFile ob1, VideoFile ob2) {
				// Case-insensitive, so "b.mp4" and "B.mp4" tie; a null title on either side
				// throws, which sort() swallows.
				return ((ob1
						.title
						.compareToIgnoreCase(ob2.title) < 0) ? -1 : (ob1
						.title
						.compareToIgnoreCase(ob2.title) > 0) ? 1 : 0);
			}
		});
		return file;
	}
	
	/**
	 * Sorts Given VideoFile array in ascending Order of size
	 * 
	 * @param file
	 *            the file array to be sorted
	 * @return sorted file array
	 */
	public static ArrayList<VideoFile> sortFileBySizeAsc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.Comparator#compare(java.lang.Object,
			 * java.lang.Object)
			 */
			@Override
			public int compare(VideoFile object1, VideoFile object2) {

				// Long.compareTo avoids the overflow a subtraction of two longs could cause; a null
				// size throws here.
				return object1.size.compareTo(object2.size);
			}
		});
		return file;
	}
	
	/**
	 * Sorts Given VideoFile array in descending Order of size
	 * 
	 * @param file
	 *            the file array to be sorted
	 * @return sorted file array
	 */
	public static ArrayList<VideoFile> sortFileBySizeDesc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.Comparator#compare(java.lang.Object,
			 * java.lang.Object)
			 */
			@Override
			public int compare(VideoFile object1, VideoFile object2) {

				// Operands are swapped relative to the ascending sort, giving largest first.
				return object2.size.compareTo(object1.size);
				
			}
		});
		return file;
	}
	
	/**
	 * Sorts Given VideoFile array in ascending Order of Date Modified (ie, last modified)
	 * 
	 * @param file
	 *            the file array to be sorted
	 * @return the sorted file array
	 */
	public static ArrayList<VideoFile> sortFileByDateAsc(ArrayList<VideoFile> file)
	{
		Collections.sort(file, new Comparator<VideoFile>() {
			@Override
			public int compare(VideoFile o1, VideoFile o2) {
				
				// Compared through Long.compareTo for the same overflow reason as the size sorts.
				Long date1= Long.valueOf(o1.lastModified);
				Long date2 = Long.valueOf(o2.lastModified);
				
				return date1.compareTo(date2);
			}
		});
		return file;
		
	}
	
	/**
	 * Sorts Given VideoFile array in descending Order of Date Modified (ie, last modified)
	 * 
	 * @param file
	 *            the file array to be sorted
	 * @return the sorted file array
	 */
	public static ArrayList<VideoFile> sortFileByDateDesc(ArrayList<VideoFile> file)
	{
		Collections.sort(file, new Comparator<VideoFile>() {
			@Override
			public int compare(VideoFile o1, VideoFile o2) {
				
				Long date1= Long.valueOf(o1.lastModified);
				Long date2 = Long.valueOf(o2.lastModified);
				
				// Swapped operands make the newest file sort first.
				return date2.compareTo(date1);
			}
		});
		return file;
		
	}

}
