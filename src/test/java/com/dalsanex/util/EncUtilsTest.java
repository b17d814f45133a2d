/*
 * Round-trips a file through EncUtils in a temporary folder with no Android runtime. The encrypted
 * copy must hide the plain text, and each step must remove its source file.
 */
package com.dalsanex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class EncUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptThenDecryptGivesTheSameBytes() throws Exception {
		byte[] data = "a secret letter, long enough to span more than one block".getBytes();
		File plain = tmp.newFile("letter.txt");
		Files.write(plain.toPath(), data);
		// The test does not create the Encrypted folder, so a true from encryptAndCopy also covers
		// making the parent directory.
		File enc = new File(tmp.getRoot(), "Encrypted/letter.txt");
		File back = new File(tmp.getRoot(), "back.txt");

		assertTrue(new EncUtils().encryptAndCopy(plain, enc));
		assertFalse(plain.exists());
		byte[] encrypted = Files.readAllBytes(enc.toPath());
		// ISO-8859-1 maps each byte to exactly one char, so a text search over the raw bytes is
		// valid.
		assertFalse(new String(encrypted, "ISO-8859-1").contains("secret"));
		assertFalse(Arrays.equals(data, encrypted));

		assertTrue(new EncUtils().decryptAndCopy(enc, back));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		assertFalse(enc.exists());
	}
}
