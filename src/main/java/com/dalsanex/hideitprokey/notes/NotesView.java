/*
 * Shows one note read from the launching intent's extras, with its title as the screen title and
 * its text in the TextView. The menu opens NotesEdit for a result and passes the same note as
 * extras. A RESULT_OK reply reloads the note from the returned extras and redraws it, while
 * RESULT_FIRST_USER closes this screen as well.
 */
package com.dalsanex.hideitprokey.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.notes.utils.NoteObj;
import com.dalsanex.util.LogoutActivity;

public class NotesView extends LogoutActivity {
	
	/**
	 * Request code used for the edit launch and checked in onActivityResult, so only that reply
	 * refreshes the note.
	 */
	private final static int _edit_request_code = 11;
	
	TextView text;
	NoteObj obj;

@Override
public void onCreate(Bundle icicle) {
super.onCreate(icicle);
setContentView(R.layout.notes_activity_view);
obj = new NoteObj();
// With no extras bundle every field keeps its default, so the text and title stay null.
obj.fromBundle(getIntent().getExtras());
text = (TextView)findViewById(R.id.textView1);
fillData();
}

private void fillData(){
	text.setText(obj.noteText);
	setTitle(obj.noteTitle);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menu_notes_view, menu);
	return super.onCreateOptionsMenu(menu);
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.item1:
		Intent i = new Intent(NotesView.this,NotesEdit.class);
		i.putExtras(obj.toBundle());
		startActivityForResult(i,_edit_request_code);
		break;
	case android.R.id.home:
		finish();
		break;
	default:
		break;
	}
	return super.onOptionsItemSelected(item);
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (resultCode) {
	case Activity.RESULT_OK:
		if(requestCode == _edit_request_code){
			obj.fromBundle(data.getExtras());
			fillData();
		}
		break;
	case Activity.RESULT_FIRST_USER:
		finish();
	default:
		break;
	}
}

}
