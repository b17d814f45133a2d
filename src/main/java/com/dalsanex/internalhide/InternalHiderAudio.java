/*
 * Lists the device's video or audio files from the media store, grouped by album, and moves the
 * ones the user picks into a chosen subfolder of the app's own media folder. onCreate reads the
 * media type and target folder from the intent and builds the views. loadBuckets then queries the
 * store off the main thread and fills the spinner. Choosing a spinner entry points imgs at that
 * bucket's list, and taps toggle positions in selectedIds. The hide button opens a folder picker
 * whose choice starts MoveImages, which moves the files, saves thumbnails, records the items and
 * finally drops them from every bucket.
 */
package com.dalsanex.internalhide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MemCache;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.PrefManager;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.objects.VideoFile;

import java.io.File;
import java.util.ArrayList;

public class InternalHiderAudio extends LogoutActivity {

	/**
	 * These are the accepted values of the "type" intent extra, and the switch in onCreate sets up
	 * only these two.
	 */
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_AUDIO = 3;

	/**
	 * Holds the items of the bucket currently chosen in the spinner; after a selection this is the
	 * same list object as that bucket's images, so an edit to one shows in the other.
	 */
	private ArrayList<MediaItem> imgs = new ArrayList<MediaItem>();
	private MyAdapter adapter;
	
	private ListView adapterView;
	private ContentResolver cr;
	private String selectedFolder;
	private String myFolder;

	private TextView counter;
	private Button selectAll;
	private SpinnerAdapter spinnerAdapter;
	/**
	 * Replaced in onCreate by the intent's "type" extra, which defaults to TYPE_VIDEO.
	 */
	private int TYPE = 1;
	private Uri QUERY_URI;
	private String BUCKET_COLUMN;

    private ArrayList<MediaBucket> buckets = new ArrayList<MediaBucket>();
	ImageStoreLoader imageLoader;

