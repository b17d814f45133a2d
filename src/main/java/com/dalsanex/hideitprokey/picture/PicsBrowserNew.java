/*
 * Shows the album folders under the user's pictures directory as a grid, where each cell holds the
 * folder name, its file count and the folder's ".thumbnail" image. Every resume runs LoadDataTask
 * to list and sort the folders. A low-priority thread then counts the files in each folder. Both
 * steps end by posting refreshRunnable, which redraws the adapter. The static picsData list is
 * shared by the adapter, the loaders and the create, rename, delete and unhide actions. Those
 * actions act on selectedPosition, which a long click sets before it opens the options dialog.
 * When started with the PICK_HIP action, a tapped album opens ThumbView for a result, and that
 * result is passed back to the caller.
 */
package com.dalsanex.hideitprokey.picture;

import android.media.MediaScannerConnection;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsanex.arrowview.ArrowViewNew;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Vault;
import com.dalsanex.hideitprokey.misc.Settings;
import com.dalsanex.hideitprokey.misc.UserManual;
import com.dalsanex.hideitprokey.objects.Folder;
import com.dalsanex.hideitprokey.objects.FolderUtil;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MemCache;
import com.dalsanex.util.MyDialogs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PicsBrowserNew extends LogoutActivity {
	/**
	 * Set in onCreate when the intent action is PICK_HIP. It is forwarded to ThumbView and makes
	 * album taps use startActivityForResult.
	 */
	boolean isPickIntent = false;
	/**
	 * Static, so it outlives a single instance. LoadDataTask and every sort replace the whole
	 * list, so code must read this field each time instead of keeping a reference to the list.
	 */
	public static ArrayList<Folder> picsData = new ArrayList<Folder>();
	private LazyAdapter adapter;
	private String myPictures;
	/**
	 * Set by a task's onPreExecute just before showDialog(PROGRESS). onPrepareDialog copies it
	 * into the reused progress dialog.
	 */
	private String PROGRESS_MSG;

	/**
	 * Index into picsData of the album last long-clicked. Cancel sets it to -1. Background tasks
	 * index picsData with it when they finish, so it must still point at the same album then.
	 */
	private int selectedPosition;

	private static final int UNHIDE_REQUEST = 0;
	/**
	 * Dialog id. It shares the value 11 with PICK_REQUEST, but dialog ids and request codes are
	 * separate namespaces, so they do not clash.
	 */
	private static final int PROGRESS = 11;
	private static final int OPTS_DIALOG = 10; // popup menu on long click

	private static final int PICK_REQUEST = 11;

	private GridView grid;

	private ExecutorService exec;

	private int colWidth;

	private ProgressDialog pDialog;

	private View noFolders;

	private ProgressBar pBar;

	private Resources resources;

	static class ViewHolder {
		TextView count;
		ImageView iv;
		TextView tv;
	}

	/**
	 * Must run on the UI thread. It re-sorts a non-empty list, toggles the empty-folder view,
	 * notifies the adapter, shows the grid and hides the spinner.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (picsData != null && picsData.size() != 0) {
				picsData = FolderUtil.sort(picsData,
						prefs.getPicturesAlbumSortOrder());
				hideNoFoldersView();
			} else {
				showNoFoldersView();
			}
			adapter.notifyDataSetChanged();
			grid.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.GONE);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		resources = getResources();
		myPictures = prefs.getMyPictures();

		// The layout must be set before setupActionBar and setupGrid look up the progress bar and
		// the grid inside it.
		setContentView(R.layout.pics_browser_large);
		setupActionBar();
		setupGrid();

		// No data is loaded here. onResume calls loadData, so the list is also refreshed when the
		// user returns from other screens.
		try {
			String action = getIntent().getAction();
			if (action != null && action.equals("android.intent.action.PICK_HIP")) {
				setTitle(R.string.select_photos);
				isPickIntent = true;
			}
		} catch (Exception e) {

		}
	}

	private void setupActionBar() {
		setTitle(R.string.pictures);
		pBar = ((ProgressBar) findViewById(R.id.progressBar1));
		pBar.setVisibility(View.GONE);
	}

	private void showNoFoldersView() {
		// A ViewStub can be inflated only once, so it is inflated on first use and later calls
		// only make it visible.
		if (noFolders == null) {
			noFolders = ((ViewStub) findViewById(R.id.no_folders_stub))
					.inflate();
			ArrowViewNew ar = (ArrowViewNew) noFolders
					.findViewById(R.id.arrowView);
			ar.getTextView().setText(
					R.string.picsbrowser_press_here_to_create_a_new_folder);
			ar.setArrowPosition(ArrowViewNew.ARROW_TOP_RIGHT);
			ar.setCornerRadius(0);

			noFolders.findViewById(R.id.button1).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getApplicationContext(),
									UserManual.class));
						}
					});
		}
		noFolders.setVisibility(View.VISIBLE);
	}

	private void hideNoFoldersView() {
		if (noFolders != null) {
			noFolders.setVisibility(View.GONE);
		}
	}

	private void setupGrid() {
		adapter = new LazyAdapter(this);
		grid = (GridView) findViewById(R.id.PicsBrowser_grid);
		((GridView) grid).setAdapter(adapter);
		((GridView) grid).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Intent i = new Intent(getApplicationContext(), ThumbView.class);
				// Passes the album's absolute directory, built from myPictures and the folder
				// title.
				i.putExtra("directory", getFullPath(position));
				i.putExtra("isPickIntent", isPickIntent);
				if (isPickIntent) {
					startActivityForResult(i, PICK_REQUEST);
				} else {
					startActivity(i);
				}
			}
		});
		((GridView) grid)
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int pos, long id) {
						selectedPosition = pos;
						showDialog(OPTS_DIALOG);
						return true;
					}
				});

		setItemsPerRow();
	}

	/**
	 * Splits the screen width evenly between the columns after subtracting one spacing per gap,
	 * including both edges. Example: 720 px wide with 3 columns gives (720 - 4*1) / 3 = 238 px,
	 * since integer division drops the remainder.
	 */
	private void setItemsPerRow() {
		int num_columns = getResources().getInteger(R.integer.albums_per_row);
		int _spacing = 1;
		DisplayMetrics display = getResources().getDisplayMetrics();
		colWidth = (display.widthPixels - (((num_columns) + 1) * _spacing))
				/ num_columns;
		grid.setColumnWidth(colWidth);
		grid.setNumColumns(num_columns);
		grid.setVerticalSpacing(_spacing);
	}

	/**
	 * The counting loop skips the remaining folders while this is false.
	 */
	boolean countingIsRunning = true;

	/**
	 * Runs on a plain background thread and writes each Folder's count in place. The count is the
	 * number of entries that pass the non-hidden filter, and 0 when list() returns null. Any
	 * exception ends the thread before refreshRunnable is posted, so the grid then keeps the zero
	 * counts.
	 */
	private void loadCounts() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					FilenameFilter hiddenFileFilter = FileUtils.Filters
							.nonHiddenFileNameFilter();
					for (Folder f : picsData) {
						if (countingIsRunning) {
							String[] names = new File(myPictures, f.title)
									.list(hiddenFileFilter);
							f.count = names != null ? names.length : 0;
						}
					}
					runOnUiThread(refreshRunnable);
					return;
				} catch (Exception e) {

				}
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Creates the pictures directory if it is missing and turns each non-hidden entry into a
	 * Folder with count 0, sorted by the saved album order. If list() returns null, the resulting
	 * exception is caught and an empty list is returned.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, ArrayList<Folder>> {
		@Override
		protected ArrayList<Folder> doInBackground(Void... params) {
			ArrayList<Folder> list;
			try {
				File f = new File(myPictures);
				if (f != null) {
					if (!f.isDirectory()) {
						f.mkdirs();
					}
				}
				String[] listOfFolders = f.list(FileUtils.Filters
						.nonHiddenFileNameFilter());
				ArrayList<Folder> ret = new ArrayList<Folder>(
						listOfFolders.length);
				for (String folder : listOfFolders) {
					ret.add(new Folder(folder, 0));
				}
				return FolderUtil.sort(ret,
						prefs.getPicturesAlbumSortOrder());
			} catch (Exception e) {
				e.printStackTrace();
				list = new ArrayList<Folder>(0);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Folder> folder) {
			pBar.setVisibility(View.GONE);
			picsData = folder;
			if (picsData != null && picsData.size() > 0) {
				loadCounts();
			}
			runOnUiThread(refreshRunnable);
		}

		@Override
		protected void onPreExecute() {
			// The spinner starts INVISIBLE and is made VISIBLE after one second only if nothing
			// has changed it since. A load that finishes within that second never flashes the
			// spinner, because onPostExecute sets it to GONE.
			pBar.setVisibility(View.INVISIBLE);
			pBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pBar.getVisibility() == View.INVISIBLE)
						pBar.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	/**
	 * Positions map directly onto picsData. getItem returns the position itself, not the Folder.
	 */
	private class LazyAdapter extends BaseAdapter {
		private Activity activity;
		private NewLoader iLoader;
		private LayoutInflater mInflater = null;

		public LazyAdapter(Activity a) {
			activity = a;
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			iLoader = new NewLoader();
		}

		@Override
		public int getCount() {
			return picsData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.pics_browser_large_gridview, parent, false);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView
						.findViewById(R.id.PicsBrowser_textView);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.PicsBrowser_imageView);
				// When colWidth is known, each cell is forced to a colWidth by colWidth square and
				// the image fills it.
				if (colWidth > 0) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							colWidth, colWidth));
					holder.iv.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Folder data = picsData.get(position);
			StringBuilder builder = new StringBuilder();
			// Produces a label such as "Trip(12)", with no space before the count.
			builder.append(data.title).append("(").append(data.count)
					.append(")");
			holder.tv.setText(builder.toString());
			String thumbNail = getThumbnail(data.title);
			// Hands the thumbnail path to NewLoader, which fills the recycled ImageView.
			iLoader.DisplayImage(thumbNail, holder.iv);
			return convertView;
		}
	}

	/**
	 * The pool of three threads is created on first use. Each file is handed to the media
	 * scanner, which registers it in the media store.
	 */
	private void insertInMediaDatabase(final File newFile) {
		// used to insert into media database after unhiding files from here
		if (exec == null) {
			exec = Executors.newFixedThreadPool(3);
		}
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// The media scanner registers the file: the platform takes no path from an app.
				MediaScannerConnection.scanFile(PicsBrowserNew.this, new String[] { newFile.getPath() }, null, null);
			}
		});
	}

	/**
	 * On selection, moves the selected album into the chosen folder. On cancel, opens
	 * FolderSelector, whose result comes back through onActivityResult with UNHIDE_REQUEST.
	 */
	private void unhideMenu(String unhidePath) {
		MyDialogs.unhideDialog(this, unhidePath, new MyDialogs.OnSelectionListener() {
			@Override
			public void onSelected(String folderName) {
				String fromPath = myPictures + "/"
						+ picsData.get(selectedPosition).title;
				String toPath = folderName;
				new UnHideFolder().execute(fromPath, toPath);
			}

			@Override
			public void onDismissed() {
			}

			@Override
			public void onCancelled() {
				startActivityForResult(new Intent(getApplicationContext(),
						FolderSelector.class), UNHIDE_REQUEST);
			}
		});
	}

	private void confirmDeleteDialog() {
		String msg = String.format(getString(R.string.confirm_delete_album),
				picsData.get(selectedPosition).title);
		MyDialogs.deleteConfirmDialog(this, msg,
				new MyDialogs.OnDeleteConfirmedListener() {
					@Override
					public void onConfirmed() {
						if (getFullPath(selectedPosition) != null) {
							new DeleteFolder()
									.execute(getFullPath(selectedPosition));
						}
					}
				});
	}

	/**
	 * Takes the source path and the destination path. errorCode becomes 1 when the destination
	 * subfolder cannot be created as a directory.
	 */
	protected class UnHideFolder extends AsyncTask<String, String, String> {
		int errorCode = 0;

		@Override
		protected String doInBackground(String... params) {
			// params[0] from path, params[1] to path

			final String fromPath = params[0];
			final String toPath = params[1];

			unHide(fromPath, toPath);

			String album = new File(fromPath).getName();
			// The album's media database entries are removed even when errorCode is 1.
			MediaDatabase.getDatabase(PicsBrowserNew.this).deleteAlbum(album,
					MediaDatabase.MediaTypes._pictures);

			return null;
		}

		@Override
		protected void onPreExecute() {
			PROGRESS_MSG = getString(R.string.unhiding);
			showDialog(PROGRESS);
		}

		@Override
		protected void onPostExecute(String result) {
			// On success, triggers a media scan, drops the album at selectedPosition and refreshes
			// the grid.
			if (errorCode == 0) {
				prefs.scanMedia();
				picsData.remove(selectedPosition);
				runOnUiThread(refreshRunnable);
			} else {
				showError(getString(R.string.error_unhide_folder));
			}

			hideProgressDialog();
		}

		/**
		 * Creates toPath and requires it to be a directory. For each file, ".thumbnail" is
		 * deleted and ".thumbs" is deleted recursively. Each file is then renamed to toPath joined
		 * with the name returned by HIPEncoder.decodeName, and each successful rename is queued
		 * for insertion into the media database.
		 */
		protected void unHide(String fromPath, String toPath) {
			final File f = new File(fromPath);
			if (f.list() != null) {
				File temp = new File(toPath);
				temp.mkdirs();
				if (temp.isDirectory()) {
					File files[] = f.listFiles();
					for (File file : files) {
						if (file.getName().equals(".thumbnail")) {
							FileUtils.IO.deleteFile(file);
						} else if (file.getName().equals(".thumbs")) {
							FileUtils.IO.deleteDirectory(file);
						}
						File unhideTo = new File(toPath,
								HIPEncoder.decodeName(file.getName()));
						boolean renamed = FileUtils.IO.renameFile(file, unhideTo);
						if (renamed) {
							// insert into media database
							insertInMediaDatabase(unhideTo);
						}

					}
				} else {
					errorCode = 1; // couldnt create new folder in unhide
									// location
				}
			}
			// File.delete removes only an empty directory, so the album folder stays if any file
			// was not moved.
			f.delete();
		}
	}

	/**
	 * The anonymous listener gets the current folder name through pass(), which stores it in a
	 * field and returns the listener. Null or empty new names are ignored.
	 */
	private void renamePopup() {
		String selectedFolder = new File(picsData.get(selectedPosition).title)
				.getName();
		MyDialogs.showRenameDialog(this, selectedFolder, new MyDialogs.OnSelectionListener() {
			String selectedFolder;
			String newFolder;

			@Override
			public void onSelected(String folderName) {
				newFolder = folderName;
				if (newFolder != null && !newFolder.equals("")) {
					new RenameFolder().execute(selectedFolder, newFolder);
				}
			}

			@Override
			public void onDismissed() {

			}

			@Override
			public void onCancelled() {

			}

			public MyDialogs.OnSelectionListener pass(String selectedFolder) {
				this.selectedFolder = selectedFolder;
				return this;
			}
		}.pass(selectedFolder));
	}

	/**
	 * Renames the folder inside myPictures. Only on success does it update the title at
	 * selectedPosition in place and rename the album in the media database.
	 */
	protected class RenameFolder extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String folder = params[0];
			String destFolder = params[1];

			File toRename = new File(myPictures, folder);
			File RenameTo = new File(myPictures, destFolder);

			boolean result = false;
			if (toRename.renameTo(RenameTo)) {
				result = true;
				picsData.get(selectedPosition).title = destFolder;
				MediaDatabase.getDatabase(PicsBrowserNew.this).renameAlbum(
						folder, destFolder, MediaDatabase.MediaTypes._pictures);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The title was already changed in place, so a redraw is enough and no reload is
			// needed.
			if (result) {
				adapter.notifyDataSetChanged();
			} else {
				showError(getString(R.string.error_rename_folder));
			}
		}
	}

	private void create_folder_popup() {
		// mkdirs returns false when the folder already exists or cannot be created, and both cases
		// show the error. On success the folder is added and the list re-sorted. After the next
		// layout pass, the grid scrolls to the new folder's index.
		MyDialogs.createFolderDialog(this, new MyDialogs.OnSelectionListener() {
			@Override
			public void onSelected(String folderName) {
				String path = folderName;
				if (new File(myPictures, path).mkdirs()) { // success
					final Folder newFolder = new Folder(path, 0);
					picsData.add(newFolder);
					picsData = FolderUtil.sort(picsData,
							prefs.getPicturesAlbumSortOrder());
					adapter.notifyDataSetChanged();
					grid.post(new Runnable() {
						@Override
						public void run() {
							grid.setSelection(findIndexOfFolder(newFolder.title));
						}
					});
					hideNoFoldersView();
				} else {
					showError(R.string.error_create_folder);
				}
			}

			@Override
			public void onDismissed() {

			}

			@Override
			public void onCancelled() {
			}
		}, myPictures);
	}

	/**
	 * Index of the option picked in the radio list. Each click changes it, and the OK button acts
	 * on it.
	 */
	int chosen = 0;

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS:
			dialog = getProgressDialog();
			break;
		case OPTS_DIALOG:
			dialog = getOptsDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS:
			((ProgressDialog) dialog).setMessage(PROGRESS_MSG);
			break;
		default:
			break;
		}
	}

	/**
	 * A single ProgressDialog is reused. It is not cancelable, so the user cannot dismiss it while
	 * a task is working.
	 */
	private Dialog getProgressDialog() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
		}
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);

		return pDialog;
	}

	private void hideProgressDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	/**
	 * The order of these items defines the indices 0 to 5 that the OK handler switches on, so the
	 * two must change together.
	 */
	private Dialog getOptsDialog() {
		chosen = 0;
		final CharSequence[] items = {
				resources.getString(R.string.picsbrowser_removeFolderThumb),
				resources.getString(R.string.picsbrowser_startSlideShow),
				resources.getString(R.string.Rename),
				resources.getString(R.string.Unhide),
				resources.getString(R.string.Delete),
				resources.getString(R.string.Details) };
		AlertDialog.Builder optsPopup = new AlertDialog.Builder(this);
		optsPopup.setSingleChoiceItems(items, chosen,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chosen = which;
					}
				});
		optsPopup.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (chosen) {
						case 0: // removeFolderImage
							// Deleting the ".thumbnail" file and evicting it from MemCache makes
							// the redraw load the cell without that image.
							try {
								String thumbNail = getThumbnail(picsData
										.get(selectedPosition).title);
								new File(thumbNail).delete();
								MemCache.remove(thumbNail);
							} catch (Exception e) {
								e.printStackTrace();
							}
							adapter.notifyDataSetChanged();
							break;
						case 1: // startSlideshow
							Intent i = new Intent(PicsBrowserNew.this,
									Slideshow.class);
							i.putExtra("picsPath",
									getFullPath(selectedPosition));
							// Passes a sort order of -1 to Slideshow.
							i.putExtra("sortOrder", -1);
							startActivity(i);
							break;
						case 2: // renameFolder
							renamePopup();
							break;
						case 3: // unHideFolder
							// The default unhide destination is the external storage root joined
							// with the album title.
							unhideMenu(Environment
									.getExternalStorageDirectory()
									+ "/"
									+ picsData.get(selectedPosition).title);
							break;
						case 4: // deleteFolder
							confirmDeleteDialog();
							break;
						case 5: // details
							startCalc();
							break;
						default:
						}
					}

				});
		optsPopup.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the selection so that no album stays targeted after a cancel.
						selectedPosition = -1;
						dialog.dismiss();
					}
				});

		return optsPopup.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.generic_parent, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home returns to Vault with CLEAR_TOP and consumes the event. The other items fall
		// through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, Vault.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case R.id.createFolder:
			create_folder_popup();
			break;
		case R.id.sortBy:
			MyDialogs.showFolderSortDialog(this,
					prefs.getPicturesAlbumSortOrder(),
					new MyDialogs.OnSortListener() {
						@Override
						public void onSort(int sortType) {
							prefs.setPicturesAlbumSortOrder(sortType);
							picsData = FolderUtil.sort(picsData, sortType);
							adapter.notifyDataSetChanged();
						}
					});
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, UserManual.class));
			break;
		case R.id.details:
			Calculator.startCalculationForParent(this, myPictures);
			break;
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			break;
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Linear scan by title. When nothing matches, it returns picsData.size(). Example: with three
	 * folders and no match, the result is 3.
	 */
	private int findIndexOfFolder(String folderName) {
		int i = 0;
		for (Folder f : picsData) {
			if (f.title.equals(folderName)) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Deletes the album recursively and, only if that succeeds, removes its media database
	 * entries. On failure no error is shown, and only the progress dialog is hidden.
	 */
	protected class DeleteFolder extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String path = params[0]; // full path of the album
			File file = new File(path);
			Boolean deleted = FileUtils.IO.deleteDirectory(file);

			if (deleted) {
				// deleted successfully
				String album = file.getName();
				MediaDatabase.getDatabase(PicsBrowserNew.this).deleteAlbum(
						album, MediaDatabase.MediaTypes._pictures);
			}
			return deleted;
		}

		@Override
		protected void onPreExecute() {
			PROGRESS_MSG = getString(R.string.deleting);
			showDialog(PROGRESS);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				picsData.remove(selectedPosition);
				runOnUiThread(refreshRunnable);
			}

			hideProgressDialog();
		}
	}

	/**
	 * Example: myPictures "/sdcard/pics" with title "Trip" gives "/sdcard/pics/Trip".
	 */
	private String getFullPath(int position) {
		return myPictures + "/" + picsData.get(position).title;
	}

	/**
	 * Each album keeps its cover image in a ".thumbnail" file inside its own folder.
	 */
	private String getThumbnail(String title) {
		return myPictures + "/" + title + "/" + ".thumbnail";
	}

	private void startCalc() {
		// Calculate info for a particular album.
		Calculator.startCalculation(this,
				new File(myPictures, picsData.get(selectedPosition).title)
						.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// When FolderSelector returns RESULT_OK, the chosen path is read from the returned
		// intent's action and the unhide dialog reopens with it; a cancel does nothing.
		case UNHIDE_REQUEST:
			if (resultCode == RESULT_OK) {
				String unhidePath = data.getAction();
				unhideMenu(unhidePath);
			}
			break;
		case PICK_REQUEST:
			// send the intent to calling activity
			setResult(resultCode, data);
			finish();
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in other screens appear in the grid.
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// make sure to free memory
		Bitmap bitmap;
		// Evicts each album's thumbnail from MemCache and recycles any returned bitmap that is not
		// already recycled, so cached images are released when the activity is destroyed.
		for (Folder f : picsData) {
			String thumbNail = getThumbnail(f.title);
			bitmap = MemCache.remove(thumbNail);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
