/*
 * Shows the pictures of one folder as a grid of thumbnails and lets the user open, pick, rename,
 * move, unhide or delete them. The folder comes from the "directory" extra, and its listing is
 * loaded off the UI thread by LoadData on every resume into filesList. The grid adapter reads
 * filesList directly. selectedFiles holds positions into filesList that are shared by the click
 * handlers, the dialogs and the background tasks. Each of MoveImages, DeleteFiles and UnHideFiles
 * reads that selection, shows the shared progress dialog, updates MediaDatabase, and ends by
 * leaving mark mode and reloading, which clears the selection.
 */
package com.dalsanex.hideitprokey.picture;

import android.media.MediaScannerConnection;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tallevik.ActionBarHelper;
import com.dalsanex.arrowview.ArrowViewNew;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.misc.UserManual;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.internalhide.InternalHider;
import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.util.AnimUtils;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MemCache;
import com.dalsanex.util.MyDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbView extends LogoutActivity {
	/**
	 * Created lazily by insertInMediaDatabase as a three-thread pool that hands unhidden files to
	 * the media scanner.
	 */
	ExecutorService exec;
	private Animation slideDown, slideUp;
	private Resources resources;
	private View noFolders;
	/**
	 * Sorted File objects of the folder; filesList holds their names in the same order.
	 */
	private File[] files;
	private String currentDir;
	/**
	 * tempPath is the folder last returned by FolderSelector, and it stays the unhide destination
	 * for later unhides in this activity; path is the folder being shown.
	 */
	private String tempPath, path;
	private LinearLayout ll;
	
	private ImagesAdapter adapter;
	/**
	 * Holds grid positions, that is indices into filesList, not names, so it becomes stale
	 * whenever filesList changes; reloadData and mark-mode exit clear it for that reason.
	 */
	private ArrayList<Integer> selectedFiles = new ArrayList<Integer>();
	private GridView grid;
	private int sortOrder;
	private String myPictures;
	private Button unhide, move, delete, selectAll;
	private ProgressDialog pDialog;
	private ProgressBar pBar;
	/**
	 * Starts as an empty array so getCount, updateTitle and onDestroy work before the first load
	 * has finished.
	 */
	private String[] filesList = new String[0];
	private String thumbPath;
	private ImageUtils imageUtils;
	/**
	 * Pixel width of one square cell, computed in setItemsPerRow and used by the adapter to size
	 * new rows.
	 */
	int colWidth;
	boolean markMultiple = false;
	private ArrayList<String> toProcess;
	/**
	 * When true, a tap returns the picture's file URI to the caller instead of opening it.
	 */
	private boolean isPickIntent = false;
	public boolean mBusy = false;
	int itemNo = 0;
	/**
	 * Carries the listing and the selection across a configuration change through
	 * onRetainNonConfigurationInstance, so the new instance can show them without waiting for a
	 * reload.
	 */
	public class RetainData {
		public File[] files;
		public ArrayList<Integer> selectedFiles;
		public String[] filesList;
	}
	


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		imageUtils = ImageUtils.getInstance(this);
		
		sortOrder = prefs.getPicturesSortOrder();
		resources = getResources();
		setContentView(R.layout.thumb_view_large);
		myPictures = prefs.getMyPictures();

		path = getIntent().getStringExtra("directory");
		isPickIntent = getIntent().getBooleanExtra("isPickIntent", false);

		// Without a directory extra there is nothing to show, so the activity closes at once.
		if (path == null) {
			finish();
		} else {
			File dir = new File(path);
			currentDir = dir.getName();
			// Thumbnails live in a ".thumbs" subfolder under the same file names as the pictures;
			// rename, move, unhide and delete all keep that pairing.
			thumbPath = path + "/.thumbs/";
			setupViews();
			Object data = getLastNonConfigurationInstance();
			if (data != null) {
				RetainData d = (RetainData) data;
				this.files = d.files;
				this.filesList = d.filesList;
				if (d.selectedFiles.size() > 0) {
					// Mark mode is entered before the retained selection is assigned, so the title
					// set inside enterMarkMultiple still counts the old empty list; the
					// updateTitle call below then shows the restored count.
					enterMarkMultiple();
					this.selectedFiles = d.selectedFiles;
				}
			}
			updateTitle();
		}

	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	private void setupViews() {
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		pBar.setVisibility(View.GONE);
		setTitle(currentDir);
		grid = (GridView) findViewById(R.id.thumb_view_grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (markMultiple) {
					// remove is called with the index found by lastIndexOf because calling
					// remove(position) on a list of Integer would remove by index, not by value.
					if (selectedFiles.contains(position)) {
						int index = selectedFiles.lastIndexOf(position);
						selectedFiles.remove(index);
					} else {
						selectedFiles.add(position);
					}
					adapter.notifyDataSetChanged();
					updateTitle();
				} else if (isPickIntent) {
					Intent i = new Intent();
					i.setData(Uri.fromFile(new File(path, filesList[position])));
					setResult(Activity.RESULT_OK, i);
					finish();
				} else {
					// Any selection left over from a long press is dropped before the full-screen
					// view opens.
					selectedFiles.clear();
					Intent i = new Intent(ThumbView.this, Gallery.class);
					i.putExtra("directory", path);
					i.putExtra("startFrom", position);
					i.putExtra("sortOrder", sortOrder);
					// The name list is handed to Gallery through the static SingleTon field rather
					// than the intent; request code 1 has no case in onActivityResult.
					SingleTon.filesList = filesList;
					startActivityForResult(i, 1);
				}

			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press outside mark mode selects just that one picture, so every context
				// menu action works on selectedFiles.get(0).
				if(!markMultiple) { 
					selectedFiles.clear();
					adapter.notifyDataSetChanged();
					selectedFiles.add(position);
					contextMenu();
				}
				return true;
			}
		});
		adapter = new ImagesAdapter(this);
		setItemsPerRow();
		grid.setAdapter(adapter);

	}
	
	private void setItemsPerRow() {
		int num_columns = getResources().getInteger(R.integer.photos_per_row);
		int _spacing = 1;
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		int screenWidth = display.widthPixels;
		// Subtracts one spacing per gap, including both edges, and then splits the rest evenly;
		// for 3 columns on a 1080-pixel screen: 1080 - 4*1 = 1076, and 1076 / 3 = 358 in integer
		// division.
		colWidth = screenWidth - (num_columns + 1) * _spacing;
		colWidth /= num_columns;
		grid.setColumnWidth(colWidth);
		grid.setNumColumns(num_columns);
		grid.setVerticalSpacing(_spacing);
	}
	
	private void setupBottomButtons() {
		// The button bar sits in a ViewStub that can be inflated only once, so a non-null unhide
		// button means the bar and all its listeners already exist.
		if(unhide == null) {
			View stub = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
			ll = (LinearLayout)stub.findViewById(R.id.LinearLayout01);
			unhide = (Button) stub.findViewById(R.id.button1);
			move = (Button) stub.findViewById(R.id.button2);
			delete = (Button) stub.findViewById(R.id.button3);
			selectAll = (Button) stub.findViewById(R.id.button4);
			
			selectAll.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View arg0) { 	
				 	// Works as a toggle: with all 5 pictures selected it clears the list,
				 	// otherwise it refills it with positions 0 to 4.
				 	if(selectedFiles.size() == filesList.length) {
						selectedFiles.clear();
					} else {
						int size = filesList.length;
						selectedFiles.clear();
						for (int i = 0; i < size; i++) {
							selectedFiles.add(i);
						}
					}
					adapter.notifyDataSetChanged();
					updateTitle();
				}
			});
			move.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View arg0) {
					if (selectedFiles.size() > 0) {
						show_folders_popup();
					} else {
						showToast(getString(R.string.thumbview_select_at_least_one_file));
					}
	
				}
			});
			unhide.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View arg0) {
					if (selectedFiles.size() > 0) {
						// tempPath is null until a folder has been picked through FolderSelector,
						// and unhideMenu then falls back to a default destination.
						unhideMenu(tempPath);
					}  else {
						showToast(getString(R.string.thumbview_select_at_least_one_file));
					}
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {			
					if (selectedFiles.size() > 0) {
						confirmDialog();
					}  else {
						showToast(getString(R.string.thumbview_select_at_least_one_file));
					}
				}
			});
		}
		
		
	}
	
	/**
	 * Remembers the last chosen context menu option, so the next menu opens with it preselected
	 * and OK acts on it even if no row was tapped.
	 */
	int opt;
	private void updateTitle() {
		if (markMultiple) {
			int size = selectedFiles.size();
			// With no selection the title asks the user to pick photos; with 3 selected it becomes
			// the photos_selected text formatted with 3.
			switch (size) {
			case 0:
				setTitle(getString(R.string.select_photos));
				break;
			default:
				setTitle(String.format(getString(R.string.photos_selected), size));
				break;
			}
			// The select-all button shows "None" only when every picture is selected, which
			// matches the toggle in its click handler.
			if(selectedFiles.size() == filesList.length) {
				selectAll.setText(R.string.None);
				selectAll.setCompoundDrawablesWithIntrinsicBounds(
						null,
						ActionBarHelper.getDrawableFromAttr(this, R.attr.ic_action_selectall),
						null,
						null
						);
			} else {
				selectAll.setText(R.string.All);
				selectAll.setCompoundDrawablesWithIntrinsicBounds(
						null,
						ActionBarHelper.getDrawableFromAttr(this, R.attr.ic_action_list),
						null,
						null
						);
			}
		} else {
			setTitle(currentDir);
		}
	}

	public void contextMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] seq = { 
				resources.getString(R.string.thumbView_folder_pic),
				resources.getString(R.string.Unhide),
				resources.getString(R.string.Rename),
				getString(R.string.Move),
				getString(R.string.Details),
				resources.getString(R.string.Delete) };
		builder.setSingleChoiceItems(seq, opt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				opt = which;
			}
		});
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (opt) {
							case 0:
								// use the selected picture as the folder thumbnail
								File f = new File(path, filesList[selectedFiles.get(0)]);
								// Writes a thumbnail of the chosen picture to the folder's
								// ".thumbnail" file, and then evicts the cached bitmap under that
								// path so the new one is read the next time.
								ImageUtils.createAndSaveThumbnailFullPath(f.getAbsolutePath(), ImageUtils.albumThumbSize, path + "/.thumbnail", 0);
								MemCache.remove(new File(path, ".thumbnail").getAbsolutePath());
								showToast(R.string.thumbView_folderThumbChanged);
								break;
							case 1:
								unhideMenu(tempPath);
								break;
							case 2:
								renamePopup();
								break;
							case 3:
								show_folders_popup();
								break;
							case 4:
								showFileDetails();
								break;
							case 5:
								confirmDialog();
								break;
						}
					}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
		builder.create().show();

	}
	
	private void showFileDetails() {
		int pos = selectedFiles.get(0);
		Calculator.showFileDetails(this.path + "/" + filesList[pos], this);
	}

	private void unhideMenu(String unhidePath) {
		// The default destination is a folder on external storage named after the current folder.
		MyDialogs.unhideDialog(ThumbView.this, 
				unhidePath == null ? Environment.getExternalStorageDirectory() + "/" + currentDir : unhidePath, 
				new MyDialogs.OnSelectionListener() {
					
					@Override
					public void onSelected(String folderName) {
						new UnHideFiles().execute(folderName);
						
					}
					
					@Override
					public void onDismissed() {
						
						
					}
					
					@Override
					public void onCancelled() {
						 // Cancelling opens FolderSelector with request code 0; onActivityResult
						 // takes the chosen folder and reopens this dialog with it.
						 startActivityForResult(new Intent(getApplicationContext(), FolderSelector.class), 0);
						
					}
				});
	}

	public void confirmDialog() {
		// The message is formatted with the number of selected pictures.
		final String str = String.format(getString(R.string.delete_photos), selectedFiles.size());
		MyDialogs.deleteConfirmDialog(this, str, new MyDialogs.OnDeleteConfirmedListener() {

			@Override
			public void onConfirmed() {
				new DeleteFiles().execute("");
			}
		});
	}

	private void renamePopup() {
		// Names on disk are stored encoded, so the decoded name is split and its first part is
		// offered for editing.
		String filename = HIPEncoder
				.decodeName(filesList[selectedFiles.get(0)]);
		final String[] name = FileUtils.IO.splitName(filename);
		// rename
		MyDialogs.showRenameDialog(this, name[0], new MyDialogs.OnSelectionListener() {
			
			@Override
			public void onSelected(String newFileName) {
				 String s = newFileName.trim();
                 if (s != null && s.length() > 0) {
                         // The second part of the old name is appended back to the edited name
                         // before it is encoded again.
                         if (name.length > 0)
                                 s = s.concat(name[1]);
                         File newFile = new File(path, HIPEncoder.encodeName(s));
                         // An existing file with the new encoded name is never overwritten; the
                         // user gets an error instead.
                         if (!newFile.exists()) {
                                 File oldFile = new File(path,filesList[selectedFiles.get(0)]);
                                 if (oldFile.renameTo(newFile)) {
                                         // The thumbnail is renamed to the new encoded name so it
                                         // stays paired with its picture, and the list entry is
                                         // replaced in place without a reload.
                                         new File(thumbPath,filesList[selectedFiles.get(0)]).renameTo(new File(thumbPath, newFile.getName()));
                                         filesList[selectedFiles.get(0)] = newFile.getName();
                                         showToast(R.string.file_renamed);
                                         try {
                                                 // Failures while updating the media database are
                                                 // ignored, so the rename on disk stands either way.
                                                 MediaDatabase.getDatabase(ThumbView.this).renameItem(currentDir, oldFile.getName(), s, newFile.getName(), MediaDatabase.MediaTypes._pictures);
                                         } catch (Exception e) {}
                                 }
                         } else
                                 showError(R.string.error_rename_file);
                 } 
			}
			
			@Override
			public void onDismissed() {
				
			}
			
			@Override
			public void onCancelled() {
				selectedFiles.clear();	
			}
		});
	}

	private class MoveImages extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String moveToDir = params[0];
			// Runs off the UI thread while reading the selection and the name list, which stay
			// untouched until onPostExecute reloads them.
			int size = selectedFiles.size();
			File thumbsDir = new File(myPictures,moveToDir+"/.thumbs");
			if (thumbsDir == null || !thumbsDir.exists())
				thumbsDir.mkdirs();
			ArrayList<String> filesToMove = new ArrayList<String>(size);
			ArrayList<String> filesMoved = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				try {
					publishProgress(new Integer[] { i });
					String filename = filesList[selectedFiles.get(i)];
					filesToMove.add(filename);
					File from = new File(path, filename);
					File to = new File(myPictures, moveToDir+"/"+filename);
					// The target may be changed by FileUtils.IO.newFileName, so the thumbnail is
					// renamed to to.getName() rather than to the old name.
					to = FileUtils.IO.newFileName(to);
					FileUtils.IO.renameFile(from, to);
					FileUtils.IO.renameFile(new File(path, ".thumbs/" + filename), new File(myPictures, moveToDir + "/.thumbs/" + to.getName()));
					// filesToMove and filesMoved are parallel lists of old and new names that tell
					// the media database what was moved where.
					filesMoved.add(to.getName());
				} catch (Exception e) {
				}
			}
			MediaDatabase.getDatabase(ThumbView.this).moveItems(currentDir, moveToDir, filesToMove, filesMoved, MediaDatabase.MediaTypes._pictures);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The progress value is the zero-based index of the file being moved, so it runs from
			// 0 to size minus 1 against a maximum of size.
			pDialog.setProgress((values[0]));
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			pDialog.setMax(selectedFiles.size());
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			hideProgressDialog();
			if (markMultiple)
				exitMarkMultiple();
			reloadData();
		}
	}
	
	private void showProgressDialog(String msg) {
		// One dialog is built on first use and reused after that; max and progress are reset on
		// every show, and each task sets its own max afterwards.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.please_wait));
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		pDialog.setMax(0);
		pDialog.setProgress(0);
		// With a null message the last message set stays in place.
		if (msg != null)
			pDialog.setMessage(msg);
		pDialog.show();
	}

	private void hideProgressDialog() {
		// Dismiss failures are swallowed, so this is harmless when the dialog is not showing.
		try {
			pDialog.dismiss();
		} catch (Exception e) {
		}
	}

	private void reloadData() {
		// Positions point into the old list, so they are dropped before the new listing replaces
		// it.
		selectedFiles.clear();
		new LoadData().execute();
	}
	
	private void insertInMediaDatabase(final File newFile) {
		 try {
             if(exec == null) exec = Executors.newFixedThreadPool(3);
             exec.execute(new Runnable() {		
                     @Override
                     public void run() {
                             // Registers the unhidden file with MediaStore through the media
                             // scanner on a pool thread, so the file loop is not held up.
                             MediaScannerConnection.scanFile(ThumbView.this, new String[] { newFile.getPath() }, null, null);
                     }
             });	
		 }catch (Exception e1) {
	     }
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In pick mode no menu is inflated, leaving only the action bar.
		if(!isPickIntent) getMenuInflater().inflate(R.menu.thumb_view, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, PicsBrowserNew.class);
		        // Returns to the folder browser, removing the activities above it from the back
		        // stack.
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.markMultiple:
				if(markMultiple) {
					exitMarkMultiple();
				} else {
					enterMarkMultiple();
				}
				break;
			case R.id.sortBy:
				showSortDialog();
				break;
			case R.id.menu_help:
				startActivity(new Intent(this, UserManual.class));
				break;
			case R.id.menu_add:
				Intent i = new Intent(getApplicationContext(), InternalHider.class);
				i.putExtra("folder", currentDir);
				startActivity(i);
				break;
			case R.id.details:
				Calculator.startCalculation(this, path);
				break;
			case R.id.menu_slideshow:
				Intent slideshow = new Intent(this, Slideshow.class);
				slideshow.putExtra("picsPath", path);
				slideshow.putExtra("sortOrder", sortOrder);
				startActivity(slideshow);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showSortDialog() {
		MyDialogs.showFilesSortDialog(this, sortOrder, new MyDialogs.OnSortListener() {		
					@Override
					public void onSort(int sortType) {
							try {
								sortOrder = sortType;
								prefs.setPicturesSortOrder(sortOrder);
								// Re-sorts the array that is already loaded, without reading the
								// disk again, and saves the new order as the preference for next
								// time.
								files = HIPEncoder.Sort.sort(files, sortOrder);
								filesList = FileUtils.Calculate
										.getNameListFromFiles(files);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
	
							}
					}
		});
	}
	
	
	private void create_folder_popup() {
		MyDialogs.createFolderDialog(this, new MyDialogs.OnSelectionListener() {
			
			@Override
			public void onSelected(String folderName) {
				// The folder popup reopens whether creation succeeds, fails or is dismissed, so
				// the user can go on with the move.
				if(new File(myPictures, folderName).mkdirs()) {
					showToast(R.string.folder_created);
				} else {
					showError(R.string.error_create_folder);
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
		MyDialogs.showFoldersDialog(ThumbView.this, 
				myPictures,
				new MyDialogs.OnSelectionListener() {
					@Override
					public void onSelected(String folderName) {
						// Choosing the current folder starts no move; the names are trimmed before
						// they are compared.
						if(!folderName.trim().equals(currentDir.trim()))
							new MoveImages().execute(folderName);
					}
					
					@Override
					public void onDismissed() {
						
					}
					
					@Override
					public void onCancelled() {
						create_folder_popup();
					}
				}, getString(R.string.Move), 
				getString(R.string.create_folder), 
				getString(R.string.where_to)
		);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				if(resultCode == RESULT_OK) {
					// FolderSelector returns the chosen path in the intent's action string.
					tempPath = data.getAction();
					unhideMenu(tempPath);
					break;
				}
		}
	}

	private void exitMarkMultiple() {
		if (slideDown == null) {
			slideDown = AnimUtils.exitBottom();
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {
					selectedFiles.clear();
					ll.setVisibility(View.GONE);
				}
			});
		}
		// The flag is cleared at once so the adapter hides the overlays, while the selection is
		// cleared and the bar hidden only when the slide-out ends.
		markMultiple = false;
		ll.startAnimation(slideDown);
		adapter.notifyDataSetChanged();
		updateTitle();
	}
	
	private void enterMarkMultiple() {
		if (slideUp == null) {
			slideUp = AnimUtils.enterBottom();
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {}
				
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationEnd(Animation animation) {
					ll.setVisibility(View.VISIBLE);
				}
			});
		}
		// Makes sure the bar exists before ll is animated, since ll is assigned only when the stub
		// is inflated.
		setupBottomButtons();
		ll.startAnimation(slideUp);
		markMultiple = true;
		adapter.notifyDataSetChanged();
		updateTitle();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// back only leaves mark mode while in it
		boolean ret = false;
		// After leaving mark mode it returns false without calling the superclass, so this press
		// does not go to the activity's default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && markMultiple) {
			exitMarkMultiple();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class LoadData extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			String[] ss = null;
			try {
				// Only files accepted by the non-hidden filter are listed, which leaves out the
				// ".thumbs" folder and the ".thumbnail" file.
				files = new File(path).listFiles(FileUtils.Filters.nonHiddenFileFilter());
				// When a list is already shown and the count on disk is the same, null is returned
				// and onPostExecute leaves the grid as it is; any exception also yields null.
				if (filesList.length > 0
						&& filesList.length == files.length)
					; // same files ?
				else {
					files = HIPEncoder.Sort.sort(files, sortOrder);
					ss = FileUtils.Calculate.getNameListFromFiles(files);
				}
			} catch (Exception e) {
			}
			return ss;
		}
	
		@Override
		protected void onPreExecute() {
			// The bar turns visible only if loading is still running after 1000 ms, because
			// onPostExecute sets it to GONE and the delayed check then does nothing.
			pBar.setVisibility(View.INVISIBLE);
			pBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pBar.getVisibility() == View.INVISIBLE)
						pBar.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
	
		@Override
		protected void onPostExecute(String[] v) {
			pBar.setVisibility(View.GONE);
			if (v != null) {
				// The grid is hidden while filesList is swapped and the adapter refreshed, then
				// shown again.
				grid.setVisibility(View.INVISIBLE);
				filesList = v;
				adapter.notifyDataSetChanged();
				grid.setVisibility(View.VISIBLE);
				if(v.length > 0) {
					// An empty folder shows the no-pictures hint, which is inflated from its stub
					// on first use.
					hideNoFilesView();
				} else showNoFilesView();
			} 
		}
	}
	
	private void showNoFilesView() {
		if(noFolders == null) {
			noFolders = ((ViewStub) findViewById(R.id.no_folders_stub)).inflate();
			ArrowViewNew arrowView = (ArrowViewNew) noFolders.findViewById(R.id.arrowView);
			arrowView.getTextView().setText(R.string.thumbview_no_pics_here);
			// The hint view is built once; its help button opens the user manual.
			arrowView.setArrowPosition(ArrowViewNew.ARROW_TOP_RIGHT);
			arrowView.setCornerRadius(0f);
			noFolders.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getApplicationContext(), UserManual.class));		
				}
			});
		}
		noFolders.setVisibility(View.VISIBLE);
	}
	
	private void hideNoFilesView() {
		if(noFolders != null) noFolders.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so files added through the add screen or changed elsewhere show
		// up when the user returns.
		new LoadData().execute();

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		RetainData retainData = new RetainData();
		retainData.files = this.files;
		// The selection list itself is handed over, not a copy, and onCreate puts it back in mark
		// mode when it is not empty.
		retainData.selectedFiles = this.selectedFiles;
		retainData.filesList = this.filesList;
		return retainData;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//remove the bitmaps from Memcache.
		for(String file: filesList) {
			// Evicts each thumbnail cached under thumbPath plus name and recycles it if it is
			// still live, freeing bitmap memory when the activity is destroyed.
			Bitmap b = MemCache.remove(thumbPath+file);
			if(b != null && !b.isRecycled()) 
				b.recycle();
		}
	}
	
	private class DeleteFiles extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			int totalFiles = selectedFiles.size();
			ArrayList<String> files = new ArrayList<String>(totalFiles);
			// Ends true only when no file could be deleted; for example, with 3 selected and 1
			// deleted it is false and the success toast shows.
			boolean error = true;
			for (int i = 0; i < totalFiles; i++) {
				publishProgress(new Integer[] { i });
				String filename = filesList[selectedFiles.get(i)];
				if (new File(path, filename).delete()) {
					// The thumbnail is deleted only after its picture was deleted, and only names
					// that were deleted go to the media database.
					new File(thumbPath, filesList[selectedFiles.get(i)]).delete();
					files.add(filename);
					error = false;
				}
			}
			MediaDatabase.getDatabase(ThumbView.this).deleteItems(currentDir, files, MediaDatabase.MediaTypes._pictures);
			return error;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pDialog.setProgress((values[0]));
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			pDialog.setMax(selectedFiles.size());
		}

		@Override
		protected void onPostExecute(Boolean error) {
			if (error) {
				showError(R.string.error_delete_files);
			} else {
				showToast(R.string.success_delete_files);
			}
			hideProgressDialog();
			if (markMultiple)
				exitMarkMultiple();
			reloadData();
		}
	}
	
	private class UnHideFiles extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			int totalFiles = selectedFiles.size();
			// Each file sets the flag, so it ends as the result of the last file; for example, a
			// failure and then a success give false.
			boolean error = true;
			String DECRYPTED_PATH = params[0];
			ArrayList<String> filesToUnhide = new ArrayList<String>(totalFiles);
			// Creates the destination folder before the loop so each rename has a target.
			new File(DECRYPTED_PATH).mkdirs();
			for (int i = 0; i < totalFiles; i++) {
				publishProgress(new Integer[] { i });
				String fileName = filesList[selectedFiles.get(i)];
				File oldFile = new File(path, fileName);
				// The file is restored under its decoded name in the chosen folder.
				File newFile = new File(DECRYPTED_PATH, HIPEncoder.decodeName(fileName));
				if (FileUtils.IO.renameFile(oldFile, newFile, false)) {
					//scan and register the file.
					insertInMediaDatabase(newFile);
					filesToUnhide.add(fileName);
					error = false;
					new File(thumbPath, fileName).delete();
				} else {
					error = true;
				}

			}
			try {
				MediaDatabase.getDatabase(ThumbView.this).deleteItems(currentDir, filesToUnhide, MediaDatabase.MediaTypes._pictures);
			} catch(Exception e) {e.printStackTrace();}
			return error;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			pDialog.setMax(selectedFiles.size());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pDialog.setProgress((values[0]));
		}

		@Override
		protected void onPostExecute(Boolean error) {
			hideProgressDialog();
			if (error) {
				showError(R.string.error_unhide_files);
			} else {
				showToast(R.string.success_unhide_files);
			}
			hideProgressDialog();
			if (markMultiple)
				exitMarkMultiple();
			reloadData();
		}
	}

	/**
	 * Binds each grid cell to the thumbnail file of one picture and to its selection state, and
	 * reads filesList live on every call, so assigning a new array and then notifying is enough to
	 * refresh.
	 */
	private class ImagesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private NewLoader loader;

		public ImagesAdapter(Activity act) {
			mInflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new NewLoader(act);
		}

		public int getCount() {
			return filesList.length;
		}

		public Object getItem(int position) {
			// Items are identified only by position, matching how selectedFiles stores them.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			if (row == null) {
				row = mInflater.inflate(R.layout.thumb_view_large_grid, parent, false);
				holder = new ViewHolder();
				holder.iv = (ImageView) row.findViewById(R.id.image);
				holder.overlayFrame = (FrameLayout) row.findViewById(R.id.overlayFrame);
				// New rows are made square at the computed column width, and the image fills the
				// row.
				if(colWidth > 0) {
					row.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth));
					holder.iv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}	
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			loader.DisplayImage(thumbPath + filesList[position], holder.iv);
			// The overlay marks a picture as selected only in mark mode, so leaving the mode hides
			// every overlay on the next refresh.
			if (markMultiple && selectedFiles.contains(position)) {
				holder.overlayFrame.setVisibility(View.VISIBLE);
			} else {
				holder.overlayFrame.setVisibility(View.GONE);
			}
			return row;
		}

	}

	/**
	 * Caches the image and overlay views of a recycled row so getView avoids looking them up
	 * again.
	 */
	static class ViewHolder {
		ImageView iv;
		FrameLayout overlayFrame;
	}
}
