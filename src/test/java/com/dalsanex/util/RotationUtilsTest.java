/*
 * Checks that RotationUtils writes per-name rotations into an album folder and reads them back.
 * The second argument of writeToRotationFile decides between merging with the saved entries and
 * replacing them.
 */
package com.dalsanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.HashMap;

public class RotationUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rotationsAreWrittenAndReadBack() throws Exception {
		String album = tmp.newFolder("album").getAbsolutePath();
		// A folder with no rotation file reads as an empty map, not null.
		assertTrue(RotationUtils.readRotationFile(album).isEmpty());
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("a~", 90);
		RotationUtils.writeToRotationFile(album, map, false);
		HashMap<String, Integer> more = new HashMap<String, Integer>();
		more.put("a~", 180);
		more.put("b~", 270);
		// true merges with the saved file. a~ changes from 90 to 180 and b~ is added.
		RotationUtils.writeToRotationFile(album, more, true);
		HashMap<String, Integer> read = RotationUtils.readRotationFile(album);
		assertEquals(Integer.valueOf(180), read.get("a~"));
		assertEquals(Integer.valueOf(270), read.get("b~"));
		// false with an empty map replaces everything, so the read afterwards is empty.
		RotationUtils.writeToRotationFile(album, new HashMap<String, Integer>(), false);
		assertTrue(RotationUtils.readRotationFile(album).isEmpty());
	}
}
