/*
 * Takes files shared to the app through single or multiple send intents, may require the lock or
 * disguise screen first, and then moves each file into an album under a media-type root folder
 * read from preferences. onCreate collects the stream URIs into filesToMove. Either the lock
 * screen result or the first popup then leads to the folder dialogs, which set albumName and start
 * HideTask. HideTask resolves each URI to a path on a background thread and calls MoveFile, which
 * renames the file into the album and queues thumbnail jobs on a three-thread pool. The pool is
 * shut down when the task finishes or is cancelled, and pausing the screen cancels the task.
 */
package com.dalsanex.hideitprokey.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.login.Disguise;
import com.dalsanex.hideitprokey.login.PasswordLogin;
import com.dalsanex.hideitprokey.login.PinLogin;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.imageutils.MyThumbUtil;
import com.dalsanex.imageutils.ThumbnailUtil;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.PrefManager;
import com.dalsanex.util.ThumbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteHide extends Activity {

	/**
	 * URI strings from the incoming intent, kept in order. HideTask walks this list, and the
	 * progress dialog uses its size as the maximum.
	 */
	private ArrayList<String> filesToMove = new ArrayList<>();
	/**
	 * setMode fills the root folders from preferences. FOLDER_MAIN is the root the folder dialogs
	 * list, and MoveFile reassigns it for each file.
	 */
	private String FOLDER_PICTURES, FOLDER_VIDEOS, FOLDER_AUDIO, FOLDER_MAIN,
			albumName, selectedFolder = "";
	private static final int LOCKSCREEN = 10;
	private Resources resources;
	private PrefManager prefs;
	public final static String FROM_INSIDE = "frominside";
	private ProgressDialog dialog;
	/**
	 * Sets how HideTask turns each URI string into a path. It defaults to a media store lookup,
	 * and onCreate may switch it to plain file paths.
	 */
	private int COPY_MODE = COPY_MODE_URI;
	static final int COPY_MODE_URI = 1, COPY_MODE_FILE = 2;
	private boolean fromInside;
	private Dialog popupOne;
	HideTask hide;
	int itemNo = 0;
	ExecutorService ex;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		resources = getResources();
		prefs = new PrefManager(this);
		// Until setup is complete, the user is sent to choose a password type and this screen
		// closes.
		if (!prefs.isSetupCompleted()) {
			startActivity(new Intent(getApplicationContext(),
					ChoosePasswordType.class));
			finish();
		} else {
			Intent i = getIntent();
			// setMode must run first, because the folder fields and fromInside are read from here
			// on.
			setMode(i);

			String intentAction = i.getAction();
			// A launch without an action carries no files, so the activity closes.
			if (intentAction == null) {
				finish();
				return;
			}
			if (intentAction.equals(Intent.ACTION_SEND) && i.hasExtra(Intent.EXTRA_STREAM)) {
				filesToMove.add(i.getParcelableExtra(Intent.EXTRA_STREAM)
						.toString());
			} else if (intentAction.equals(Intent.ACTION_SEND_MULTIPLE)
					&& i.hasExtra(Intent.EXTRA_STREAM)) {
				ArrayList<String> temp = new ArrayList<>();
				ArrayList<Parcelable> temp2 = i
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				// Each entry is converted on its own, so one bad entry is logged and skipped while
				// the rest are kept.
				for (int x = 0; x < temp2.size(); x++) {
					try {
						String uri = temp2.get(x).toString();
						filesToMove.add(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				finish();
				return;
			}

			if (filesToMove.get(0).startsWith("file")) {
				COPY_MODE = COPY_MODE_FILE;
			}
			ex = Executors.newFixedThreadPool(3);
			popupOne = popup_one();
			// When opened from inside the app, the lock is skipped. Otherwise, if preferences ask
			// for it, the disguise screen or the PIN or password screen is shown, and its result
			// comes back to onActivityResult under LOCKSCREEN.
			if (fromInside) {
				popupOne.show();
			} else if (prefs.showLockOnHiding()) {
				if (!prefs.showDisguise()) {
					if (prefs.getLockType().equals("pin")) {
						startLockscreen(PinLogin.class);
					} else {
						startLockscreen(PasswordLogin.class);
					}
				} else {
					Intent x = new Intent(this, Disguise.class);
					x.putExtra("fromRemoteHide", true);
					startActivityForResult(x, LOCKSCREEN);
				}
			} else {
				popupOne.show();
			}
		}
	}

	/**
	 * Finds a file system path by reading the media store DATA column of the first row. It returns
	 * null when there is no cursor or no row. If either projected column is missing,
	 * getColumnIndexOrThrow throws, and HideTask's per-file catch absorbs that.
	 */
	private String pathFromUri(Uri uri) {
		String s = null;
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.MIME_TYPE };
		Cursor c = managedQuery(uri, projection, null, null, null);
		if (c != null && c.getCount() > 0) {
			int dataColumn = c
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
			c.moveToFirst();
			s = c.getString(dataColumn);
		}
		return s;
	}

	/**
	 * Moves one file into albumName under the root for its media type, deletes any matching file
	 * in DCIM/.thumbnails, and schedules new thumbnails. A path that does not exist is skipped. A
	 * null path makes the File constructor throw, which HideTask catches.
	 */
	private void MoveFile(String filePath) {
		File toHide = new File(filePath);
		if (toHide != null && toHide.exists()) {
			MediaFile.MediaFileType fileType = MediaFile.getFileType(filePath);
			// 0 means no thumbnail job. Audio and unrecognised types keep 0, and unrecognised
			// types also keep whatever FOLDER_MAIN held before.
			int THUMB_TYPE = 0;
			if (MediaFile.isImageFileType(fileType.fileType)) {
				THUMB_TYPE = Thumbnails.THUMB_PIC;
				FOLDER_MAIN = FOLDER_PICTURES;
			} else if (MediaFile.isVideoFileType(fileType.fileType)) {
				THUMB_TYPE = Thumbnails.THUMB_VIDEO;
				FOLDER_MAIN = FOLDER_VIDEOS;
			} else if (MediaFile.isAudioFileType(fileType.fileType)) {
				FOLDER_MAIN = FOLDER_AUDIO;
			}
			String albumPath = FOLDER_MAIN + "/" + albumName;
			File newFile;
			// Only image names are passed through HIPEncoder.encodeName; other files keep their
			// names.
			if (MediaFile.isImageFileType(fileType.fileType)) {
				newFile = new File(albumPath,
						HIPEncoder.encodeName(toHide.getName()));
			} else {
				newFile = new File(albumPath, toHide.getName());
			}

			File destDir = new File(albumPath);
			if (destDir.isDirectory() || destDir.mkdirs()) {
				// FileUtils.IO.newFileName may replace the target name. If it returns null, or the
				// rename fails, nothing more is done for this file.
				newFile = FileUtils.IO.newFileName(newFile);
				if (newFile != null
						&& FileUtils.IO.renameFile(toHide, newFile, false)) {
					File thumbFile = new File(
							Environment.getExternalStorageDirectory(),
							"DCIM/.thumbnails/" + toHide.getName());
					thumbFile.delete();
					// When a picture moves into an album that has no ".thumbnail" file, that file
					// is created from the picture at size 101.
					if (THUMB_TYPE == Thumbnails.THUMB_PIC) {
						if (!(new File(albumPath, ".thumbnail")).exists()) {
							ThumbUtils.createAndSaveThumbnailFullPath(
									newFile.getAbsolutePath(),
									101,
									new File(albumPath, ".thumbnail")
											.getAbsolutePath());
						}
					}
					// Pictures and videos get a size-100 thumbnail in the album's .thumbs folder.
					// The job runs on the pool while the loop moves on to the next file.
					if (THUMB_TYPE > 0) {
						ex.submit(new Thumbnails(newFile.getAbsolutePath(),
								100, albumPath + "/.thumbs/",
								THUMB_TYPE));
					}
				}
			}
		}
	}

	/**
	 * Runs the moves off the UI thread. After each file, whether it moved or failed, it publishes
	 * a 1-based count, so the bar ends at filesToMove.size().
	 */
	private class HideTask extends AsyncTask<Void, Integer, Void> {
		boolean isRunning;

		@Override
		protected Void doInBackground(Void... arg0) {
			int counter = 0;
			isRunning = true;
			// Each file has its own try block, so one failure does not stop the batch.
			for (String uri : filesToMove) {
				try {
					Uri cUri = Uri.parse(uri);
					String filePath = null;
					switch (COPY_MODE) {
					case COPY_MODE_URI:
						filePath = pathFromUri(cUri);
						break;

					case COPY_MODE_FILE:
						filePath = cUri.getPath();
						break;
					}
					MoveFile(filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				publishProgress(++counter);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// isRunning turns false once the task is cancelled, which keeps these callbacks away
			// from the dialog dismissed in onPause.
			if (isRunning)
				dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPreExecute() {
			show_progress_dialog();
		}

		@Override
		protected void onPostExecute(Void feed) {
			if (isRunning) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					show_final_popup();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// shutdown accepts no new jobs but lets thumbnail jobs already queued run to
			// completion.
			prefs.scanMedia();
			ex.shutdown();
		}

		@Override
		protected void onCancelled() {
			isRunning = false;
			ex.shutdown();
		}
	}

	/**
	 * Asks for a name and creates that folder under FOLDER_MAIN. On success, the folder list opens
	 * with the new folder preselected. On failure, cancel or dismiss, the first popup comes back.
	 */
	private void create_folder_popup() {
		MyDialogs.createFolderDialog(this, new MyDialogs.OnSelectionListener() {
			public void onSelected(String itemName) {
				String path = itemName;
				if ((new File(FOLDER_MAIN, path)).mkdirs()) {
					selectedFolder = itemName;
					show_folders_popup();
				} else {
					showToast("Error Occured while creating the folder");
					popupOne.show();
				}
			}

			public void onCancelled() {
				popupOne.show();
			}

			@Override
			public void onDismissed() {
				popupOne.show();
			}
		});
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Positions 0, 1 and 2 map to create folder, select folder and cancel. Cancel, or backing out
	 * of the dialog, closes the activity.
	 */
	private AlertDialog popup_one() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		CharSequence[] items = { resources.getString(R.string.create_folder),
				resources.getString(R.string.select_folder),
				resources.getString(android.R.string.cancel) };
		String dialogTitle = resources.getString(R.string.managingData);
		dialog.setTitle(dialogTitle);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int position) {
				switch (position) {
				case 0:
					create_folder_popup();
					break;
				case 1:
					show_folders_popup();
					break;
				case 2:
					dialogInterface.cancel();
					finish();
					break;
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		return dialog.create();
	}

	/**
	 * Lists the folders under FOLDER_MAIN with selectedFolder preselected. Choosing one sets
	 * albumName before HideTask starts, so MoveFile always has an album.
	 */
	private void show_folders_popup() {
		MyDialogs.showFoldersDialog(this, FOLDER_MAIN, selectedFolder,
				new MyDialogs.OnSelectionListener() {
					public void onSelected(String itemName) {
						albumName = itemName;
						startThread();
					}

					public void onCancelled() {
						popupOne.show();
					}

					@Override
					public void onDismissed() {
						popupOne.show();
					}
				}, getString(android.R.string.ok),
				getString(android.R.string.cancel),
				getString(R.string.select_folder));
	}

	/**
	 * When opened from inside the app, this closes at once. Otherwise it offers to go back or to
	 * open the app's launch action in a cleared task.
	 */
	private void show_final_popup() {
		if (fromInside) {
			finish();
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Where to next ?");
		dialog.setMessage("File Management Complete, Where do you want to go next?");

		dialog.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int position) {
					finish();
			}
		});
	
		
		dialog.setNegativeButton("Audio Manager", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int position) {
					Intent i = new Intent("com.dalsanex.hideitprokey.launch");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		dialog.create().show();
	}

	/**
	 * The dialog cannot be cancelled, so it stays up during the moves. Its maximum equals the file
	 * count to match the published counter.
	 */
	private void show_progress_dialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMax(filesToMove.size());
		dialog.setMessage("Adjusting Audio");
		dialog.show();
	}

	public void startThread() {
		// A new task is created on every call, because an AsyncTask instance can execute only
		// once.
		hide = new HideTask();
		hide.execute();
	}

	/**
	 * The pictures root is the default, and the intent's MIME type prefix overrides it:
	 * "video/mp4" selects the videos root. String.valueOf turns a null type into "null", which
	 * matches no prefix.
	 */
	private void setMode(Intent in) {
		FOLDER_PICTURES = prefs.getMyPictures();
		FOLDER_VIDEOS = prefs.getMyVideos();
		FOLDER_AUDIO = prefs.getMyAudio();
		FOLDER_MAIN = FOLDER_PICTURES;
		String type = String.valueOf(in.getType());
		if (type.startsWith("image")) {
			FOLDER_MAIN = FOLDER_PICTURES;
		} else if (type.startsWith("video")) {
			FOLDER_MAIN = FOLDER_VIDEOS;
		} else if (type.startsWith("audio")) {
			FOLDER_MAIN = FOLDER_AUDIO;
		}
		fromInside = in.getBooleanExtra(FROM_INSIDE, false);
	}

	private void startLockscreen(Class cls) {
		Intent x = new Intent(this, cls);
		x.putExtra("shouldFinish", true);
		startActivityForResult(x, LOCKSCREEN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent in) {
		// Only the lock screen request is handled. RESULT_OK shows the first popup, and any other
		// result, back included, closes the activity.
		switch (requestCode) {
		case LOCKSCREEN:
			if (resultCode == Activity.RESULT_OK) {
				popupOne.show();
			} else {
				finish();
			}
			break;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the task leads to onCancelled, which shuts down the pool. dialog stays null
		// until a hide starts, and the empty catch absorbs the exception that follows.
		if (hide != null)
			hide.cancel(true);
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds one thumbnail. Pictures go through ThumbUtils at size kind into dest. Videos take a
	 * frame, scale it to 340 by 256, round its corners and save it as JPEG at quality 85.
	 * Exceptions and errors are caught, so a failed thumbnail does not propagate to the pool.
	 */
	private class Thumbnails implements Runnable {
		static final int THUMB_VIDEO = 1;
		static final int THUMB_PIC = 2;
		String src, dest;
		int kind, THUMB_TYPE;

		public Thumbnails(String src, int kind, String dest, int THUMB_TYPE) {
			this.src = src;
			this.dest = dest;
			this.kind = kind;
			this.THUMB_TYPE = THUMB_TYPE;

		}

		public void run() {
			try {
				Bitmap bm;
				switch (THUMB_TYPE) {
				case THUMB_PIC:
					ThumbUtils.createAndSaveThumbnail(src, kind, dest);
					break;
				case THUMB_VIDEO:
					File sourceFile = new File(src);
					bm = ThumbnailUtil.createVideoThumbnail(src, 101);
					bm = MyThumbUtil.getThumbnail(bm, 340, 256);
					bm = MyThumbUtil.getRoundedCornerBitmap(bm);
					// MoveFile passes dest with a trailing slash, so "album/.thumbs/" plus
					// "clip.mp4" gives "album/.thumbs/clip.mp4.thumb".
					FileOutputStream out = new FileOutputStream(
							dest + sourceFile.getName() + ".thumb");
					bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
					out.close();
					break;
				}
			} catch (Exception | Error e) {
			}

		}
	}
}
