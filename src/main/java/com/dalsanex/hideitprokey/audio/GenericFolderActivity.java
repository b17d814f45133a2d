/*
 * Lists the subfolders of one storage folder, either the audio or the video folder chosen by the
 * "folderType" extra, with each subfolder's count of non-hidden files. The list is loaded on a
 * background thread on every resume. A tap opens the matching child browser for that folder. A
 * long press records selectedFolder and selectedPosition and offers rename, unhide, delete or
 * details. Rename, unhide and delete run as AsyncTasks that change the disk first, then
 * MediaDatabase, and finally remove or retitle the row through selectedPosition on the UI thread.
 * Moved files are also handed to the media scanner from a small thread pool.
 */
package com.dalsanex.hideitprokey.audio;

import android.media.MediaScannerConnection;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsanex.arrowview.ArrowViewNew;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Vault;
import com.dalsanex.hideitprokey.misc.Settings;
import com.dalsanex.hideitprokey.misc.UserManual;
import com.dalsanex.hideitprokey.objects.Folder;
import com.dalsanex.hideitprokey.objects.FolderUtil;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.PrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GenericFolderActivity extends LogoutActivity {
	/**
	 * Values expected in the "folderType" extra; they also pick the MediaDatabase album type.
	 */
	public static final int VIDEO_FOLDER = 2, AUDIO_FOLDER=3;
	private int folderType;
	private ListView lv;
	/**
	 * Name of the folder last long-pressed; every option dialog and background task acts on it.
	 */
	private String selectedFolder;	
	private Intent childIntent;	
	/**
	 * List row of selectedFolder; removeData and the rename update use it to find the entry.
	 */
	private int selectedPosition;
	
	private ArrayList<Folder> folders = null;
	private ProgressBar pBar;
	private PrefManager prefs;
	ExecutorService exec;
	/**
	 * Destination of the folder being unhidden: reset for each folder, then the default or the
	 * place picked for it.
	 */
	private String unhidePath;
	private MyAdapter adapter;
	private String folderPath;
	private View noFolders;	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		prefs = new PrefManager(this);		
		setContentView(R.layout.video_browser_parent);
		getIntentData();
		setupListView();
	}

	private void getIntentData(){
		// The extra must be present, because getExtras() is used directly. Any value other than
		// the two constants leaves folderPath, childIntent and the title unset.
		folderType= getIntent().getExtras().getInt("folderType");
		switch (folderType) {
		case AUDIO_FOLDER:
			folderPath = prefs.getMyAudio();
			setTitle(getString(R.string.Music));
			childIntent = new Intent(getApplicationContext(), AudioBrowserChild.class);
			break;

		case VIDEO_FOLDER:
			folderPath = prefs.getMyVideos();
			setTitle(getString(R.string.Videos));
			childIntent = new Intent(getApplicationContext(), VideoBrowserChild.class);
			break;
		}		
	}
	
	/** 
	 * This method must be called BEFORE calling loadData() method.
	 * **/
	public void setupListView(){
		lv = (ListView)findViewById(R.id.list);
		pBar = (ProgressBar)findViewById(R.id.progressBar1);

		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same childIntent is reused, so each tap overwrites the "directory" extra
				// with the tapped folder's name.
				childIntent.putExtra("directory", folders.get(position).title);
				startActivity(childIntent);
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {

				selectedFolder = folders.get(position).title;
				selectedPosition = position;
				showOptionsPopup();
				return true;
			}
		});
	}
	
	/**
	 * Kept between popups, so the dialog preselects the option chosen last time.
	 */
	int selection;
	public void showOptionsPopup(){
		final CharSequence[] items= {getString(R.string.Rename), getString(R.string.Unhide),getString(R.string.Delete), getString(R.string.Details) };
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selection = which;
			}
		})
		.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) {
				// Indexes match items: 0 rename, 1 unhide, 2 delete, 3 details. Case 3 then
				// continues into default, which does nothing.
				switch (selection) {
				case 0:
					renamePopup();
					break;

				case 1:
					unhidePath = null;
					unhideMenu();
					break;

				case 2:
					confirmDeleteDialog();
					break;
					
				case 3:
					startCalc();

				default:
					break;
				}
			}
		})
		.setNegativeButton(android.R.string.cancel,	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create().show();

	}
	
	private void startCalc() {
		// Details are computed for the selected folder's absolute path under folderPath.
		Calculator.startCalculation(this, new File(folderPath,selectedFolder).getAbsolutePath());
	}

	public void confirmDeleteDialog(){
		String msg = String.format(getString(R.string.confirm_delete_album), selectedFolder);
		MyDialogs.deleteConfirmDialog(this,msg, new MyDialogs.OnDeleteConfirmedListener() {
			@Override
			public void onConfirmed() {
				new DeleteFolder().execute(selectedFolder);
			}
		});
	}
	
	
	public void unhideMenu(){
		// The default is the same folder name under the external storage root, e.g. the root plus
		// "/Rock" for folder "Rock".
		if(unhidePath == null)
			unhidePath = Environment.getExternalStorageDirectory() + File.separator + selectedFolder;
		
		MyDialogs.unhideDialog(this, unhidePath, new MyDialogs.OnSelectionListener() {
			@Override
			public void onSelected(String folderName) {
				unhidePath = folderName;
				new UnhideFolder().execute(selectedFolder);
			}
			
			@Override
			public void onDismissed() {

			}
			
			@Override
			public void onCancelled() {
				// Cancel opens FolderSelector with request code 0; onActivityResult takes the
				// chosen path and reopens this dialog.
				startActivityForResult(new Intent(getApplicationContext(), FolderSelector.class), 0);
			}
		});
	}
	
	private class UnhideFolder extends AsyncTask<String, String, Boolean>{
		String folder;

		@Override
		protected void onPreExecute() {
			showToast(getString(R.string.unhiding));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The result is true on failure: any file that does not move sets it, and a null
			// listing throws, is caught, and sets it too.
			boolean error = false;

			try {
				folder = params[0];
				File from, to;

				File dir = new File(folderPath, folder);
				String[] toUnhide = dir.list();				
				
				for (String filename : toUnhide) {	
					from = new File(dir.getAbsolutePath(), filename);
					// Files go into the chosen place, e.g. unhidePath "/x/Rock" (the default for
					// folder "Rock") sends "a.mp3" to /x/Rock/a.mp3.
					File toFolder = new File(unhidePath);
					toFolder.mkdirs();
					to = new File(toFolder, filename);
					if(FileUtils.IO.renameFile(from, to, false)){
						// Each moved file is inserted into MediaStore on the pool thread.
						insertInMediaDatabase(to);
					}
					else
						error = true;		
				}				
				// File.delete only removes an empty directory, so the album leaves MediaDatabase
				// only when every file moved out.
				if(dir.delete()){
					MediaDatabase.getDatabase(GenericFolderActivity.this).deleteAlbum(folder, folderType);
				}						
			} catch (Exception e) {
				error = true;
			}
			return error;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// false means success here, so the row is removed; true shows the error toast.
			if(!result){
				removeData(folder);
			}
			else
				showToast(getString(R.string.error_unhide_folder));
		}		
	}
	
	public void renamePopup(){

		MyDialogs.showRenameDialog(this, selectedFolder, new MyDialogs.OnSelectionListener() {
			@Override
			public void onSelected(String folderName) {
				// Null or empty names are ignored.
				if(folderName != null && !folderName.equals(""))
					new RenameFolder().execute(selectedFolder, folderName);
			}

			@Override
			public void onDismissed() {
			}

			@Override
			public void onCancelled() {
			}
		});

	}

	private class RenameFolder extends AsyncTask<String, String, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			String folder = params[0];
			String destFolder = params[1];			
			File toRename = new File(folderPath,folder);
			File RenameTo = new File(folderPath,destFolder);

			// The rename stays inside folderPath. A failed database update is ignored once the
			// directory itself was renamed.
			if(toRename.renameTo(RenameTo)){
				result = true;
				
				try{
					MediaDatabase.getDatabase(GenericFolderActivity.this).renameAlbum(folder, destFolder, folderType);
				} catch (Exception e) {}
				
				// Update Listview after renaming
				publishProgress(folder, destFolder);
			}else {
				result = false;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... s) {
			// onProgressUpdate runs on the UI thread, so the renamed folder's entry is retitled
			// there, not on the background thread.
			for (Folder f : folders)
				if (f.title.equals(s[0]))
					f.title = s[1];
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!result)
				showError(getString(R.string.error_rename_folder));
		}
	}

	private class DeleteFolder extends AsyncTask<String, String, Boolean>{
		String folder;

		@Override
		protected void onPreExecute() {
			showToast(getString(R.string.deleting));
		}

		@Override
		protected Boolean doInBackground(String... params) {			
			try {				
				folder = params[0];
				File dir = new File(folderPath, folder);
				// Success depends only on deleting the directory tree; a database error afterwards
				// still returns true.
				if(FileUtils.IO.deleteDirectory(dir)){
					try {
						MediaDatabase.getDatabase(GenericFolderActivity.this).deleteAlbum(folder, folderType);
					} catch (Exception e) {}										
					return true;
				}
			} catch (Exception e) 
			{}
			return false;		
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				removeData(folder);
			}
			else
				showToast(getString(R.string.error_delete_folder));
		}		
	}

	private void insertInMediaDatabase(final File newFile) {
		if(exec == null){
			// The pool is created on the first call and reused for every later file.
			exec = Executors.newFixedThreadPool(3);
		}
		
		exec.execute(new Runnable() {			
			@Override
			public void run() {				
				// The media scanner registers the file in the video or audio table by its type:
				// the platform takes no path from an app.
				MediaScannerConnection.scanFile(GenericFolderActivity.this, new String[] { newFile.getPath() }, null, null);
			}
		});
	}
	

	private void loadData(){
		// Start a new thread to load the data
		new Thread(){
			@Override
			public void run() {				
				try {					
					File f = new File(folderPath);
					// A missing folderPath is created, so a first run shows the empty view.
					if(f!=null && (f.isDirectory() || f.mkdirs())){
						File[] dirs = f.listFiles(FileUtils.Filters.nonHiddenFoldersFilter());
						int dirsLength = 0;
						if(dirs!=null && (dirsLength = dirs.length)>0){
							final ArrayList<Folder> mFolders = new ArrayList<Folder>(dirsLength);
							for	(File dir: dirs) {
								Folder vf = new Folder(dir);
								String[] list = dir.list(FileUtils.Filters.nonHiddenFileNameFilter());
								// Only non-hidden files are counted; a null listing counts as
								// zero.
								vf.count = (list!=null) ? list.length : 0;
								mFolders.add(vf);
							}							
							FolderUtil.sort(mFolders, prefs.getFolderSortOrder());
							// folders is replaced only when at least one subfolder exists;
							// otherwise it keeps its previous value.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									folders = mFolders;
									adapter.notifyDataSetChanged();
								}
							});							
						}
					}

				} catch (Exception e) {}

				// This is posted after the list update, so the empty-view check sees the new
				// folders. It runs even when loading threw, so the progress bar is always hidden.
				runOnUiThread(new Runnable() {  // ui thread
					@Override
					public void run() {
						pBar.setVisibility(View.GONE);
						if(folders ==null || folders.size()==0)							
							showNoFoldersView();
						else
							hideNoFoldersView();
					}
				});
			}
		}.start();				
	}
	
	private void removeData(String folder) {
		// Removes the processed folder's entry wherever it now stands and resets selectedPosition
		// to -1, so a row must be long-pressed again before the next action.
		for (int i = 0; i < folders.size(); i++)
			if (folders.get(i).title.equals(folder)) {
				folders.remove(i);
				break;
			}
		adapter.notifyDataSetChanged();

		if(folders.size() == 0)
		{						
			showNoFoldersView();
		}
		else
			hideNoFoldersView();
		
		selectedPosition = -1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// FolderSelector returns the chosen path as the result intent's action string.
			unhidePath = data.getAction();
			unhideMenu();
		}
	}
	

	private void showNoFoldersView(){
		// A ViewStub can be inflated only once, so the inflated view is kept and later calls only
		// show it.
		if(noFolders==null){
			noFolders = ((ViewStub)findViewById(R.id.no_folders_stub)).inflate();
			ArrowViewNew ar = ((ArrowViewNew)noFolders.findViewById(R.id.arrowView));

			ar.getTextView().setText(R.string.press_here_to_create_a_new_folder);
			ar.setArrowPosition(ArrowViewNew.ARROW_TOP_RIGHT);
			ar.setCornerRadius(0);
			noFolders.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), UserManual.class));
				}
			});
		}

		noFolders.setVisibility(View.VISIBLE);		
	}

	private void hideNoFoldersView(){
		if(noFolders!=null)
			noFolders.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list matches the disk each time the screen returns.
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.generic_parent, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.createFolder:
			create_folder_popup();
			break;

		case R.id.sortBy:
			// The dialog opens with the saved order preselected. The chosen order is saved to
			// preferences and applied to the loaded list.
			MyDialogs.showFolderSortDialog(this, prefs.getFolderSortOrder(), new MyDialogs.OnSortListener() {
				@Override
				public void onSort(int sortType) {			
					prefs.setFolderSortOrder(sortType);
					sortFiles(sortType);
				}
			});
			break;
		case android.R.id.home:			
			Intent i = new Intent(getApplicationContext(), Vault.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
			
		case R.id.menu_help:
			startActivity(new Intent(this, UserManual.class));
			break;
			
		case R.id.details:
			Calculator.startCalculationForParent(this, folderPath);
			break;
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void sortFiles(int sortOrder) {
		try{
			// Any exception from sorting is swallowed, leaving the list as it was.
			folders = FolderUtil.sort(folders, sortOrder);
			adapter.notifyDataSetChanged();
		} catch(Exception e){
		}
	}
	
	
	public void create_folder_popup(){
		MyDialogs.createFolderDialog(this, new MyDialogs.OnSelectionListener() {
			@Override
			public void onSelected(String folderName) {
				
				// mkdirs returns false when the folder cannot be created, for instance if it
				// exists, and then the error toast shows. A new folder is appended with a count of
				// 0 and is not re-sorted.
				if(new File(folderPath, folderName).mkdirs()){
					if(folders==null)
						folders = new ArrayList<Folder>(1);
					folders.add(new Folder(folderName, 0));
					adapter.notifyDataSetChanged();
					lv.setVisibility(View.VISIBLE);
					hideNoFoldersView();
				}
				else{
					showToast(getString(R.string.error_create_folder));
				}

			}
			
			@Override
			public void onDismissed() {}
			@Override
			public void onCancelled() {}
			
		}, folderPath);
		
	}


	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context ctx){
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// Zero rows until the first load assigns folders.
			return (folders != null) ? folders.size():0;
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
				convertView = mInflater.inflate(R.layout.video_browser_parent_listview, parent, false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.folderName);
				holder.sub = (TextView) convertView.findViewById(R.id.folderStats);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Folder f = folders.get(position);
			holder.title.setText(f.title);
			String stats = f.count + " " + getString(R.string.files);
			String toWrite = String.valueOf(f.count);
			// The subtitle shows only the file count.
			holder.sub.setText(toWrite);

			return convertView;
		}
	}

	static class ViewHolder {
		TextView title;
		TextView sub;
	}
}
