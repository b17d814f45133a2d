/*
 * Lists the videos of one subfolder, and lets the user play, share, rename, delete, move or unhide
 * them. Single files are picked by long-press, bulk sets in a mark-multiple mode. Each change runs
 * in an AsyncTask that edits files on disk and then MediaDatabase, after which setupDirStr reloads
 * the list through LoadData. videoFiles and selectedFiles are shared state: selectedFiles holds
 * positions into videoFiles, so bulk tasks must resolve them before the list is replaced. After
 * each load, a low-priority thread finds videos with no thumbnail file and starts CreateThumbs on
 * the UI thread, which reports progress in the one shared pDialog.
 */
package com.dalsanex.hideitprokey.audio;

import android.media.MediaScannerConnection;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallevik.ActionBarHelper;
import com.dalsanex.arrowview.ArrowViewNew;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.misc.Settings;
import com.dalsanex.hideitprokey.misc.UserManual;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.hideitprokey.objects.VideoFile;
import com.dalsanex.imageutils.MyThumbUtil;
import com.dalsanex.imageutils.ThumbnailUtil;
import com.dalsanex.internalhide.InternalHiderAudio;
import com.dalsanex.util.AnimUtils;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.CustomIntentChooser;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MyDialogs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * prefs, r, showToast and showError are not declared in this class and come from the superclass
 * chain.
 */
public class VideoBrowserChild extends LogoutActivity {
	/**
	 * Bottom bar of bulk-action buttons, inflated lazily in setupBottomButtons; it stays null
	 * until mark-multiple mode is first opened from the menu.
	 */
	private LinearLayout ll;
	/**
	 * Both animations are created on first use, each with a listener that finishes the visibility
	 * change only when the animation ends.
	 */
	private Animation slideUp;
	private Animation slideDown;
	/**
	 * Destination folder for unhiding. unhideMenu fills it once with external storage plus the
	 * current folder name, and it then keeps the last chosen path for the life of the activity.
	 */
	private String unhidePath;

	/**
	 * Reads the current folder off the UI thread, wraps each non-hidden entry in a VideoFile and
	 * sorts the result by the saved sort order.
	 */
	private class LoadData extends AsyncTask<Void, Void, ArrayList<VideoFile>> {


