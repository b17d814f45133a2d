/*
 * Lets the user pick photos from the device image store and move them into a chosen subfolder of
 * the app's pictures directory, removing them from the gallery. A worker thread started from
 * onCreate queries MediaStore and groups the images into buckets, with an "All Photos" bucket at
 * index 0 that shares the same MediaItem objects. The spinner is then set up on the UI thread.
 * Choosing a bucket points imgs at that bucket's own list, and selectedIds holds grid positions
 * into imgs. The hide button opens a folder dialog whose choice starts MoveImages. MoveImages
 * renames the files, queues thumbnail and MediaStore deletion work on a shared pool, records the
 * moved items in the media database, and finally removes them from every bucket.
 */
package com.dalsanex.internalhide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.PrefManager;
import com.dalsanex.util.RotationUtils;
import com.dalsanex.hideitprokey.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class InternalHider extends LogoutActivity {
	/**
	 * Size of the fixed pool that makeThumb and deleteFromContentResolver create lazily;
	 * MoveImages shuts it down after its loop, and the next call creates a fresh pool.
	 */
	private static final int _thread_pool_size = 5;
	private GridView adapterView;
	private MyAdapter adapter;
	private ContentResolver cr;
	SpinnerAdapter spinnerAdapter;
	private String selectedFolder;
	private String myFolder;
	private TextView counter;
	private Button selectAll;

	private ArrayList<MediaItem> imgs = new ArrayList<MediaItem>();
	private ArrayList<MediaBucket> buckets = new ArrayList<MediaBucket>();
	/**
	 * Positions into imgs, not media IDs, so they only mean something for the current imgs list;
	 * every bucket switch or finished move clears them.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	ImageStoreLoader imageLoader;
	private ImageUtils imageUtils;
	
	ExecutorService exec;
	/**
	 * Pixel width of each grid cell, computed in setItemsPerRow; MyAdapter sizes cells as squares
	 * only when it is positive.
	 */
	int colWidth;
	
	int itemNo = 0;
	
	ProgressDialog pDialog;
	int progress;

	@Override
	public void onCreate(Bundle icicle) {
		getActionBarHelper().showActionBarOnPhone(false);
		// The window feature must be requested before setContentView, which is why this comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.internal_hider_adfree);
		cr = getContentResolver();
		prefs = new PrefManager(this);
		selectedFolder = getIntent().getStringExtra("folder");
		myFolder = prefs.getMyPictures();

		// setup view
		imageUtils = ImageUtils.getInstance(this);
		imageLoader = new ImageStoreLoader(this, cr);
		// setupView creates the grid adapter and looks up selectAll and counter, so it must run
		// before loadBuckets, whose spinner callback calls updateUI.
		setupView();
		loadBuckets();
	}

	/**
	 * Runs on the worker thread from loadBuckets and fills buckets there; the spinner only reads
	 * buckets after setupSpinner runs on the UI thread.
	 */
	public void getBuckets() {
		String[] projection = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION, BaseColumns._ID,
				MediaStore.Images.Media.TITLE, MediaStore.Images.ImageColumns.LATITUDE,
				MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.Media.DATE_ADDED };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				projection[8] + " DESC");
		// A null cursor or an empty result leaves buckets empty, so not even the "All Photos"
		// bucket is added.
		if (cur != null && cur.moveToFirst()) {
			// add all photos bucket
			buckets.add(new MediaBucket("All Photos"));

			// Column indexes are looked up once, outside the row loop.
			int bucket_name = cur.getColumnIndex(projection[1]);
			int data = cur.getColumnIndex(projection[2]);
			int rot = cur.getColumnIndex(projection[3]);
			int id = cur.getColumnIndex(projection[4]);
			int title = cur.getColumnIndex(projection[5]);
			int dateTaken = cur.getColumnIndex(projection[8]);
			int lat = cur.getColumnIndex(projection[6]);
			int lon = cur.getColumnIndex(projection[7]);

			do {
				String bucketName = cur.getString(bucket_name);
				// find bucket
				int index = MediaBucket.indexOfBucket(buckets, bucketName);
				if (index < 0) {
					buckets.add(new MediaBucket(bucketName));
					// Example: the first row from a "Camera" folder turns buckets into [All
					// Photos, Camera] and sets index to 1.
					index = (buckets.size() - 1); // bucket is last item of
													// array
				}
				String path = cur.getString(data);
				File file = new File(path);
				// Rows whose file is missing or empty are skipped, but their bucket was already
				// created above, so a bucket can list zero images.
				if (file != null && file.exists() && file.length() > 0) {
					MediaItem gi = new MediaItem();
					gi.origPath = path;
					gi.filename = cur.getString(title);
					gi.title = gi.filename;
					gi.id = cur.getLong(id);
					// getColumnIndex returns -1 for an absent column, and orientation then falls
					// back to 0.
					gi.orientation = rot > -1 ? cur.getInt(rot) : 0;
					gi.latitude = cur.getDouble(lat);
					gi.longitude = cur.getDouble(lon);
					gi.dateTaken = cur.getLong(dateTaken);
					gi.size = file.length();
					buckets.get(index).images.add(gi);
					// The same MediaItem object goes into both its folder bucket and "All Photos",
					// so a single removeAll per bucket in onPostExecute drops it from both.
					buckets.get(0).images.add(gi);
				}
			} while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
	}

	public void loadBuckets() {
		new Thread() {

			@Override
			public void run() {
				getBuckets();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setupSpinner();
					}
				});
			}

		}.start();
	}

	private void setupSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int pos, long id) {
				// imgs aliases the bucket's list rather than copying it, and old positions no
				// longer apply, so the selection is cleared.
				imgs = buckets.get(pos).images;
				selectedIds.clear();
				updateUI();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Setting the adapter makes the spinner select position 0, which fires onItemSelected and
		// shows "All Photos" in the grid.
		spinnerAdapter = new SpinnerAdapter(this);
		spinner.setAdapter(spinnerAdapter);
		spinner.setVisibility(View.VISIBLE);
	}

	private void setupView() {
		adapterView = (GridView) findViewById(R.id.gridView1);
		counter = (TextView) findViewById(com.tallevik.R.id.textView1);
		adapter = new MyAdapter(this);
		adapterView.setAdapter(adapter);
		adapterView.setVisibility(View.VISIBLE);

		adapterView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				if (selectedIds.contains(pos)) {
					// remove(int) removes by index, so the position is first converted to its
					// index in the list; calling remove(pos) directly would drop whatever entry
					// sits at that index.
					int indexToRemove = selectedIds.lastIndexOf(pos);
					selectedIds.remove(indexToRemove);
				} else
					selectedIds.add(pos);
				updateUI();
			}
		});

		adapterView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				MediaItem gi = imgs.get(pos);
				showDetails(gi.origPath);
				// Returning true consumes the long press, so the tap does not fire too.
				return true;
			}
		});

		setItemsPerRow();

		Button hide = (Button) findViewById(R.id.button1);
		Button cancel = (Button) findViewById(R.id.button2);
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel first clears a non-empty selection, and only closes the screen when
				// nothing is selected.
				if (selectedIds.size() > 0) {
					selectedIds.clear();
					updateUI();
				} else {
					finish();
				}
			}
		});

		hide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIds.size() > 0) {
					show_folders_popup();
				}
			}
		});

		selectAll = (Button) findViewById(R.id.button3);
		selectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the selection. When every position is already selected it clears them;
				// otherwise it selects 0 through size-1. With an empty bucket, 0 equals 0, so the
				// selection is just cleared.
				if (selectedIds.size() == imgs.size()) {
					selectedIds.clear();
				} else {
					selectedIds.clear();
					int count = imgs.size();
					for (int i = 0; i < count; ++i) {
						selectedIds.add(i);
					}
				}
				updateUI();
			}
		});
		updateUI();
	}

	private void setItemsPerRow() {
		int num_columns = getResources().getInteger(R.integer.photos_per_row);
		int _spacing=1;
		
		DisplayMetrics display = getResources().getDisplayMetrics();
		// Example: a 1080px-wide screen with 3 columns and spacing 1 gives (1080 - 4) / 3 = 358
		// with integer division.
		colWidth = (display.widthPixels - (num_columns+1) * _spacing) / num_columns;
		adapterView.setColumnWidth(colWidth);
		adapterView.setNumColumns(num_columns);
		adapterView.setVerticalSpacing(_spacing);
	}

	private void showDetails(String path) {
		Calculator.showFileDetails(path, this);
	}

	private void show_folders_popup() {
		File f = new File(myFolder);
		// Makes sure the pictures directory exists before its path is handed to the folder dialog.
		f.mkdirs();
		MyDialogs.showFoldersDialog(this, myFolder, selectedFolder,
				new MyDialogs.OnSelectionListener() {

					@Override
					public void onSelected(String folderName) {
						// The chosen name becomes the subfolder of myFolder that MoveImages moves
						// into.
						new MoveImages().execute(folderName);
					}

					@Override
					public void onDismissed() {
					}

					@Override
					public void onCancelled() {
					}
				}, getString(android.R.string.ok), getString(android.R.string.cancel),
				getString(R.string.select_folder));

	}

	private void showProgressDialog(String msg) {
		// One dialog is reused across runs, and its horizontal style is set only when it is first
		// created.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		pDialog.setIndeterminate(false);
		pDialog.setMessage(msg);
		pDialog.show();
	}

	private void hideProgressDialog() {
		try {
			// Exceptions are swallowed, which also covers onPause running before any dialog was
			// created, while pDialog is still null.
			pDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/** Background Async Task to hide photos */
	private class MoveImages extends AsyncTask<String, Integer, ArrayList<MediaItem>> {
		@Override
		protected ArrayList<MediaItem> doInBackground(String... params) {
			String moveToDir = params[0];
			File destFolder = new File(myFolder, moveToDir);
			File albumThumb = new File(destFolder, ".thumbnail");
			boolean hasAlbumThumb = false;
			// If the album already has a .thumbnail, no cover is made; otherwise the first
			// successfully moved file becomes the album cover.
			if (albumThumb != null && albumThumb.exists())
				hasAlbumThumb = true;
			// The count is taken once, and the loop reads selectedIds and imgs from the background
			// thread, so both must stay unchanged until the task finishes.
			int size = selectedIds.size();
			new File(destFolder,"/.thumbs").mkdirs();
			HashMap<String, Integer> rotations = new HashMap<String, Integer>();
			ArrayList<MediaItem> items = new ArrayList<MediaItem>(size);
			for (int i = 0; i < size; ++i) {
				try {
					int index = selectedIds.get(i);
					MediaItem gi = imgs.get(index);
					// Update progress dialog
					publishProgress(i);
					// new file
					File from = new File(gi.origPath);
					// The encoded name is passed through FileUtils.IO.newFileName, and gi.filename
					// then takes the final name of the target file.
					String filename = HIPEncoder.encodeName(from.getName());
					File to = FileUtils.IO.newFileName(new File(myFolder, moveToDir + "/" + filename));
					gi.filename = to.getName();
					// Only items whose rename returns true are processed further. Failed ones are
					// not added to items, so they stay in the grid after onPostExecute.
					if (FileUtils.IO.renameFile(from, to, false)) { // Rename
																	// file
						// store full size rotation
						if (gi.orientation > 0)
							rotations.put(gi.filename, gi.orientation);
						// set album thumb
						if (!hasAlbumThumb) {
							ImageUtils.createAndSaveThumbnailFullPath(to.getAbsolutePath(),
									ImageUtils.albumThumbSize,
									new File(destFolder, ".thumbnail").getAbsolutePath(),
									gi.orientation);
							hasAlbumThumb = true;
						}

						// delete old thumb if it exists
						File thumbFile = new File(Environment.getExternalStorageDirectory(),
								"DCIM/.thumbnails/" + from.getName());
						if (thumbFile.exists())
							thumbFile.delete();

						// The thumbnail and the MediaStore deletion are queued on the pool and run
						// asynchronously after the rename, so they can still be running when the
						// loop ends.
						makeThumb(to, gi);
						deleteFromContentResolver(gi);
						items.add(gi);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// All moved items are recorded in one call after the loop, under the folder name.
				MediaDatabase.getDatabase(InternalHider.this).addItems(moveToDir, items, MediaDatabase.MediaTypes._pictures);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (rotations.size() > 0)
				RotationUtils.writeToRotationFile(destFolder.getAbsolutePath(), rotations, true);

			// shutdown lets queued thumbnail and delete tasks finish but accepts no new ones.
			// awaitTermination waits up to 10 seconds and then returns whether or not they are
			// done. No pool exists when no file of this screen's first run moved.
			if (exec != null) {
				exec.shutdown();
				try {
					exec.awaitTermination(10, TimeUnit.SECONDS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return items;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The value is the index published just before each item is processed, so the bar
			// shows items started out of the selected count.
			pDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Hiding Files");
			// The maximum is set on the UI thread from the selection size before doInBackground
			// starts.
			pDialog.setMax(selectedIds.size());
			pDialog.setProgress(0);
		}

		@Override
		protected void onPostExecute(final ArrayList<MediaItem> toRemove) {
			try {
				// imgs is also one of the bucket lists, so that list is cleaned twice, which does
				// no harm.
				imgs.removeAll(toRemove);
				for (MediaBucket bucket : buckets) {
					bucket.images.removeAll(toRemove);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			selectedIds.clear();
			updateUI();
			// Bucket sizes changed, so the spinner rows are redrawn with their new counts.
			spinnerAdapter.notifyDataSetChanged();
			hideProgressDialog();
		}
	}

	private void updateUI() {
		adapter.notifyDataSetChanged();
		int size = selectedIds.size();
		// The label shows "select none" when everything is selected, which includes an empty
		// bucket with nothing selected.
		if (size == imgs.size()) {
			selectAll.setText(R.string.select_none);
		} else {
			selectAll.setText(R.string.Select_All);
		}
		if (size > 0) {
			counter.setText("(" + selectedIds.size() + ")");
		} else {
			counter.setText("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.internal_hider, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_refresh_not:
			// The refresh item delegates to prefs.scanMedia and does not reload buckets here.
			prefs.scanMedia();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public class SpinnerAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Activity act;

		public SpinnerAdapter(Activity context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			act = context;
		}

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			// The position is returned rather than the bucket, and getView reads buckets directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			SpinnerHolder holder;
			if (row == null) {
				row = mInflater.inflate(R.layout.internal_hider_spinner, parent, false);
				holder = new SpinnerHolder();
				holder.image = (ImageView) row.findViewById(com.dalsanex.folder.R.id.imageView1);
				holder.title = (TextView) row.findViewById(com.tallevik.R.id.textView1);
				row.setTag(holder);
			} else {
				holder = (SpinnerHolder) row.getTag();
			}

			MediaBucket bucket = buckets.get(position);
			// Each row shows the bucket name followed by its image count, for example "Camera
			// (12)".
			holder.title.setText(bucket.title + " (" + bucket.images.size() + ")");

			MediaItem img = bucket.getThumbImage();
			if (img != null) {
				imageLoader.DisplayImageThumb(img.id, img.origPath, img.orientation, act,
						holder.image);
			} else
				holder.image.setImageResource(R.drawable.photo_blank);
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down rows reuse the same layout and binding as the closed spinner.
			return getView(position, convertView, parent);
		}
	}

	static class SpinnerHolder {
		ImageView image;
		TextView title;
	}

	static class ViewHolder {
		ImageView image;
		RelativeLayout bgOverlay;
		FrameLayout overLay;
		TextView filename;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideProgressDialog();
	}

	// ---Adapters---

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;

		public MyAdapter(Activity ctx) {
			activity = ctx;
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return imgs.size();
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
				convertView = mInflater.inflate(R.layout.internal_hider_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.overLay = (FrameLayout) convertView.findViewById(R.id.overlayFrame);
				holder.bgOverlay = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
				holder.filename = (TextView) convertView.findViewById(R.id.fileName);

				holder.image.setScaleType(ScaleType.CENTER_CROP);
				
				if(colWidth>0)
					convertView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth));
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MediaItem image = imgs.get(position);
			// The grid layout comes in two forms. One has a file name label and shows the
			// selection as a background; the other shows it by toggling the overlay.
			if (holder.filename != null) { // layout with a file name label
				holder.filename.setText(image.filename);
				if (selectedIds.contains(position))
					holder.bgOverlay.setBackgroundResource(com.tallevik.R.drawable.list_activated_holo);
				else
					holder.bgOverlay.setBackgroundDrawable(null);
			} else { // layout with a selection overlay
				if (selectedIds.contains(position))
					holder.overLay.setVisibility(View.VISIBLE);
				else
					holder.overLay.setVisibility(View.INVISIBLE);
			}
			imageLoader.DisplayImageThumb(image.id, image.origPath, image.orientation, activity,
					holder.image);
			return convertView;
		}
	}

	private void makeThumb(final File to, final MediaItem gi) {
		// A new pool is created when none exists or after MoveImages shut the previous one down.
		// Both helpers share the exec field and are only called from doInBackground.
		if (exec == null || exec.isShutdown()) {
			exec = Executors.newFixedThreadPool(_thread_pool_size);
		}

		exec.execute(new Runnable() {

			@Override
			public void run() {
				// The thumbnail is written into the .thumbs folder beside the moved file, which
				// MoveImages created before its loop.
				ImageUtils.createAndSaveThumbnail(to.getAbsolutePath(), ImageUtils.photosThumbSize,
						to.getParent() + "/.thumbs/", gi.orientation);
			}
		});
	}

	private void deleteFromContentResolver(final MediaItem gi) {
		if (exec == null || exec.isShutdown()) {
			exec = Executors.newFixedThreadPool(_thread_pool_size);
		}
		// Deletes the MediaStore row by the id read in getBuckets, so the gallery stops listing
		// the photo; the file itself was already renamed.
		exec.execute(new Runnable() {

			@Override
			public void run() {
				// delete from gallery
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID
						+ "=" + gi.id, null);
			}
		});
	}
}
