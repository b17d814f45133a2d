/*
 * Unit tests for the FileUtils helpers, run on real files in a JUnit temporary folder. They cover
 * moving and renaming, picking a free name, sizing and deleting folders, and the filters that drop
 * dot-named entries. The write helper creates parent folders, so each test can lay out a nested
 * tree in one call.
 */
package com.dalsanex.fileutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalsanex.hideitpro.encodelib.HIPEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void renameMovesAcrossFoldersAndRefusesToOverwrite() throws Exception {
		File from = write(new File(tmp.getRoot(), "a/pic.jpg"), "x");
		File to = new File(tmp.getRoot(), "b/c/pic.jpg");
		assertTrue(FileUtils.IO.renameFile(from, to, false));
		assertFalse(from.exists());
		assertEquals("x", new String(Files.readAllBytes(to.toPath())));

		File other = write(new File(tmp.getRoot(), "other.jpg"), "y");
		// The target now exists, so this rename must fail and leave its source in place.
		assertFalse(FileUtils.IO.renameFile(other, to, false));
		assertTrue(other.exists());

		// dir is the "b" folder; moving it into the folder it already sits in, or into its own
		// child "c", must fail without touching the file inside.
		File dir = to.getParentFile().getParentFile();
		assertFalse(FileUtils.IO.moveDirectory(dir, dir.getParentFile()));
		assertFalse(FileUtils.IO.moveDirectory(dir, to.getParentFile()));
		assertEquals("x", new String(Files.readAllBytes(to.toPath())));
	}

	@Test
	public void newFileNameFindsAFreeSibling() throws Exception {
		File f = new File(tmp.getRoot(), "a.jpg");
		assertEquals(f, FileUtils.IO.newFileName(f));
		write(f, "1");
		write(new File(tmp.getRoot(), "a (1).jpg"), "2");
		// Names are numbered upward from (1), skipping those already taken: with a.jpg and a
		// (1).jpg present, the next free name is a (2).jpg.
		assertEquals(new File(tmp.getRoot(), "a (2).jpg"), FileUtils.IO.newFileName(f));
		assertArrayEquals(new String[] { "noext", "" }, FileUtils.IO.splitName("noext"));
		File encoded = new File(tmp.getRoot(), HIPEncoder.encodeName("cat.png"));
		write(encoded, "1");
		// For an encoded name, the number goes into the decoded name before its extension, and the
		// new name comes back encoded.
		assertEquals("cat (1).png", HIPEncoder.decodeName(FileUtils.IO.newFileName(encoded).getName()));
	}

	@Test
	public void directorySizeAndDelete() throws Exception {
		File dir = tmp.newFolder("dir");
		write(new File(dir, "one"), "12345");
		write(new File(dir, "sub/.hidden"), "123");
		// Nested and dot-named files are counted: 5 + 3 bytes = 8. Below, 1536 / 1024 = 1.5 KB.
		assertEquals(8, FileUtils.Calculate.sizeOfDirectory(dir));
		assertEquals("1.5 KB", FileUtils.Calculate.sizeToStr(1536));
		assertTrue(FileUtils.IO.deleteDirectory(dir));
		assertFalse(dir.exists());
	}

	@Test
	public void hiddenFiltersLeaveOutDotNames() throws Exception {
		File dir = tmp.newFolder("dir");
		write(new File(dir, "file"), "");
		write(new File(dir, ".hidden"), "");
		new File(dir, "folder").mkdir();
		new File(dir, ".thumbs").mkdir();
		assertEquals(Arrays.asList("file"), names(dir.listFiles(FileUtils.Filters.nonHiddenFileFilter())));
		assertEquals(Arrays.asList("folder"), names(dir.listFiles(FileUtils.Filters.nonHiddenFoldersFilter())));
		assertEquals(Arrays.asList("file", "folder"), names(dir.listFiles(FileUtils.Filters.nonHiddenFilter())));
		String[] listed = dir.list(FileUtils.Filters.nonHiddenFileNameFilter());
		Arrays.sort(listed);
		assertArrayEquals(new String[] { "file", "folder" }, listed);
	}

	private static java.util.List<String> names(File[] files) {
		// Sorting makes the lists compare in a fixed order, whatever order listFiles returns.
		return Arrays.asList(FileUtils.Calculate.getNameListFromFiles(FileUtils.Sort.sort(files, 0)));
	}

	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}
}