	/**
	 * Stores positions in imgs, not media-store ids, of the selected rows; it is cleared whenever
	 * imgs changes, because the old positions would then point at other items.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	
	@Override
	public void onCreate(Bundle icicle) {
		
		// Both window calls come before super.onCreate and setContentView, because a window
		// feature must be requested before content is set.
		getActionBarHelper().showActionBarOnPhone(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(icicle);
		setContentView(R.layout.internal_hider_adfree);

		cr = this.getContentResolver();
		prefs = new PrefManager(this);
		this.selectedFolder = this.getIntent().getStringExtra("folder");
		this.TYPE = this.getIntent().getIntExtra("type",TYPE_VIDEO);

		// Only the video case creates imageLoader, so for audio it stays null; every use of it
		// sits inside a TYPE_VIDEO branch.
		switch(TYPE)
		{
			case TYPE_AUDIO:
				myFolder = prefs.getMyAudio();
				QUERY_URI =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				BUCKET_COLUMN = MediaStore.Audio.Media.ALBUM;
				break;
			
			case TYPE_VIDEO:
				QUERY_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				myFolder = prefs.getMyVideos();			
				BUCKET_COLUMN = MediaStore.Video.Media.ALBUM;
				imageLoader = new ImageStoreLoader(this, cr);
				break;
		}

		// setupView must run first, because the spinner callback and updateUI started by
		// loadBuckets use the adapter, counter and selectAll that it assigns.
		setupView();
		loadBuckets();
	}

	/**
	 * Runs one query for the whole media type, newest first, and sorts each row into a bucket
	 * named by its album while also adding it to bucket 0. For example, rows with albums A, B, A
	 * give buckets [All Files(3), A(2), B(1)], created in the order the albums are first seen.
	 * Rows with no album are skipped, and so are rows whose file is missing on disk.
	 */
	public void getBuckets()
	{
	    // The column names taken from MediaStore.Video have the same values in the audio table, so
	    // one projection serves both types.
	    String[] projection = { 
	        BUCKET_COLUMN, 
	        MediaStore.Video.Media.DATA, 
	        MediaStore.Video.Media._ID,
	        MediaStore.Video.Media.TITLE,
	        MediaStore.Video.Media.DATE_ADDED,
	        MediaStore.Video.Media.DURATION,
	    };

	    Cursor cur = cr.query(QUERY_URI, projection, null, null, "date_added DESC");

	    // The first bucket is created only when the query returns at least one row, so an empty
	    // store leaves buckets empty.
	    if (cur != null && cur.moveToFirst()) {
			buckets.add(new MediaBucket("All Files"));// Adding all file Bucket
		    int bucket_name = cur.getColumnIndex(BUCKET_COLUMN);
		    int data = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		    int id = cur.getColumnIndex(MediaStore.Video.Media._ID);
		    int title = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
		    int dateTaken = cur.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
		    // getColumnIndex returns -1 for a missing column, so duration is read only when that
		    // column exists.
		    int duration = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
		    do {
	    		String bucketName = cur.getString(bucket_name);
	    		if(bucketName!=null){
		    		int index = MediaBucket.indexOfBucket(buckets, bucketName);
		    		if(index<0){
		    			buckets.add(new MediaBucket(bucketName));
		    			index = buckets.size()-1;
		    		}
		    		String path = cur.getString(data);
		    		File file = new File(path);
		    		if(file!=null && file.exists())
		    		{
			    		MediaItem gi = new MediaItem();
			    		gi.origPath = path;
			    		gi.filename = cur.getString(title);
			    		gi.title = gi.filename;
			    		gi.id = cur.getLong(id);
			    		gi.dateTaken = cur.getLong(dateTaken);
			    		// The size comes from the file on disk rather than from the store.
			    		gi.size = file.length();
			    		gi.albumName = bucketName;
						if(duration>-1)
							gi.duration = cur.getLong(duration);
			    		buckets.get(index).images.add(gi);
			    		buckets.get(0).images.add(gi);// Adding all file Bucket
		    		}
	    		}
		    } while (cur.moveToNext());
		}
	    if (cur != null) {
	    	cur.close();
	    }
	}
	
	
	public void loadBuckets()
	{
		// The query runs on a plain background thread, and the spinner is built back on the UI
		// thread once buckets is filled, since views may only be touched there.
		new Thread(){
			public void run(){
				getBuckets();
				runOnUiThread(new Runnable() {
					public void run() {
						setupSpinner();
					}
				});
			}
		}.start();
		
	}


