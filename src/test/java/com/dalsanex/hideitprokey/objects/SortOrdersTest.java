/*
 * Pins each sort code of VideoFileSort and FolderUtil by sorting the same three items in every
 * order and comparing the result with an expected list. Video files are made in a temporary folder
 * with chosen sizes and modification times, so that name, date and size orders all differ from
 * each other.
 */
package com.dalsanex.hideitprokey.objects;

import static org.junit.Assert.assertEquals;

import com.dalsanex.hideitprokey.audio.VideoFileSort;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SortOrdersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void videosSortByNameDateAndSize() throws Exception {
		// Sizes 1, 3 and 2 bytes and times 3000, 1000 and 2000 ms make b the smallest and newest,
		// a the largest and oldest, and c the middle.
		VideoFile b = video("b.mp4", 1, 3000);
		VideoFile a = video("A.mp4", 3, 1000);
		VideoFile c = video("c.mp4", 2, 2000);
		// Name order ignores case, so "A.mp4" comes before "b.mp4". The expected lists show codes
		// 0 to 5 as name up and down, date old to new and back, and size small to large and back.
		assertEquals(Arrays.asList(a, b, c), VideoFileSort.sort(list(b, a, c), 0));
		assertEquals(Arrays.asList(c, b, a), VideoFileSort.sort(list(b, a, c), 1));
		assertEquals(Arrays.asList(a, c, b), VideoFileSort.sort(list(b, a, c), 2));
		assertEquals(Arrays.asList(b, c, a), VideoFileSort.sort(list(b, a, c), 3));
		assertEquals(Arrays.asList(b, c, a), VideoFileSort.sort(list(b, a, c), 4));
		assertEquals(Arrays.asList(a, c, b), VideoFileSort.sort(list(b, a, c), 5));
		// An unknown code such as 9 returns b, a, c as given.
		assertEquals(Arrays.asList(b, a, c), VideoFileSort.sort(list(b, a, c), 9));
	}

	@Test
	public void foldersSortByNameAndCount() {
		// Counts 3, 7 and 3 tie b with c. Both count orders keep b before c, so ties keep input
		// order.
		Folder b = new Folder("b", 3), a = new Folder("A", 7), c = new Folder("c", 3);
		assertEquals(Arrays.asList(a, b, c), FolderUtil.sort(list(b, a, c), FolderUtil.SORT_NAME_ASC));
		assertEquals(Arrays.asList(c, b, a), FolderUtil.sort(list(b, a, c), FolderUtil.SORT_NAME_DESC));
		assertEquals(Arrays.asList(b, c, a), FolderUtil.sort(list(b, a, c), FolderUtil.SORT_COUNT_ASC));
		assertEquals(Arrays.asList(a, b, c), FolderUtil.sort(list(b, a, c), FolderUtil.SORT_COUNT_DESC));
		// SORT_DATE_ASC leaves the folders in the order b, a, c as given.
		assertEquals(Arrays.asList(b, a, c), FolderUtil.sort(list(b, a, c), FolderUtil.SORT_DATE_ASC));
	}

	private VideoFile video(String name, int size, long modified) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), new byte[size]);
		// The time is set after the write, since writing the bytes would refresh it.
		f.setLastModified(modified);
		return new VideoFile(f);
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}
}
