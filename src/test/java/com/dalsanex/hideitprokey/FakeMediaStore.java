/*
 * Stands in for a content provider in tests, keeping rows in the static tables map keyed by the
 * URI's path, so every instance sees the same data. Query returns every row of a table in the
 * requested columns and ignores selection and order. Delete removes the rows whose _id equals the
 * digits of the selection. Insert and update change nothing.
 */
package com.dalsanex.hideitprokey;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for tests: rows per table (the URI's path), queried with any
 * projection and deleted by "_id=N".
 */
public class FakeMediaStore extends ContentProvider {

	public static final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();

	/** Adds a row to the table of uri: _id, _data, title, bucket/album and the other columns given. */
	public static void add(Uri uri, Object... columnsAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		// Arguments come in name, value pairs; an odd count throws on the last name.
		for (int i = 0; i < columnsAndValues.length; i += 2)
			row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		rows(uri).add(row);
	}

	public static List<Map<String, Object>> rows(Uri uri) {
		// An unseen path gets an empty table, so query and delete on it see no rows.
		if (!tables.containsKey(uri.getPath()))
			tables.put(uri.getPath(), new ArrayList<Map<String, Object>>());
		return tables.get(uri.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		for (Map<String, Object> row : rows(uri)) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			c.addRow(values);
		}
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int before = rows(uri).size();
		// Only the digits are kept, so "_id=7" gives "7", which matches an _id stored in any type
		// whose string form is "7".
		String id = selection.replaceAll("\\D", "");
		rows(uri).removeIf(row -> String.valueOf(row.get("_id")).equals(id));
		return before - rows(uri).size();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