	private void setupSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		// The spinner also reports its initial selection, so position 0 becomes the shown list
		// once the adapter is set.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				imgs = buckets.get(position).images;
				selectedIds.clear();
				updateUI();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		spinnerAdapter = new SpinnerAdapter(this);
		spinner.setAdapter(spinnerAdapter);
		spinner.setVisibility(View.VISIBLE);

	}

	private void setupView() {
		adapterView = (ListView) findViewById(R.id.listView1);
		counter = (TextView) findViewById(com.tallevik.R.id.textView1);
		adapter = new MyAdapter(this);
		adapterView.setAdapter(adapter);
		adapterView.setVisibility(View.VISIBLE);
		// Tapping toggles a position: tapping row 3 with selection [] gives [3], and tapping it
		// again empties the list. lastIndexOf returns a list index, so remove(int) drops that
		// entry rather than searching for the value.
		adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long arg3) {
				if(selectedIds.contains(pos))
				{
					int index = selectedIds.lastIndexOf(pos);
					selectedIds.remove(index);
				}
				else
				{
					selectedIds.add(pos);
				}
				updateUI();
			}
		});
		adapterView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				MediaItem gi = imgs.get(pos);
				showDetails(gi.origPath);
				return true;
			}
		});

		Button hide = (Button) findViewById(R.id.button1);
		Button cancel = (Button) findViewById(R.id.button2);
		// A non-empty selection is cleared first; the screen closes only when nothing is selected.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(selectedIds.size()>0){
					selectedIds.clear();
					updateUI();
				}else{
					finish();
				}
			}
		});

		hide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(selectedIds.size()>0)
					show_folders_popup();
			}
		});

		selectAll = (Button) findViewById(R.id.button3);
		// Toggles between all and none: with 5 rows and 5 selected it clears, and with any other
		// count it refills positions 0 to 4.
		selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(selectedIds.size()==imgs.size()){
					selectedIds.clear();
				}else{
					selectedIds.clear();
					int size = imgs.size();
					for (int i=0;i<size;i++)
						selectedIds.add(i);
				}
				updateUI();
			}
		});
		
		updateUI();
	}

	private void showDetails(String path) {
		Calculator.showFileDetails(path, this);
	}

	/**
	 * mkdirs makes sure the root folder passed to the dialog exists, and the folder name the user
	 * picks is handed to MoveImages.
	 */
	private void show_folders_popup() {
		File f = new File(myFolder);
		f.mkdirs();
		MyDialogs.showFoldersDialog(this, myFolder,
				selectedFolder, new MyDialogs.OnSelectionListener() {
					public void onSelected(String folderName) {
						new MoveImages().execute(folderName);
					}

					@Override
					public void onDismissed() {						
					}
					@Override
					public void onCancelled() {
					}

				},getString(android.R.string.ok),getString(android.R.string.cancel),getString(R.string.select_folder));
	}


	/**
	 * Moves the selected files on a background thread and returns only the items that got through
	 * every step; onPostExecute then removes those items from the lists.
	 */
	private class MoveImages extends AsyncTask<String, Integer, ArrayList<MediaItem>> {
		@Override
		protected ArrayList<MediaItem> doInBackground(String... params) {
			String moveToDir = params[0];
			File destFolder = new File(myFolder,moveToDir);
			// The size is fixed here and matches the progress maximum set in onPreExecute.
			int size = selectedIds.size();
			
			File destthumbs = new File(destFolder,"/.thumbs");
			destthumbs.mkdirs();
			
			ArrayList<MediaItem> items = new ArrayList<MediaItem>(size);
			
			for(int i=0;i<size;i++)
			{
				try {
					// Progress is published before each file, so the bar counts files started: 0
					// for the first file and size-1 for the last.
					publishProgress(i);
					
					int index = selectedIds.get(i);
					MediaItem gi = imgs.get(index);
					File from = new File(gi.origPath);

					String filename = from.getName();
					File to = new File(myFolder, moveToDir + "/" + filename);
					
					// The result of newFileName is both the destination and the source of
					// gi.filename, so the recorded name matches the file actually written.
					to = FileUtils.IO.newFileName(to);
					
					gi.filename = to.getName();
					//move file
					FileUtils.IO.renameFile(from, to, false);
					
					if(TYPE==TYPE_VIDEO)
					{
						//thumbnail
						Bitmap b = MemCache.get(gi.origPath);
						if (b == null)
							b = ImageUtils.getSquareVideoThumbnail(to.getPath(),200);
			
						if (b != null) {
							// save the thumbnail which is currently in
							// memory cache where the video list reads it
							ImageUtils.saveThumbnail(b, VideoFile.getThumbnailPath(to));
							
							// The folder's .thumbnail image is written only once, from the first
							// file that yields a bitmap, so later moves into the same folder keep
							// it.
							if (!new File(destFolder,".thumbnail").exists()) {
								ImageUtils.saveThumbnail(b, new File(destFolder,".thumbnail").getAbsolutePath());
							}
						}
					}
					
					//delete from store db
					cr.delete(QUERY_URI, "_id="+gi.id,null);
					//delete thumbnail
					new File(Environment.getExternalStorageDirectory(),"DCIM/.thumbnails/"+from.getName()).delete();
					//add to all Hidden Media item List
					items.add(gi);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Called once after the loop with all the items that were moved, even when that list
			// is empty.
			MediaDatabase.getDatabase(InternalHiderAudio.this).addItems(moveToDir,items,TYPE);
			return items;
		}

		@Override
		protected void onProgressUpdate(Integer... i) {
			pDialog.setProgress(i[0]);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the maximum equals the number of
			// files about to be moved.
			showProgressDialog("Hiding Files");
			pDialog.setMax(selectedIds.size());
			pDialog.setProgress(0);
		}

		@Override
		protected void onPostExecute(ArrayList<MediaItem> toRemove) {
			try {
				// removeAll matches by object identity, which works because the same MediaItem
				// objects sit in imgs and in every bucket. The spinner is then refreshed because
				// the counts in its titles change, and the selection is cleared because positions
				// have shifted.
				imgs.removeAll(toRemove);
				for (MediaBucket bucket : buckets)
				{
					bucket.images.removeAll(toRemove);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			spinnerAdapter.notifyDataSetChanged();
			selectedIds.clear();
			updateUI();
			hideProgressDialog();
		}

	}

	/**
	 * Created lazily on first use and reused for every later move.
	 */
	ProgressDialog pDialog;
	int progress;
	int itemNo = 0;

	private void showProgressDialog(String msg) {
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
			// Any exception from dismiss is ignored.
			pDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes the rows and the two labels: select_none shows when every row is selected, and the
	 * counter reads "(3)" for three selected items or nothing when none are.
	 */
	private void updateUI()
	{
		adapter.notifyDataSetChanged();
		int size = selectedIds.size();
		if (size == imgs.size())
			selectAll.setText(R.string.select_none);
		else
			selectAll.setText(R.string.Select_All);
		
		if(size>0){
			counter.setText("("+selectedIds.size()+")");
		}else{
			counter.setText("");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.internal_hider, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_refresh_not:
				// Only asks the preferences helper to rescan; the list itself is not reloaded
				// here.
				prefs.scanMedia();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * ListView
	 */

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Activity page) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) page
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The number of items in the list is the number of media items
		 * in the selected bucket.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return imgs.size();
		}

		/**
		 * Returns the index itself; the item is looked up in imgs.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through ViewHolder, with the image view hidden at inflation for
			// audio and a thumbnail loaded only for video. The highlight is set or cleared on
			// every call because a recycled row may carry another position's state.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.internal_hider_music_list, parent, false);
				holder = new ViewHolder();
			    holder.image = (ImageView) convertView.findViewById(R.id.image);
				switch(TYPE)
				{
				case TYPE_AUDIO:
					holder.image.setVisibility(View.GONE);
					break;
					default:
				}
				holder.bgOverlay = (View) convertView
						.findViewById(R.id.relativeLayout1);
				holder.name = (TextView) convertView.findViewById(R.id.fileName);
				holder.album = (TextView) convertView.findViewById(R.id.fileAlbum);
				holder.size = (TextView) convertView.findViewById(R.id.fileSize);
				
				convertView.setTag(holder);
			}else {
			    holder = (ViewHolder) convertView.getTag();
			}
			
			if (selectedIds.contains(position)) {
				holder.bgOverlay
						.setBackgroundResource(com.tallevik.R.drawable.list_activated_holo);
			}else{
				holder.bgOverlay.setBackgroundDrawable(null);
			}

			MediaItem file = imgs.get(position);
			holder.name.setText(file.filename);
			holder.album.setText(file.albumName);
			holder.size.setText(Formatter.formatFileSize(getApplicationContext(), file.size));
			
			switch(TYPE)
			{
				case TYPE_VIDEO:
					imageLoader.DisplayVideoThumb(file.id,file.origPath,InternalHiderAudio.this, holder.image);
					break;
			}

			return convertView;
		}

	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView album;
		TextView size;
		View bgOverlay;
	}
	public class SpinnerAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public SpinnerAdapter(Activity imageGridActivity) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) imageGridActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return buckets.size();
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
			}else{
			    holder = (SpinnerHolder) row.getTag();				
			}
			
			MediaBucket bucket = (MediaBucket) buckets.get(position);
			holder.title.setText(bucket.title+" ("+bucket.images.size()+")");
			MediaItem img = (MediaItem) bucket.getThumbImage();
			if(img!=null)
			{
				switch(TYPE)
				{
					case TYPE_VIDEO:
						imageLoader.DisplayVideoThumb(img.id,img.origPath,InternalHiderAudio.this, holder.image);
						break;
				}
			}
			else
			{
				holder.image.setImageBitmap(null);
			}
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// The open drop-down reuses the same row layout as the closed spinner.
			return getView(position, convertView, parent);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	

	static class SpinnerHolder {
		ImageView image;
		TextView title;
	}

}
