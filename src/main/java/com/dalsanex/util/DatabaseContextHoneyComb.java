/*
 * Adds the four-argument openOrCreateDatabase, so callers that pass an error handler also get
 * their databases in the given folder.
 */
package com.dalsanex.util;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * DatabaseContext with the error-handler form that API level 11 added.
 */
public class DatabaseContextHoneyComb extends DatabaseContext {

	public DatabaseContextHoneyComb(Context base, String dir) {
		super(base, dir);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		// getDatabasePath creates the folder before the file is opened.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
