/*
 * Sorts Folder lists in place by title or by count, chosen by one of the SORT_ constants, and
 * returns the same list object it was given.
 */
package com.dalsanex.hideitprokey.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderUtil {

	public static final int SORT_NAME_ASC = 0;
	public static final int SORT_NAME_DESC = 1;
	public static final int SORT_COUNT_ASC = 2;
	public static final int SORT_COUNT_DESC = 3;
	public static final int SORT_DATE_ASC = 4;
	public static final int SORT_DATE_DESC = 5;

	/**
	 * Larger counts come first. Collections.sort is stable, so folders with equal counts keep
	 * their earlier order: counts 3, 7, 3 become 7, 3, 3.
	 */
	static ArrayList<Folder> sortFileByCountDesc(ArrayList<Folder> files) {
		Collections.sort(files, new Comparator<Folder>() {

			@Override
			public int compare(Folder ob1, Folder ob2) {
				if (ob1.count > ob2.count)
					return -1;
				if (ob1.count < ob2.count)
					return 1;
				return 0;
			}
		});
		return files;
	}

	static ArrayList<Folder> sortFileByCountAsc(ArrayList<Folder> files) {
		Collections.sort(files, new Comparator<Folder>() {

			@Override
			public int compare(Folder ob1, Folder ob2) {
				if (ob1.count < ob2.count)
					return -1;
				if (ob1.count > ob2.count)
					return 1;
				return 0;
			}
		});
		return files;
	}
	
	/**
	 * Negating the case-insensitive comparison reverses the order, so "b", "A", "c" sort to "c",
	 * "b", "A".
	 */
	static ArrayList<Folder> sortFileByNameDesc(ArrayList<Folder> file) {
		Collections.sort(file, new Comparator<Folder>() {

			@Override
			public int compare(Folder ob1, Folder ob2) {
				return ob1.title.compareToIgnoreCase(ob2.title) * -1;
			}
		});
		return file;
	}

	/**
	 * Titles are compared ignoring case, so "apple" and "Apple" count as equal and keep their
	 * earlier order.
	 */
	static ArrayList<Folder> sortFileByNameAsc(ArrayList<Folder> file) {
		Collections.sort(file, new Comparator<Folder>() {

			@Override
			public int compare(Folder ob1, Folder ob2) {
				return ob1.title.compareToIgnoreCase(ob2.title);
			}
		});
		return file;
	}
	

	/**
	 * SORT_DATE_ASC, SORT_DATE_DESC and any unknown value fall to default and return the list
	 * unsorted.
	 */
	public static ArrayList<Folder> sort(ArrayList<Folder> folders, int sortOrder) {
		ArrayList<Folder> f;
		switch (sortOrder) {
		case SORT_NAME_ASC:
			f = sortFileByNameAsc(folders);
			break;
		case SORT_NAME_DESC:
			f = sortFileByNameDesc(folders);
			break;
		case SORT_COUNT_ASC:
			f = sortFileByCountAsc(folders);
			break;
		case SORT_COUNT_DESC:
			f = sortFileByCountDesc(folders);
			break;
		default:
			f = folders;
			break;
		}
		return f;
	}
}