		@Override
		protected ArrayList<VideoFile> doInBackground(Void... arg0) {
			ArrayList<VideoFile> vFiles = new ArrayList<VideoFile>();
			try {
				File f = new File(videoFolder, currentFolder);

				if (f != null) {
					// list returns null when the folder is missing or unreadable. That case, like
					// any exception here, yields an empty list, which leads to the no-files view.
					String[] files = f.list(FileUtils.Filters.nonHiddenFileNameFilter());

					if (files != null) {
						int totalFiles = files.length;
						if (totalFiles > 0) {

							for (int i = 0; i < totalFiles; i++) {
								vFiles.add(new VideoFile(new File(f, files[i])));
							}
							// Sorting with the order stored in prefs keeps each reload consistent
							// with the last choice made in the sortBy menu.
							vFiles = VideoFileSort.sort(vFiles,
								sortOrder());
							return vFiles;
						}
					}
				}
			} catch (Exception e) {
			}
			return vFiles;
		}

		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<VideoFile> vFile) {
			// The adapter reads videoFiles directly, so swapping the reference needs the notify
			// below, and any positions in selectedFiles now index the new list.
			videoFiles = vFile;
			// The list is hidden while the adapter refreshes and then shown again.
			lv.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
			lv.setVisibility(View.VISIBLE);
			if (vFile.size() > 0) {
				hideNoFilesView();
				// Thumbnail generation is only attempted when the folder has at least one file.
				createThumbs();
			} else {
				showNoFilesView();
			}
			pBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes every selected video and its thumbnail, then removes the deleted names from
	 * MediaDatabase in one call.
	 */
	private class DeleteFiles extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// selectedFiles holds positions, each resolved through videoFiles on every iteration,
			// so the list must not be reloaded while this runs.
			int totalFiles = selectedFiles.size();
			// The returned flag is set by any file that fails to delete, so one failure among three
			// is still reported.
			boolean error = false;

			pDialog.setMax(totalFiles);
			// Only names of files actually deleted are collected, so the database drops entries
			// just for those.
			ArrayList<String> filenames = new ArrayList<String>(totalFiles);
			
			for (int i = 0; i < totalFiles; i++) {
				VideoFile vFile = videoFiles.get(selectedFiles.get(i));
				File toDelete = new File(vFile.filePath);
				if (toDelete.delete()) {
					filenames.add(toDelete.getName());
					// The thumbnail is removed only after its video was deleted; the result of
					// this delete is not checked.
					new File(vFile.thumbnailPath).delete();
					// The index i is published, so after the first of three deletes the bar shows
					// 0 of 3.
					publishProgress(i);
				} else {
					error = true; /** Error Occured **/
				}
			}
			
			try {
				// One batch update after the loop; if it throws, the exception is printed and the
				// files stay deleted.
				MediaDatabase.getDatabase(VideoBrowserChild.this).deleteItems(currentFolder, filenames, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return error;
		}

		@Override
		protected void onProgressUpdate(Integer... i) {
			pDialog.setProgress(i[0]);
		}

		@Override
		protected void onPreExecute() {
			// showProgressDialog resets max to 0; doInBackground then sets max to the selection
			// count.
			showProgressDialog(getString(R.string.deleting));
			pDialog.setProgress(0);
		}

		@Override
		protected void onPostExecute(Boolean error) {
			if (error) {
				showToast(r.getString(R.string.error_delete_files));
			}

			hideProgressDialog();
			// exitMarkMultiple clears the selection when its animation ends, and the reload below
			// refreshes the rows.
			if (markMultiple) {
				exitMarkMultiple();
			}
			setupDirStr();
		}
	}

	/**
	 * Binds each row to videoFiles by position. Because it reads the outer fields on every call,
	 * changes only appear after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater mInflater;
		/**
		 * Loads the image at each VideoFile's thumbnailPath into the row's ImageView; it is built
		 * with the application context.
		 */
		public com.dalsanex.hideitprokey.picture.ImageLoader imageLoader;

		public MyAdapter(Activity a) {
			activity = a;
			imageLoader = new com.dalsanex.hideitprokey.picture.ImageLoader(
				activity.getApplicationContext());
			mInflater = (LayoutInflater) a
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return videoFiles.size();


		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as the item; click handlers use it to index videoFiles.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Standard holder pattern: inflate once, cache the child views in the tag, and reuse
			// them when a row is recycled.
			if (convertView == null) {
				convertView = mInflater.inflate(
					R.layout.video_browser_child_listview, parent, false);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
				.findViewById(R.id.ImageView01);
				holder.title = (TextView) convertView
				.findViewById(R.id.fileName);
				holder.fileSize = (TextView) convertView
				.findViewById(R.id.fileSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VideoFile file = videoFiles.get(position);

			imageLoader
			.DisplayImage(file.thumbnailPath, activity, holder.iv);

			holder.title.setText(file.title);
			holder.fileSize.setText(file.sizeStr);
			// A row is highlighted only in mark-multiple mode; contains compares the boxed
			// position.
			if (markMultiple && selectedFiles.contains(position)) {
				convertView
				.setBackgroundResource(R.drawable.list_activated_holo);
			} else {
				// The background is cleared explicitly because a recycled row may still carry the
				// highlight of another position.
				convertView.setBackgroundDrawable(null);
			}
			return convertView;
		}
	}

	/**
	 * Renames selectedFile inside the current folder to the name passed as params[0], then renames
	 * its MediaDatabase entry and its thumbnail.
	 */
	private class RenameFile extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			File toRename = new File(selectedFile.filePath);
			// The name keeps its extension: "clip" for "a.mp4" gives
			// videoFolder/currentFolder/clip.mp4.
			String dest = params[0] + FileUtils.IO.splitName(toRename.getName())[1];
			File RenameTo = new File(videoFolder + "/" + currentFolder + "/"
								 + dest);

			// An existing target is never overwritten; false leads to the rename error message.
			if (RenameTo.exists()) {
				return false;
			}

			if (toRename.renameTo(RenameTo)) {
				try {
					// A database failure is ignored; the renamed file on disk stays.
					MediaDatabase.getDatabase(VideoBrowserChild.this).renameItem(
						currentFolder, toRename.getName(), RenameTo.getName(),
						RenameTo.getName(), type);
				} catch (Exception e) {
				}
				File toRenameThumb = new File(selectedFile.thumbnailPath);
				if (toRenameThumb.exists()) {
					// The new thumbnail is dest plus ".thumb" in the folder's .thumbs directory.
					File RenameToThumb = new File(videoFolder + "/"
											+ currentFolder + "/"
											+ ".thumbs/" + dest
											+ ".thumb");
					toRenameThumb.renameTo(RenameToThumb);
					// The row is refreshed only through this progress call, which runs only when a
					// thumbnail existed.
					publishProgress(RenameTo.getAbsolutePath());
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... s) {
			// reloadFile runs on the UI thread so the adapter sees the updated VideoFile before
			// notifying.
			selectedFile.reloadFile(new File(s[0]));
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				showError(R.string.error_rename_file);
			}
		}

		@Override
		protected void onPreExecute() {
		}

	};

	/**
	 * Moves the selected videos and their thumbnails into another folder under videoFolder, then
	 * records all the moves in MediaDatabase in one call.
	 */
	private class MoveFiles extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// moveToDir is a folder name relative to videoFolder, as chosen in show_folders_popup.
			String moveToDir = params[0];

			int size = selectedFiles.size();
			
			pDialog.setMax(size);

			// Creating the target's .thumbs directory also creates the target folder, so both
			// renames below have a directory.
			new File(videoFolder, moveToDir + "/.thumbs").mkdirs();
			ArrayList<String> fromFileNames = new ArrayList<String>(size);
			ArrayList<String> toFileNames = new ArrayList<String>(size);

			for (int i = 0; i < size; i++) {
				try {
					// Progress is set directly from this loop; this task never calls
					// publishProgress.
					pDialog.setProgress(i);
					VideoFile vFile = videoFiles.get(selectedFiles.get(i));
					String filename = vFile.fileName;
					File from = new File(vFile.filePath);
					File to = new File(videoFolder, moveToDir + "/" + filename);
					// The destination is replaced by whatever newFileName returns. That name is
					// the one recorded for the database and used for the thumbnail path.
					to = FileUtils.IO.newFileName(to);

					// Only a video that moved is recorded for the database.
					if (!FileUtils.IO.renameFile(from, to, false))
						continue;
					fromFileNames.add(from.getName());
					toFileNames.add(to.getName());
					// Thumbnail paths are derived from the old and new video files, so the
					// thumbnail follows the video's new name.
					FileUtils.IO.renameFile(
						new File(VideoFile.getThumbnailPath(from)),
						new File(VideoFile.getThumbnailPath(to)));
				} catch (Exception e) {
				}
			}

			try {
				// fromFileNames and toFileNames are filled side by side, so index i in both lists
				// describes the same move.
				MediaDatabase.getDatabase(VideoBrowserChild.this).moveItems(
					currentFolder, moveToDir, fromFileNames, toFileNames,
					type);
			} catch (Exception e) {
			}

			// onPostExecute ignores this value.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... i) {
			pDialog.setProgress(i[0]);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Moving");
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			hideProgressDialog();
			if (markMultiple) {
				exitMarkMultiple();
			}
			setupDirStr();
		}

	}

	/**
	 * Moves the selected videos to unhidePath, adds each to MediaStore, and removes their names
	 * from MediaDatabase.
	 */
	private class UnHideFiles extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			int totalFiles = selectedFiles.size();
			boolean error = false;
			ArrayList<String> filenames = new ArrayList<String>(totalFiles);
			
			for (int i = 0; i < totalFiles; i++) {
				VideoFile vFile = videoFiles.get(selectedFiles.get(i));

				String fileName = vFile.fileName;

				File oldFile = new File(vFile.filePath);
				new File(unhidePath).mkdirs();
				// The original file name is kept in the destination folder.
				File newFile = new File(unhidePath, fileName);

				if (FileUtils.IO.renameFile(oldFile, newFile, false)) {
					filenames.add(oldFile.getName());
					// The MediaStore insert runs on the executor, so it may finish after this task
					// has ended.
					insertInMediaDatabase(newFile);
					// The thumbnail goes too; a video without one still counts as unhidden.
					new File(vFile.thumbnailPath).delete();
					publishProgress(i);
				} else {
					error = true;
				}
			}
			
			try {
				// The moved-out names are removed from the hidden-file database, as in
				// DeleteFiles.
				MediaDatabase.getDatabase(VideoBrowserChild.this).deleteItems(currentFolder, filenames, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return error;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.unhiding));
			pDialog.setProgress(0);
			// Max is set here, after showProgressDialog has reset it to 0.
			pDialog.setMax(selectedFiles.size());
		}

		@Override
		protected void onProgressUpdate(Integer... i) {
			pDialog.setProgress(i[0]);
		}

		@Override
		protected void onPostExecute(Boolean error) {
			hideProgressDialog();

			if (error) {
				showToast(r.getString(R.string.error_unhide_files));
			} else {
				showToast(r.getString(R.string.success_unhide_files));
			}
			prefs.scanMedia();
			if (markMultiple) {
				exitMarkMultiple();
			}
			setupDirStr();
		}

	}

	/**
	 * Request code for the player chooser; onActivityResult acts only on request code 0, so this
	 * result is not handled.
	 */
	private static final int DO_NOT_LOCK = 100;

	/**
	 * Posted through runOnUiThread because AsyncTask.execute is meant to be called on the main
	 * thread.
	 */
	private Runnable startThumbCreator = new Runnable() {

		@Override
		public void run() {
			new CreateThumbs().execute();
		}

	};
	private AlertDialog intentDialog;
	private ProgressBar pBar;
	CustomIntentChooser customChooser;
	ProgressDialog pDialog;
	int progress;
	/**
	 * Pool of three threads, created on first use, for the media scanner calls.
	 */
	ExecutorService exec;
	/**
	 * Rebuilt by each ThumbnailThread scan with the videos that lack a thumbnail file;
	 * CreateThumbs iterates it.
	 */
	ArrayList<VideoFile> toProcess;
	private AdapterView lv;
	private MyAdapter adapter;
	/**
	 * Folder name relative to videoFolder, taken from the "directory" intent extra.
	 */
	private String currentFolder;

	private String videoFolder;
	private ArrayList<VideoFile> videoFiles = new ArrayList<VideoFile>();

	private View noFolders;

	/**
	 * Set true while CreateThumbs.doInBackground runs; ThumbnailThread starts no new scan while it
	 * is true.
	 */
	boolean isThumbThreadRunning = false;
	int itemNo = 0;

	/**
	 * Creates a thumbnail file for each video in toProcess and refreshes the list after each one.
	 */
	public class CreateThumbs extends AsyncTask<Void, Void, Void> {

		/**
		 * Counts finished thumbnails and drives the dialog's progress.
		 */
		int i = 0;

		@Override
		protected Void doInBackground(Void... params) {
			isThumbThreadRunning = true;

			File thumbFolder = new File(videoFolder + "/" + currentFolder
										+ "/.thumbs/");
			if (thumbFolder != null) {
				thumbFolder.mkdirs();
			}

			for (VideoFile vf : toProcess) {
				try {
					try {
						File thumbFile = new File(vf.thumbnailPath);

						// Existence is checked again here, so a thumbnail that appeared after the
						// scan is skipped.
						if (!thumbFile.exists()) {
							Bitmap bm = null;

							try {
								// Grabs a frame, scales it with the size arguments, then rounds
								// its corners; any failure leaves bm null.
								bm = ThumbnailUtil.createVideoThumbnail(
										  vf.filePath, 101);
								bm = MyThumbUtil.getThumbnail(bm, 340, 256);
								bm = MyThumbUtil.getRoundedCornerBitmap(bm);
							} catch (Exception e) {
							}
							if (bm != null) {
								try {
									FileOutputStream fout = new FileOutputStream(
										thumbFile);
									// Written as JPEG at quality 85 to the thumbnail path.
									bm.compress(Bitmap.CompressFormat.JPEG,
												85, fout);
									fout.close();
								} catch (FileNotFoundException e) {
								} catch (IOException e) {
								}
							} else {
								// With no bitmap an empty file is created, so later scans see the
								// thumbnail as existing and do not retry it.
								thumbFile.createNewFile();
							}
							// Published for every missing thumbnail, whether or not a bitmap was
							// produced.
							publishProgress();
						}

					} catch (Exception e) {
					}
				} catch (Error e) {
				}
			}

			isThumbThreadRunning = false;
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... v) {
			adapter.notifyDataSetChanged();
			i++;

			pDialog.setProgress(i);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Creating thumbnails...hold on...");
			// Max is the number of videos that had no thumbnail.
			pDialog.setMax(toProcess.size());
		}

		@Override
		protected void onPostExecute(Void v) {
			hideProgressDialog();
		}

	}

	/**
	 * Filled on first use of the custom chooser, internal player first, then the activities the
	 * chooser finds; it is kept for the life of the activity.
	 */
	ArrayList<CustomIntentChooser.CustomIntentList> players = new ArrayList<CustomIntentChooser.CustomIntentList>();
	private Button selectAll;
	private Button move;
	private Button unhide;
	private Button delete;
	private boolean markMultiple = false;
	/**
	 * Positions into videoFiles in the order they were selected, not file objects.
	 */
	private ArrayList<Integer> selectedFiles = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.video_browser_child);
		currentFolder = getIntent().getExtras().getString("directory");
		videoFolder = type == MediaDatabase.MediaTypes._audio ? prefs.getMyAudio() : prefs.getMyVideos();
		// The list is not loaded here; onResume, which always follows onCreate, calls setupDirStr.
		setupViews();
		updateTitle();
	}

	private void setupViews() {
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		setTitle(currentFolder);

		lv = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				if (markMultiple) {
					if (selectedFiles.contains(position)) {
						// The index is found first and removed with remove(int), because passing
						// an int position would select the remove-by-index overload, not the
						// element.
						int index = selectedFiles.lastIndexOf(position);
						selectedFiles.remove(index);
					} else {
						selectedFiles.add(position);
					}
					updateTitle();
					adapter.notifyDataSetChanged();

				} else {
					// Outside mark-multiple mode a tap plays the video through the custom chooser.
					selectedFile = videoFiles.get(position);
					startVideoPlayer(true);
				}

			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
										   int position, long arg3) {
				// A long press narrows the selection to this one position, so unhide and delete
				// from the popup act only on this video.
				selectedFile = videoFiles.get(position);
				selectedFiles.clear();
				selectedFiles.add(position);
				showOptionsPopup();
				return true;
			}

		});
	}

	private void showNoFilesView() {
		// A ViewStub can be inflated only once, so the inflated view is cached in noFolders and
		// reused.
		if (noFolders == null) {
			noFolders = ((ViewStub) findViewById(R.id.no_folders_stub))
						.inflate();
			ArrowViewNew ar = (ArrowViewNew) noFolders
							  .findViewById(R.id.arrowView);
			ar.getTextView().setText(R.string.no_files_arrowview);
			ar.setArrowPosition(ArrowViewNew.ARROW_TOP_RIGHT);
			ar.setCornerRadius(0);
			noFolders.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 UserManual.class));
				}
			});
		}
		noFolders.setVisibility(View.VISIBLE);
	}

	private void hideNoFilesView() {
		if (noFolders != null) {
			noFolders.setVisibility(View.GONE);
		}
	}

	private VideoFile selectedFile;

	/** MediaDatabase's type of the files here: videos, or music (AudioBrowserChild). */
	protected int type = MediaDatabase.MediaTypes._videos;

	private String mimeType() {
		return type == MediaDatabase.MediaTypes._audio ? "audio/*" : "video/mp4";
	}

	private int sortOrder() {
		return type == MediaDatabase.MediaTypes._audio ? prefs.getAudioSortOrder() : prefs.getVideoSortOrder();
	}

	/**
	 * With true, the remembered default player or the custom list is used. With false, the system
	 * chooser opens with this app's player action added as an extra choice.
	 */
	public void startVideoPlayer(boolean showCustomSelector) {
		// The app's player walks this folder's videos, whichever way it is chosen.
		SingleTon.videoFiles = videoFiles;
		Intent i = new Intent(Intent.ACTION_VIEW);
		File f = new File(selectedFile.filePath);
		Uri uri = Uri.fromFile(f);
		// Every file is sent with the folder's type (video/mp4, or audio/* for music), whatever
		// its extension.
		i.setDataAndType(uri, mimeType());

		if (showCustomSelector) {
			customVideoIntentChooser(i);
		} else {
			Intent j = new Intent("com.dalsanex.hideitprokey.videoplayer");
			j.setDataAndType(uri, mimeType());

			Intent chooser = Intent.createChooser(i, "Select a video player");
			// EXTRA_INITIAL_INTENTS puts the app's own player intent into the system chooser
			// alongside the matching apps.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { j });
			startActivityForResult(chooser, DO_NOT_LOCK);
		}
	}

	public void startVideo() {
		startVideoPlayer(false);
	}

	public void showOptionsPopup() {
		// Play, rename and share act on selectedFile; unhide and delete act on selectedFiles. The
		// long press has set both.
		MyDialogs.ContextDialog.showAudioOptionsPopup(this, new MyDialogs.ContextDialog.AudioOptionsListener() {

			@Override
			public void onPlayClicked() {
				startVideo();
			}

			@Override
			public void onUnhideClicked() {
				unhideMenu();
			}

			@Override
			public void onDeleteClicked() {
				confirmDialog();
			}

			@Override
			public void onRenameClicked() {
				renamePopup();
			}

			@Override
			public void onShareClicked() {
				Uri uri = Uri.fromFile(new File(selectedFile.filePath));

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType(mimeType());

				i.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(i, getString(R.string.Share)));
			}


		});
	}

	/**
	 * A new LoadData is created every time because an AsyncTask instance can be executed only
	 * once.
	 */
	private void setupDirStr() {
		new LoadData().execute();
	}

	private void renamePopup() {
		MyDialogs.showRenameDialog(this, selectedFile.title, new MyDialogs.OnSelectionListener() {

			@Override
			public void onSelected(String folderName) {
				String newFileName = folderName;
				// A null or empty name is ignored and no rename runs.
				if (newFileName != null && !newFileName.equals("")) {
					new RenameFile().execute(newFileName);
				}
			}

			@Override
			public void onDismissed() {

			}

			@Override
			public void onCancelled() {

			}

		});
	}

	private void unhideMenu() {
		// The default is computed only on the first call; later calls reuse the last chosen path.
		if (unhidePath == null) {
			unhidePath = Environment.getExternalStorageDirectory()
						 + File.separator + currentFolder;
		}
		MyDialogs.unhideDialog(this, unhidePath, new MyDialogs.OnSelectionListener() {

			@Override
			public void onSelected(String folderName) {
				unhidePath = folderName;
				new UnHideFiles().execute();
			}

			@Override
			public void onDismissed() {
			}

			@Override
			public void onCancelled() {
				// Cancel opens FolderSelector with request code 0; onActivityResult takes its
				// result and reopens this dialog.
				startActivityForResult(new Intent(getApplicationContext(),
												  FolderSelector.class), 0);
			}
		});
	}

	/**
	 * Scans the list off the UI thread for videos whose thumbnail file is missing, and starts
	 * CreateThumbs when any are found.
	 */
	private void ThumbnailThread() {
		if (isThumbThreadRunning != true) {
			Thread t = new Thread() {
				public void run() {
					toProcess = new ArrayList<VideoFile>();

					// Iterates a copy, so a reload that replaces videoFiles does not affect this
					// scan.
					ArrayList<VideoFile> vFiles = new ArrayList<VideoFile>(videoFiles);

					for (VideoFile vf : vFiles) {
						File thumbFile = new File(vf.thumbnailPath);

						if (thumbFile != null && !thumbFile.exists()) {
							toProcess.add(vf);
						}
					}

					if (toProcess.size() > 0) {
						// The thumbnail task and its dialog start only when there is work.
						runOnUiThread(startThumbCreator);
					}

				}
			};

			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	private void createThumbs() {
		ThumbnailThread();
	}

	/**
	 * One dialog is reused. Progress and max are reset to 0 on every call, so callers set max
	 * afterwards.
	 */
	private void showProgressDialog(String msg) {
		try {
			if (pDialog == null) {
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Processing request");
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
			pDialog.setProgress(0);
			pDialog.setMax(0);
			pDialog.setMessage(msg);
			pDialog.show();
		} catch (Exception e) {
		}
	}

	private void hideProgressDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	/**
	 * Registers an unhidden video in MediaStore's external video table with its path and file name
	 * as title, on the executor.
	 */
	private void insertInMediaDatabase(final File newFile) {
		if (exec == null) {
			exec = Executors.newFixedThreadPool(3);
		}
		exec.execute(new Runnable() {
			public void run() {
				// The media scanner registers the file: the platform takes no path from an app.
				MediaScannerConnection.scanFile(VideoBrowserChild.this, new String[] { newFile.getPath() }, null, null);
			}
		});
	}

	private void confirmDialog() {
		// The count shown is selectedFiles.size(), which is 1 after a long press.
		String msg = String.format(getString(R.string.confirm_delete_files),
								   selectedFiles.size());

		MyDialogs.deleteConfirmDialog(this, msg,new MyDialogs.OnDeleteConfirmedListener() {

			@Override
			public void onConfirmed() {
				new DeleteFiles().execute("");
			}

		});
	}

	/**
	 * Creates a folder under videoFolder and returns to the folder list whatever the outcome.
	 */
	private void create_folder_popup() {
		MyDialogs.createFolderDialog(this,new MyDialogs.OnSelectionListener() {

			@Override
			public void onSelected(String folderName) {
				String path = folderName;

				// mkdirs also returns false when the folder already exists, which shows the error
				// toast.
				if (new File(videoFolder, path).mkdirs()) {
					showToast("Folder created");
				} else {
					showToast("Error Occured while creating the folder");
				}

				show_folders_popup();
			}

			@Override
			public void onDismissed() {
				show_folders_popup();
			}

			@Override
			public void onCancelled() {
				show_folders_popup();
			}

		});
	}

	private void show_folders_popup() {
		// Lets the user pick a target folder for the move; the cancel button opens the
		// create-folder dialog, which comes back here.
		MyDialogs.showFoldersDialog(this, videoFolder, new MyDialogs.OnSelectionListener() {

			@Override
			public void onSelected(String folderName) {
				// The comparison uses the trimmed name, but the name passed to MoveFiles is
				// untrimmed.
				if (!folderName.trim().equals(currentFolder)) {
					new MoveFiles().execute(folderName);
				} else {
					showToast("You are moving to the same folder");
				}
			}

			@Override
			public void onDismissed() {
			}

			@Override
			public void onCancelled() {
				create_folder_popup();
			}

		},getString(android.R.string.ok), getString(R.string.create_folder), getString(R.string.move_to));
	}

	static class ViewHolder {
		TextView title, fileSize;
		ImageView iv;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return videoFiles;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the FolderSelector result (request code 0) is handled; the chosen path arrives in
		// the result intent's action string.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			unhidePath = data.getAction();
			unhideMenu();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made while another screen was in front.
		setupDirStr();
	}

	/**
	 * The internal player entry names its activity as the package name plus ".audio.VideoPlayer".
	 */
	private void addInternalPlayer() {
		players.add(customChooser.getIntent(R.drawable.icon, r
			.getString(R.string.app_name), getPackageName()
			+ ".audio.VideoPlayer", getPackageName()));
	}

	private void customVideoIntentChooser(final Intent i) {
		if (customChooser == null) {
			customChooser = new CustomIntentChooser(this);
		}

		// A default exists only after the user ticked the checkbox in the dialog below.
		String defaultPlayerPackage = prefs.getDefaultSystemVideoPlayerPackage();
		String defaultPlayerActivity = prefs.getDefaultSystemVideoPlayerActivity();

		if (defaultPlayerPackage != null && defaultPlayerActivity != null) {
			try {
				SingleTon.videoFiles = videoFiles;

				Intent n = new Intent(Intent.ACTION_VIEW);
				File f = new File(selectedFile.filePath);
				Uri uri = Uri.fromFile(f);
				n.setDataAndType(uri, mimeType());
				n.setClassName(defaultPlayerPackage, defaultPlayerActivity);
				startActivity(n);
				// If starting the stored player throws, for example because it is no longer
				// installed, the code falls through to the chooser dialog.
				return;
			} catch (Exception e) {
			}
		}
		// The player list is built once and then reused.
		if (players.size() == 0) {
			addInternalPlayer();
			players.addAll(customChooser.getIntentItems(i));
		}
		// When the box is ticked at the moment of choosing, that player is saved and later plays
		// skip this dialog.
		final CheckBox cc = new CheckBox(this);
		cc.setHint("Set as default media player");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setAdapter(customChooser.getAdapter(players), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				CustomIntentChooser.CustomIntentList intent = players.get(which);
				if (cc.isChecked()) {
					prefs.setDefaultSystemVideoPlayer(intent.packageName,
										  intent.activityName);
				}
				i.setClassName(intent.packageName, intent.activityName);
				startActivity(i);
				// intentDialog is kept in a field so this click handler can dismiss the dialog it
				// belongs to.
				intentDialog.dismiss();
			}

		});
		dialog.setView(cc);
		dialog.setTitle("Choose a video player");
		intentDialog = dialog.create();
		intentDialog.show();
	}

	/**
	 * markMultiple turns false at once, so taps play again; the selection is cleared and the bar
	 * hidden only when the slide-down ends.
	 */
	private void exitMarkMultiple() {
		if (slideDown == null) {
			slideDown = AnimUtils.exitBottom();
			slideDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					selectedFiles.clear();
					adapter.notifyDataSetChanged();
					ll.setVisibility(View.GONE);
				}
			});
		}
		markMultiple = false;
		// ll is non-null here because markMultiple can only become true after setupBottomButtons
		// has run from the menu.
		ll.startAnimation(slideDown);

		updateTitle();
	}

	private void enterMarkMultiple() {
		if (slideUp == null) {
			slideUp = AnimUtils.enterBottom();
			slideUp.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ll.setVisibility(View.VISIBLE);
				}
			});
		}
		ll.startAnimation(slideUp);
		// Clearing drops the position left by an earlier long press, so the mode starts with
		// nothing selected.
		selectedFiles.clear();
		markMultiple = true;
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private void updateTitle() {
		if (markMultiple) {
			int size = selectedFiles.size();
			switch (size) {
			case 0:
				setTitle(getString(R.string.select_files));
				break;
			default:
				setTitle(String.format(getString(R.string.files_selected),
									   size));
				break;
			}
			// When everything is selected the button offers None, otherwise All; for example 5 of
			// 5 shows None and 3 of 5 shows All. An empty folder counts as all selected.
			if (size == videoFiles.size()) {
				selectAll.setText(R.string.None);
				selectAll.setCompoundDrawablesWithIntrinsicBounds(null,
					ActionBarHelper.getDrawableFromAttr(
					this, R.attr.ic_action_selectall), null, null);
			} else {
				selectAll.setText(R.string.All);
				selectAll.setCompoundDrawablesWithIntrinsicBounds(null,
					ActionBarHelper.getDrawableFromAttr(
					this, R.attr.ic_action_list), null, null);
			}
		} else {
			setTitle(currentFolder);
		}
	}

	/**
	 * Inflates the bottom bar once, using a null unhide as the guard, and wires the four buttons.
	 */
	private void setupBottomButtons() {
		if (unhide == null) {
			View stub = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
			ll = (LinearLayout) stub.findViewById(R.id.LinearLayout01);
			unhide = (Button) stub.findViewById(R.id.button1);
			move = (Button) stub.findViewById(R.id.button2);
			delete = (Button) stub.findViewById(R.id.button3);
			selectAll = (Button) stub.findViewById(R.id.button4);

			selectAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (selectedFiles.size() == videoFiles.size()) {
						selectedFiles.clear();
					} else {
						final int size = videoFiles.size();
						selectedFiles.clear();
						// Fills in positions 0 to size-1 in order.
						for (int i = 0; i < size; i++) {
							selectedFiles.add(i);
						}
					}
					updateTitle();
					adapter.notifyDataSetChanged();
				}
			});

			move.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (selectedFiles.size() > 0) {
						show_folders_popup();
					} else {
						showToast(getString(R.string.thumbview_select_at_least_one_file));
					}
				}
			});

			unhide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedFiles.size() > 0) {
						unhideMenu();
					} else {
						showToast(getString(R.string.thumbview_select_at_least_one_file));
					}
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedFiles.size() > 0) {
						confirmDialog();
					} else {
						showToast(getString(R.string.thumbview_select_at_least_one_file));
					}
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.generic_child, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.markMultiple:
			setupBottomButtons();
			if (markMultiple) {
				exitMarkMultiple();
			} else {
				enterMarkMultiple();
			}
			break;
		case android.R.id.home:
			Intent x = new Intent(getApplicationContext(),
						  GenericFolderActivity.class);
			// type is the same code passed to MediaDatabase and to InternalHiderAudio in this
			// class.
			x.putExtra("folderType", type);
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing GenericFolderActivity and closes the
			// activities above it.
			x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(x);
			break;
		case R.id.sortBy:
			MyDialogs.showFilesSortDialog(this, sortOrder(), new MyDialogs.OnSortListener() {

				@Override
				public void onSort(int sortType) {
					try {
						if (type == MediaDatabase.MediaTypes._audio)
							prefs.setAudioSortOrder(sortType);
						else
							prefs.setVideoSortOrder(sortType);
						// Re-sorts the list in memory without reloading from disk.
						videoFiles = VideoFileSort.sort(videoFiles,
										   sortType);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			});
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, UserManual.class));
			break;
		case R.id.menu_add:
			Intent i = new Intent(getApplicationContext(),
						  InternalHiderAudio.class);
			i.putExtra("type", type);
			i.putExtra("folder", currentFolder);
			startActivity(i);
			break;
		case R.id.details:
			Calculator.startCalculation(this, new File(videoFolder, currentFolder).getAbsolutePath());
			break;
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mark-multiple mode, Back only leaves the mode; the super call is skipped, so the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && markMultiple) {
			exitMarkMultiple();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
