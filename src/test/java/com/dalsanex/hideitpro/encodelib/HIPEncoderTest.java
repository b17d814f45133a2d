/*
 * Checks that HIPEncoder names round-trip and stay usable as file names, that older names with a
 * swapped extension decode back, and how Sort orders files by decoded name, date and size.
 */
package com.dalsanex.hideitpro.encodelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class HIPEncoderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encodedNameDecodesBackAndIsAFileName() {
		// long enough that a standard Base64 alphabet would give '/' and '+'
		String name = "holiday ~?>>>?? photo #1.jpg";
		String encoded = HIPEncoder.encodeName(name);
		assertFalse(encoded.contains("/"));
		assertEquals(name, HIPEncoder.decodeName(encoded));
	}

	@Test
	public void oldStyleNamesSwapTheirExtensionBack() {
		// .bin, .dll and .dat are swapped back, .txt is kept, and "a.bin" is left unchanged.
		assertEquals("abc.jpg", HIPEncoder.decodeName("abc.bin"));
		assertEquals("abc.png", HIPEncoder.decodeName("abc.dll"));
		assertEquals("abc.gif", HIPEncoder.decodeName("abc.dat"));
		assertEquals("abc.txt", HIPEncoder.decodeName("abc.txt"));
		assertEquals("a.bin", HIPEncoder.decodeName("a.bin"));
	}

	@Test
	public void sortOrdersByDecodedNameDateAndSize() throws Exception {
		File b = file(HIPEncoder.encodeName("b.jpg"), 1, 3000);
		File a = file(HIPEncoder.encodeName("A.jpg"), 3, 1000);
		File c = file("c.bin", 2, 2000);
		File[] files = { b, a, c };
		// Name order uses decoded names: A.jpg, b.jpg, then c.bin. Date order follows the set
		// times, a 1000, c 2000, b 3000, and size order the lengths, b 1, c 2, a 3.
		assertArrayEquals(new File[] { a, b, c }, HIPEncoder.Sort.sort(files, HIPEncoder.Sort.SORT_NAME_ASC));
		assertArrayEquals(new File[] { c, b, a }, HIPEncoder.Sort.sort(files, HIPEncoder.Sort.SORT_NAME_DESC));
		assertArrayEquals(new File[] { a, c, b }, HIPEncoder.Sort.sort(files, HIPEncoder.Sort.SORT_DATE_ASC));
		assertArrayEquals(new File[] { b, c, a }, HIPEncoder.Sort.sort(files, HIPEncoder.Sort.SORT_DATE_DESC));
		assertArrayEquals(new File[] { b, c, a }, HIPEncoder.Sort.sort(files, HIPEncoder.Sort.SORT_SIZE_ASC));
		assertArrayEquals(new File[] { a, c, b }, HIPEncoder.Sort.sort(files, HIPEncoder.Sort.SORT_SIZE_DESC));
		// An unknown sort code such as 42 gives ascending name order.
		assertArrayEquals(new File[] { a, b, c }, HIPEncoder.Sort.sort(files, 42));
	}

	private File file(String name, int size, long modified) throws Exception {
		File f = tmp.newFile(name);
		// Zero bytes of the given count make the file's length exactly size.
		java.nio.file.Files.write(f.toPath(), new byte[size]);
		f.setLastModified(modified);
		return f;
	}
}
