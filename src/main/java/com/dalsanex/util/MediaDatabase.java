/*
 * SQLite index of hidden media, with one row per encoded file on disk, matched by album name,
 * encoded filename and media type. getDatabase hands out one shared instance and refreshes the
 * static prefs that onCreate reads. The helper's context comes from getContext with the vault
 * location. When the database is first created, onCreate scans the existing picture, audio and
 * video folders and inserts a row for each file. Most methods lock syncObject, and batch changes
 * run in a single transaction.
 */
package com.dalsanex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.internalhide.MediaItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaDatabase extends SQLiteOpenHelper {

	/* Media Columns */
	private static final String	_table_media	= "media";
	private static final String	_album			= "album";
	private static final String	_title			= "title";
	private static final String	_filename		= "filename";
	/**
	 * Holds the folder the file was hidden from; addItems stores it relative to external storage,
	 * and the first-run scan leaves it null.
	 */
	private static final String	_from			= "originalPath";
	private static final String	_added			= "added";							// Date added to hidden vault
	private static final String	_dateTaken		= "dateTaken";						// Date taken
	private static final String	_size			= "size";
	private static final String	_type			= "type";
	private static final String	_duration		= "duration";
	private static final String	_rotation		= "rot";
	private static final String	_order			= "ord";
	private static final String	_latitude		= "latitude";
	private static final String	_longitude		= "longitude";

	/**
	 * Shared instance, created by getDatabase and cleared by closeDatabase.
	 */
	private static MediaDatabase	database;
	/**
	 * Static so that doCreate, which runs inside the helper's onCreate, can read the media folder
	 * paths; getDatabase sets it before any database is opened.
	 */
	private static PrefManager		prefs;
	private static final Object		syncObject	= new Object();

	/**
	 * These values fill the type column and are bound as text in every where clause. Because the
	 * column has NUMERIC affinity, SQLite turns the text "2" into 2 before it compares.
	 */
	public static class MediaTypes {
		public static final int	_pictures	= 1;
		public static final int	_videos		= 2;
		public static final int	_audio		= 3;
	}

	private MediaDatabase(Context context, String pathToDatabase) {
		// The database is named "sys" and uses schema version 1.
		super(getContext(context, pathToDatabase), "sys", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file has no version yet, so the
		// indexing below runs once per new database. The id column gets a value assigned by SQLite
		// on each insert.
		String createMedia = "CREATE TABLE IF NOT EXISTS " + _table_media + " (id INTEGER PRIMARY KEY, "
				+ _album + " TEXT, " + _title + " TEXT , " + _filename + " TEXT, " + _from
				+ " TEXT , " + _added + " NUMERIC," + _dateTaken + " NUMERIC , " + _size
				+ " NUMERIC, " + _type + " NUMERIC, " + _duration + " NUMERIC, "
				+ _rotation + " NUMERIC, " + _order + " NUMERIC, " + _latitude + " NUMERIC, " + _longitude + " NUMERIC)";

		String createPasskey = "CREATE TABLE IF NOT EXISTS passkey(id INTEGER PRIMARY KEY, pass TEXT, type NUMERIC)";
		db.execSQL(createMedia);
		db.execSQL(createPasskey);

		doCreate(db);

	}

	/**
	 * The helper calls this only when the stored version is lower than the requested one. Only
	 * version 1 is ever requested, so it is never called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Indexes the already hidden pictures, audio and videos into the new database
	private void doCreate(SQLiteDatabase db) {

		// All three scans commit together. If any exception is thrown, the catch swallows it and
		// endTransaction without setTransactionSuccessful rolls back every row inserted so far.
		db.beginTransaction();
		try {
			indexMediaDirectory(db, prefs.getMyPictures(), MediaTypes._pictures);
			indexMediaDirectory(db, prefs.getMyAudio(), MediaTypes._audio);
			indexMediaDirectory(db, prefs.getMyVideos(), MediaTypes._videos);

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Expects the layout mediaPath/album/encodedFile. For example, a picture file X inside folder
	 * "Trip" becomes a row with album "Trip", filename X, title decodeName(X) and type 1.
	 */
	private void indexMediaDirectory(SQLiteDatabase db, String mediaPath, int type) {

		File mediaDir = new File(mediaPath);
		FileFilter myFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Names that start with a dot are skipped inside each album folder.
				return !(pathname.getName().startsWith("."));
			}
		};
		// If the media directory does not exist, nothing is indexed for that type.
		if (mediaDir != null && mediaDir.exists()) {
			// Only folders are albums; a plain file beside them is not listed as one.
			File files[] = mediaDir.listFiles(FileUtils.Filters.nonHiddenFoldersFilter());
			for (File currentAlbumFolder : files) {

				String currentAlbumName = currentAlbumFolder.getName();
				File currentEncodedFiles[] = currentAlbumFolder.listFiles(myFilter);
				// The filename column holds the encoded name on disk, as every later lookup does;
				// the title holds the decoded name.
				HashMap<String, Integer> rotations = RotationUtils.readRotationFile(currentAlbumFolder.getAbsolutePath());

				for (File currentEncodedFile : currentEncodedFiles) {
					String currentfilename = HIPEncoder.decodeName(currentEncodedFile.getName());
					ContentValues vals = new ContentValues();
					vals.put(_album, currentAlbumName);
					// The added time is the file's lastModified in milliseconds, the same unit as
					// the System.currentTimeMillis value that addItems stores.
					vals.put(_added, currentEncodedFile.lastModified());
					vals.put(_filename, currentEncodedFile.getName());
					vals.put(_size, currentEncodedFile.length());
					vals.put(_title, currentfilename);
					vals.put(_type, type);
					// The rotations map is keyed by encoded name. A file with no entry gives null,
					// which is stored as SQL NULL.
					vals.put(_rotation, rotations.get(currentEncodedFile.getName()));

					db.insert(_table_media, null, vals);
				}
			}
		}
	}

	private static Context getContext(Context context, String pathToDatabase) {
		// DatabaseContextHoneyComb is used from API 11 upward, and DatabaseContext on older
		// versions.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new DatabaseContextHoneyComb(context, pathToDatabase) : new DatabaseContext(context, pathToDatabase);
	}

	/**
	 * The first call creates the instance at the current vault location. Later calls return that
	 * same instance even if the location has changed, until closeDatabase clears it.
	 */
	public static MediaDatabase getDatabase(Context context) {

		synchronized (syncObject) {
			prefs = new PrefManager(context);
			if (database == null) {
				database = new MediaDatabase(context, prefs.getVaultLoc());
			}
			return database;
		}
	}

	/**
	 * Nulling the field lets the next getDatabase call open a fresh instance at the vault location
	 * then in effect.
	 */
	public static void closeDatabase() {
		synchronized (syncObject) {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}

	public void addItems(String currentAlbumName, ArrayList<MediaItem> items, int passedMediaType) {

		synchronized (syncObject) {
			String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator);
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try {

				for (MediaItem item : items) {

					if (item.origPath != null) {
						File pending = new File(item.origPath);
						// The stored path is reduced to the parent folder relative to external
						// storage, and the caller's item is changed as well. For example,
						// "/storage/emulated/0/DCIM/Camera/a.jpg" with root "/storage/emulated/0/"
						// becomes "DCIM/Camera". A path outside that root stays absolute.
						item.origPath = pending.getParent().replace(sdcardPath, "");
					}
					ContentValues vals = new ContentValues();
					vals.put(_album, currentAlbumName);
					vals.put(_added, System.currentTimeMillis());
					vals.put(_filename, item.filename);
					vals.put(_from, item.origPath);
					vals.put(_size, item.size);
					vals.put(_title, item.title);
					vals.put(_dateTaken, item.dateTaken);
					vals.put(_type, passedMediaType);
					vals.put(_duration, item.duration);
					vals.put(_rotation, item.orientation);
					vals.put(_latitude, item.latitude);
					vals.put(_longitude, item.longitude);

					db.insert(_table_media, null, vals);
				}

				// Reached only if every insert succeeded. Any exception is printed and the whole
				// batch rolls back.
				db.setTransactionSuccessful();
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}

	}

	/**
	 * filesFrom and filesTo are parallel lists: entry i is renamed from filesFrom[i] to filesTo[i]
	 * and moved into toAlbum. If filesTo is shorter, the index error is caught and every update in
	 * the batch is rolled back.
	 */
	public void moveItems(String fromAlbum, String toAlbum, ArrayList<String> filesFrom, ArrayList<String> filesTo, int mediaType) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			int size = filesFrom.size();

			for (int i = 0; i < size; i++) {

				String currentFile = filesFrom.get(i);
				String currentToFile = filesTo.get(i);

				ContentValues vals = new ContentValues();
				vals.put(_filename, currentToFile);
				vals.put(_album, toAlbum);
				db.update(_table_media, vals, _album + "= ? AND " + _filename + " = ? AND " + _type + " = ?",
						new String[] { fromAlbum, currentFile, String.valueOf(mediaType) });
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes each named file of the given type from one album, all in one transaction.
	 */
	public void deleteItems(String fromAlbum, ArrayList<String> filenames, int mediaType) {
		synchronized (syncObject) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try {

				for (String currentFilename : filenames) {
					db.delete(_table_media, _album + " = ? AND " + _filename + " = ? AND " + _type + " = ?", new String[] { fromAlbum,
							currentFilename, String.valueOf(mediaType) });
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * The album is the parent folder's name and the filename is the file's own name. For example,
	 * ".../Pictures/Trip/abc" deletes album "Trip", filename "abc".
	 */
	public void deleteItems(File file, int mediaType) {
		synchronized (syncObject) {
			this.getWritableDatabase().delete(_table_media, _album + " = ? AND " + _filename + " = ? AND " + _type + " = ?",
					new String[] { file.getParentFile().getName(), file.getName(), String.valueOf(mediaType) });
		}
	}

	public void deleteItems(String fromAlbum, String filename, int mediaType) {
		synchronized (syncObject) {
			this.getWritableDatabase().delete(_table_media, _album + " = ? AND " + _filename + " = ? AND " + _type + " = ?",
					new String[] { fromAlbum, filename, String.valueOf(mediaType) });
		}
	}

	public void rotateItem(String fromAlbum, String filename, int rotation, int mediaType) {

		synchronized (syncObject) {

			ContentValues vals = new ContentValues();
			vals.put(_rotation, rotation);
			this.getWritableDatabase().update(_table_media, vals, _album + " = ? AND " + _filename + " = ? AND " + _type + " = ?",
					new String[] { fromAlbum, filename, String.valueOf(mediaType) });

		}
	}

	/**
	 * Both the encoded filename and the decoded title change. The row is found by its old
	 * filename.
	 */
	public void renameItem(String fromAlbum, String fromFilename, String toTitle, String toFilename, int type) {

		synchronized (syncObject) {

			ContentValues vals = new ContentValues();
			vals.put(_filename, toFilename);
			vals.put(_title, toTitle);
			this.getWritableDatabase().update(_table_media, vals, _album + " = ? AND " + _filename + " = ? AND " + _type + " = ?",
					new String[] { fromAlbum, fromFilename, String.valueOf(type) });
		}
	}

	/**
	 * Only rows of the given type are renamed, so an album with the same name under another media
	 * type keeps its name.
	 */
	public void renameAlbum(String fromAlbum, String toAlbum, int mediaType) {
		synchronized (syncObject) {
			ContentValues vals = new ContentValues();
			vals.put(_album, toAlbum);
			this.getWritableDatabase()
					.update(_table_media, vals, _album + " = ? AND " + _type + " = ?", new String[] { fromAlbum, String.valueOf(mediaType) });

		}
	}

	public void deleteAlbum(String fromAlbum, int mediaType) {
		synchronized (syncObject) {
			this.getWritableDatabase().delete(_table_media, _album + " = ? AND " + _type + " = ?", new String[] { fromAlbum, String.valueOf(mediaType) });
		}
	}

	// Same as deleteItems
	public void removeItems(int mediaType, String folderName, ArrayList<String> filenames) {

		// Takes the type first, then the album name, the reverse of deleteItems.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {

			for (String currentFilename : filenames) {
				db.delete(_table_media, _album + " = ? AND " + _filename + " = ? AND " + _type + " = ?",
						new String[] { folderName, currentFilename, String.valueOf(mediaType) });
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Same delete as deleteAlbum, with the parameters in the opposite order.
	 */
	public void removeAlbum(int mediaType, String folderName) {
		this.getWritableDatabase().delete(_table_media, _album + " = ? AND " + _type + " = ?", new String[] { folderName, String.valueOf(mediaType) });

	}

	/**
	 * The limit "0,1" means offset 0 and count 1, so only the first match is read. The result is
	 * null when no row matches or the stored path is null.
	 */
	public String getUnhidePath(String albumName, String fileName, int mediaType) {
		synchronized (syncObject) {
			Cursor c = this.getReadableDatabase().query(_table_media, new String[] { _from }, _album + " = ? AND " + _filename + " = ? AND " + _type + " = ?",
					new String[] { albumName, fileName, String.valueOf(mediaType) }, null, null, null, "0,1");

			String result = null;
			if (c != null) {
				if (c.moveToFirst()) {
					result = c.getString(c.getColumnIndex(_from));
				}
				c.close();
			}

			return result;
		}

	}

	/**
	 * Each returned item carries only filename, albumName and origPath; other fields keep their
	 * MediaItem defaults.
	 */
	public ArrayList<MediaItem> getMediaItems(String albumName, int mediaType) {
		synchronized (syncObject) {
			Cursor c = this.getReadableDatabase().query(_table_media, new String[] { _filename, _from }, _album + " = ? AND " + _type + " = ?",
					new String[] { albumName, String.valueOf(mediaType) }, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					// The capacity is set from the cursor's row count, so the list needs no
					// growing.
					ArrayList<MediaItem> pendingDelete = new ArrayList<MediaItem>(c.getCount());
					int indexFilename = c.getColumnIndex(_filename);
					int indexOriginal = c.getColumnIndex(_from);
					do {
						MediaItem item = new MediaItem();
						item.filename = c.getString(indexFilename);
						item.albumName = albumName;
						item.origPath = c.getString(indexOriginal);
						pendingDelete.add(item);
					} while (c.moveToNext());
					c.close();
					return pendingDelete;
				}
				c.close();
			}
		}
		// Null rather than an empty list when the cursor is null or no row matches, so callers
		// must check for null.
		return null;
	}

}
