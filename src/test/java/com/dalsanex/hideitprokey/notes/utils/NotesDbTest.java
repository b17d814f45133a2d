/*
 * Checks NotesDb directly on a temporary folder. The database lands as notes.db inside the given
 * vault path. A title is the first line with leading spaces dropped. Notes come back newest first,
 * an edited note moves to the top, and deleting every note leaves getNotes returning null.
 */
package com.dalsanex.hideitprokey.notes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotesDbTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void notesLiveInTheVaultFolderNewestFirst() throws Exception {
		File vault = tmp.newFolder("vault");
		NotesDb db = new NotesDb(RuntimeEnvironment.getApplication(), vault.getAbsolutePath());
		NoteObj first = db.addNote("  Milk\nEggs");
		Thread.sleep(5);
		NoteObj second = db.addNote("second");
		assertTrue(new File(vault, "notes.db").exists());
		// "  Milk\nEggs" gives the title "Milk": leading spaces go and the text is cut at the
		// first newline.
		assertEquals("Milk", first.noteTitle);

		ArrayList<NoteObj> notes = db.getNotes();
		assertEquals(Arrays.asList(second.id, first.id), Arrays.asList(notes.get(0).id, notes.get(1).id));

		Thread.sleep(5);
		first.noteText = "Bread\nand butter";
		db.updateNote(first);
		notes = db.getNotes();
		// After updateNote the older note is at index 0, so order follows the last change, not
		// creation.
		assertEquals("Bread", notes.get(0).noteTitle);
		assertEquals("Bread\nand butter", notes.get(0).noteText);

		// deleteNote reports the number of notes removed, here 1.
		assertEquals(1, db.deleteNote(second));
		db.deleteNotes(new ArrayList<NoteObj>(Arrays.asList(first)));
		assertNull(db.getNotes());
		db.close();
	}
}
