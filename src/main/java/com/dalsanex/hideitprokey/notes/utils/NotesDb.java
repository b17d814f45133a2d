/*
 * Manages one SQLite table of notes, opened through a context wrapper built from dbPath. getNotes
 * loads every row into NoteObj instances, most recently updated first. addNote and updateNote
 * derive the title from the note text before writing, and the delete methods remove rows by id.
 */
package com.dalsanex.hideitprokey.notes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.dalsanex.util.DatabaseContext;
import com.dalsanex.util.DatabaseContextHoneyComb;

import java.util.ArrayList;

public class NotesDb extends SQLiteOpenHelper {

	private final static String _id = "id";
	private static final String _title = "title";
	private final static String _text= "text";
	private final static String _created= "created";
	private final static String _updated= "updated";
	private final static String notes = "notes";
	private static final String DB_NAME = "notes.db";
	private final static int VERSION = 1;
	private static final int CHAR_LIMIT = 100;

	public NotesDb(Context context,String dbPath) {
		super(getContext(context,dbPath), DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + notes + " (" + _id
				+ " INTEGER PRIMARY KEY ," + _title + " TEXT , "+_text+" TEXT , "+_created+" NUMERIC , "+_updated+" NUMERIC)";
			db.execSQL(sql);
		}

		@Override
			public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}
		
		  
		  /**
		   * API 11 and later get DatabaseContextHoneyComb and older releases get DatabaseContext;
		   * both are built from the caller's context and dbPath.
		   */
		  public static Context getContext(Context context,String dbPath){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					return new DatabaseContextHoneyComb(context, dbPath);
				else
					return new DatabaseContext(context, dbPath);
			}
		  
		  /**
		   * Returns null rather than an empty list when the table has no rows or the query throws,
		   * so callers must check for null.
		   */
		  public ArrayList<NoteObj> getNotes(){
			   ArrayList<NoteObj> objects = null;
			   SQLiteDatabase db = getReadableDatabase();
				String[] colList = { _id,_title,_text, _created,_updated};
				Cursor c = db.query(notes, colList, null,
						null, null, null, _updated+" DESC");
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							int len = c.getCount();
							objects = new ArrayList<NoteObj>(len);
							// Column indexes are looked up once, before the loop, and reused for
							// every row.
							int _ndx_title = c.getColumnIndex(_title);
							int _ndx_created = c.getColumnIndex(_created);
							int _ndx_updated = c.getColumnIndex(_updated);
							int _ndx_id = c.getColumnIndex(_id);
							int _ndx_text = c.getColumnIndex(_text);
							do {
								NoteObj obj = new NoteObj();
								obj.id = c.getLong(_ndx_id);
								obj.noteTitle = c.getString(_ndx_title);
								 obj.created = c.getLong(_ndx_created);
								 obj.lastUpdated = c.getLong(_ndx_updated);
								 obj.noteText= c.getString(_ndx_text);
								objects.add(obj);
							} while (c.moveToNext());
						}

					} catch (Exception e) {

					} finally {
						c.close();
					}
				}
			   return objects;
		  }
		  
		  public NoteObj addNote(String text){
			  ContentValues values = new ContentValues();
			  NoteObj obj = new NoteObj();
			  obj.noteText = text;
			  // A new note gets the same instant as both its created and last-updated time.
			  obj.created = obj.lastUpdated = System.currentTimeMillis();
			  String firstLine;
			  // Only the title uses the trimmed text; noteText keeps the text exactly as given.
			  text = text.trim();
			  int firstLineEnds = text.indexOf("\n");
			  // The title is the first line when its newline comes before CHAR_LIMIT, otherwise
			  // the first CHAR_LIMIT characters. For example, "  Milk\nEggs" trims to
			  // "Milk\nEggs", the newline is at index 4, so the title is "Milk". A single
			  // 150-character line gives its first 100 characters.
			  if(firstLineEnds > -1 && firstLineEnds < CHAR_LIMIT){
				  firstLine = text.substring(0, firstLineEnds);
			  } else {
				  firstLine = text.substring(0, text.length() <= CHAR_LIMIT ? text.length() : CHAR_LIMIT);
			  }
			  obj.noteTitle = firstLine;
			  values.put(_text, obj.noteText);
			  values.put(_created, obj.created);
			  values.put(_updated,obj.lastUpdated);
			  values.put(_title,obj.noteTitle);
			  try{
			  SQLiteDatabase db = getWritableDatabase();
			  // insert gives -1 when the row is not added; if opening the database throws, id
			  // stays 0.
			  obj.id = db.insert(notes, null, values);
			  }catch(Exception e){}
			  return obj;
		  }
		  
		  /**
		   * Returns the number of rows removed, which is 0 when no row matched or an exception was
		   * thrown.
		   */
		  public int deleteNote(NoteObj obj){
			  int i=0;
			  try{
			  SQLiteDatabase db = getWritableDatabase();
				  i = db.delete(notes, _id+" = "+obj.id,null);
			  }catch(Exception e){}
			  return i;
		  }
		  
		  /**
		   * Recomputes the title with the same first-line rule as addNote and stamps a new update
		   * time; created is neither changed nor written.
		   */
		  public NoteObj updateNote(NoteObj obj){
			  String firstLine;
			  String text = obj.noteText.trim();
			  int firstLineEnds = text.indexOf("\n");
			  if(firstLineEnds > -1 && firstLineEnds < CHAR_LIMIT){
				  firstLine = text.substring(0, firstLineEnds);
			  } else {
				  firstLine = text.substring(0, text.length() <= CHAR_LIMIT ?text.length() : CHAR_LIMIT);
			  }
			  obj.noteTitle = firstLine;
			  obj.lastUpdated = System.currentTimeMillis();
			  ContentValues c = new ContentValues();
			  c.put(_text, obj.noteText);
			  c.put(_title, obj.noteTitle);
			  c.put(_updated,obj.lastUpdated);
			  try{
			  SQLiteDatabase db = getWritableDatabase();
			  db.update(notes, c, _id+" = "+obj.id, null);
			  }catch(Exception e){}
			  return obj;
		  }
		  
		  /**
		   * Deletes all the given notes in one transaction. An exception before
		   * setTransactionSuccessful makes endTransaction roll back every delete.
		   */
		  public void deleteNotes(ArrayList<NoteObj> obj){
				SQLiteDatabase db = getWritableDatabase();
				db.beginTransaction();
				try {
					for (NoteObj ob : obj) {
						db.delete(notes, _id + " = " + ob.id,null);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
}
