package com.dalsanex.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A context whose databases live in the given folder (the vault) instead of the app's own.
 */
public class DatabaseContext extends ContextWrapper {

	private final String dir;

	public DatabaseContext(Context base, String dir) {
		super(base);
		this.dir = dir;
	}

	@Override
	public File getDatabasePath(String name) {
		File folder = new File(dir);
		folder.mkdirs();
		return new File(folder, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}
}
