/*
 * Drives the notes screens end to end: writing from NotesList through NotesEdit, reading and
 * editing in NotesView, and deleting marked notes. The helpers start the list and wait for its
 * rows, render a row's two texts, and type and save in the editor that the last click opened.
 * Results travel back between screens by hand through receiveResult. A separate NotesDb opened on
 * the vault folder checks what the screens stored.
 */
package com.dalsanex.hideitprokey.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.hideitprokey.notes.utils.NotesDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/**
	 * Expects count + 1 rows. The extra row at position 0 is the one clicked to write a new note,
	 * so real notes begin at position 1.
	 */
	static NotesList notes(final int count) throws Exception {
		final NotesList list = Screens.start(NotesList.class, null);
		Screens.until(() -> ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount() == count + 1);
		return list;
	}

	static String row(NotesList list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		android.view.View v = lv.getAdapter().getView(position, null, lv);
		// Builds the row view fresh from the adapter, so it does not rely on what is laid out on
		// screen. It joins textView1 and textView2 with " | ".
		return ((TextView) v.findViewById(R.id.textView1)).getText() + " | " + ((TextView) v.findViewById(R.id.textView2)).getText();
	}

	/**
	 * Saves with button1 and returns the editor, so its result code can be read afterwards.
	 */
	static Activity write(Activity from, String text) throws Exception {
		NotesEdit edit = (NotesEdit) Screens.next(from);
		((EditText) edit.findViewById(R.id.editText1)).setText(text);
		edit.findViewById(R.id.button1).performClick();
		return edit;
	}

	@Test
	public void notesAreWrittenListedNewestFirstEditedAndDeletedWhenEmptied() throws Exception {
		Screens.setUp("1234");
		NotesList list = notes(0);
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(null, 0, 0);
		Activity edit = write(list, "Shopping\nmilk");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(new File(Screens.prefs().getVaultLoc(), "notes.db").exists());
		// The 5 ms pause gives the second note a later time, so the newest-first check cannot tie.
		Thread.sleep(5);
		lv.performItemClick(null, 0, 0);
		write(list, "Call mum");

		// The list is started again to see both notes, and the newer "Call mum" row sits above
		// "Shopping".
		list = notes(2);
		// Only the first line of a note forms its title, so "Shopping\nmilk" shows as "Shopping".
		assertTrue(row(list, 1).startsWith("Call mum | "));
		assertTrue(row(list, 2).startsWith("Shopping | "));
		lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(null, 2, 2);
		NotesView view = (NotesView) Screens.next(list);
		assertEquals("Shopping\nmilk", ((TextView) view.findViewById(R.id.textView1)).getText().toString());
		view.onOptionsItemSelected(new RoboMenuItem(R.id.item1));
		Intent editing = shadowOf(view).getNextStartedActivity();
		// Here the recorded Intent is started by hand and its result passed back to the view,
		// which then shows the saved text.
		NotesEdit editor = Screens.start(NotesEdit.class, editing);
		((EditText) editor.findViewById(R.id.editText1)).setText("Shopping\nmilk, eggs");
		editor.findViewById(R.id.button1).performClick();
		shadowOf(view).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("Shopping\nmilk, eggs", ((TextView) view.findViewById(R.id.textView1)).getText().toString());

		view.onOptionsItemSelected(new RoboMenuItem(R.id.item1));
		editor = (NotesEdit) Screens.next(view);
		((EditText) editor.findViewById(R.id.editText1)).setText("changed");
		// Back with changed text raises the save_changes_ prompt instead of leaving at once.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(editor.getString(R.string.save_changes_), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) editor.findViewById(R.id.editText1)).setText("  ");
		// The text was blanked just before OK. Saving an empty note gives RESULT_FIRST_USER and
		// removes it, so one of the two notes remains.
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(editor).getResultCode());
		assertEquals(1, new NotesDb(RuntimeEnvironment.getApplication(), Screens.prefs().getVaultLoc()).getNotes().size());
	}

	@Test
	public void markedNotesAreDeletedAfterConfirmAndNoneSelectedIsSaid() throws Exception {
		Screens.setUp("1234");
		NotesDb db = new NotesDb(RuntimeEnvironment.getApplication(), Screens.prefs().getVaultLoc());
		db.addNote("one");
		db.addNote("two");
		NotesList list = notes(2);
		// item1 turns on marking. Pressing button1 with nothing marked only shows
		// nothing_is_selected.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.item1));
		list.findViewById(R.id.button1).performClick();
		assertTrue(Screens.shows(list, list.getString(R.string.nothing_is_selected)));
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(null, 1, 1);
		lv.performItemClick(null, 2, 2);
		list.findViewById(R.id.button1).performClick();
		Screens.idle();
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// Once the last note is gone, getNotes gives null, not an empty list.
		assertTrue(Screens.until(() -> db.getNotes() == null));
		assertNull(db.getNotes());
	}
}
