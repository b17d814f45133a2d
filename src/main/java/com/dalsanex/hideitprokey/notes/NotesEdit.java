/*
 * Lets the user write a new note or change an existing one, and reports the outcome to the caller
 * as an activity result. onCreate reads the note from the intent extras and fills the text box; an
 * id of 0 marks a new note. Save, cancel and the back key all lead to onSavePressed or
 * onCancelPressed. These write through NotesDb, then finish with OK and the saved note, with
 * CANCELED, or with result code 1 after deleting a note whose text was cleared.
 */
package com.dalsanex.hideitprokey.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.notes.utils.NoteObj;
import com.dalsanex.hideitprokey.notes.utils.NotesDb;
import com.dalsanex.util.LogoutActivity;

public class NotesEdit extends LogoutActivity implements View.OnClickListener {

	/**
	 * Filled from the intent extras in onCreate; after a save it is replaced by the object NotesDb
	 * returns, so the result carries the stored note.
	 */
	NoteObj obj = new NoteObj();
	NotesDb db;
	EditText edit;

	private static final int _confirmDialog = 1;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.notes_activity_edit);
		db = new NotesDb(this, prefs.getVaultLoc());
		Button saveBtn = (Button) findViewById(R.id.button1);
		Button cancel = (Button) findViewById(R.id.button2);
		edit = (EditText) findViewById(R.id.editText1);
		obj.fromBundle(getIntent().getExtras());
		// An id of 0 means there is no stored note yet; its text is reset to empty so the
		// unchanged-text check in onCancelPressed has a string to compare against.
		if (obj.id == 0) {
			obj.noteText = "";
			setTitle(R.string.create_new_note);
		} else {
			setTitle(R.string.editing_note);
		}
		edit.setText(obj.noteText);

		saveBtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			onSavePressed();
			break;
		case R.id.button2:
			onCancelPressed();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int dialog) {
		AlertDialog alert;
		switch (dialog) {
		case _confirmDialog:
			alert = confirmCancelDialog();
			break;
		default:
			alert = null;
		}
		return alert;
	}

	private AlertDialog confirmCancelDialog() {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(R.string.save_changes_)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onSavePressed();
								dialog.dismiss();
							}
						})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setCancelled();
					}
				}).create();
		return alert;
	}

	private void setSuccess() {
		Intent intent = new Intent();
		intent.putExtras(obj.toBundle());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setCancelled() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private boolean isNew() {
		return obj.id == 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onCancelPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void onCancelPressed() {
		String text = edit.getText().toString();
		// If the trimmed text equals the loaded note, the activity closes with no prompt;
		// otherwise the user is asked whether to save first.
		if (obj.noteText.trim().equals(text.trim())) {
			setCancelled();
		} else {
			showDialog(_confirmDialog);
		}
	}

	/**
	 * RESULT_FIRST_USER lets the caller tell a deletion apart from RESULT_OK or RESULT_CANCELED.
	 */
	private void setFinish() {
		setResult(RESULT_FIRST_USER);
		finish();
	}

	private void onSavePressed() {
		String text = edit.getText().toString();
		if (isNew()) {
			// A blank new note is not stored, and the activity stays open.
			if (text != null && text.trim().length() > 0) {
				obj = db.addNote(text);
				setSuccess();
			}
		} else {
			if (text != null && text.trim().length() > 0) {
				obj.noteText = text;
				obj = db.updateNote(obj);
				setSuccess();
			} else {
				// Clearing an existing note's text deletes the note instead of saving it empty.
				db.deleteNote(obj);
				setFinish();
			}
		}
	}

}
