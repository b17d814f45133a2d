/*
 * Holds one note's fields and copies them to and from a Bundle under fixed keys, so a note can
 * travel in intent extras.
 */
package com.dalsanex.hideitprokey.notes.utils;

import android.os.Bundle;

public class NoteObj {
	
	public String noteTitle;
	public String noteText;
	public long lastUpdated;
	public long created;
	public long id;
	
public Bundle toBundle(){
	Bundle b = new Bundle();
	b.putString("title", noteTitle);
	b.putString("text", noteText);
	b.putLong("lastUpdated", lastUpdated);
	b.putLong("created", created);
	b.putLong("id", id);
	return b;
}

public void fromBundle(Bundle b){
	// A null bundle leaves the current fields unchanged.
	if(b==null){
		return;
	}
	noteTitle = b.getString("title");
	noteText = b.getString("text");
	lastUpdated = b.getLong("lastUpdated");
	created = b.getLong("created");
	id = b.getLong("id");
}

}
