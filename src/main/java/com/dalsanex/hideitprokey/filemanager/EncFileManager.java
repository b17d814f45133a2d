/*
 * Runs a two-page screen that moves files between shared storage and a vault folder. The first
 * page browses the external storage tree, and the second lists the "Encrypted" folder under the
 * vault location. Tapping a file opens an options dialog whose choice starts EncryptFiles or
 * DecryptFiles in the background, opens a rename dialog or deletes at once. A finished task moves
 * the entry from one in-memory list to the other without rescanning either folder. The shared
 * field selectedPos carries the tapped index from the list click into the dialogs and tasks, so it
 * must be set before any of them run.
 */
package com.dalsanex.hideitprokey.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.util.EncUtils;
import com.dalsanex.util.LogoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EncFileManager extends LogoutActivity {
	/**
	 * Both are set in onCreate: sdcard to the external storage root, and encryptedFolder to the
	 * "Encrypted" subfolder of the vault location.
	 */
	private static File sdcard, encryptedFolder;

	/**
	 * files mirrors the folder in currentDir and encFiles mirrors encryptedFolder, both in
	 * list-position order. The adapters read these fields directly, so FilesLoader can replace the
	 * files object and the list shows it on the next notify.
	 */
	private ArrayList<MFile> files = new ArrayList<MFile>(),
			encFiles = new ArrayList<MFile>();

	private File currentDir;
	private MyAdapter adapter;
	private EncAdapter encAdapter;
	ListView fileManagerList, encFilesList;
	AlertDialog optsDialog, encDialog, renameDialog, encRenameDialog;
	ProgressDialog pDialog;

	ViewPager viewPager;
	/**
	 * selectedPos indexes files or encFiles, depending on which list was tapped last. optWhich and
	 * encWhich hold the radio choice of the matching options dialog and persist between showings
	 * because the dialogs are reused.
	 */
	int selectedPos, optWhich = 0, encWhich = 0;
	EditText renText, encRenText;
	private EncUtils enc;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle("Encryption");
		enc = new EncUtils();
		setContentView(R.layout.enc_filemanager);
		sdcard = Environment.getExternalStorageDirectory();
		// The storage root is both the starting folder and the point where Back stops climbing to
		// parent folders.
		currentDir = sdcard;
		encryptedFolder = new File(prefs.getVaultLoc(), "Encrypted");
		// The return value of mkdirs is ignored; it is false when the folder already exists, which
		// is harmless here.
		encryptedFolder.mkdirs();
		adapter = new MyAdapter(EncFileManager.this);

		encAdapter = new EncAdapter(EncFileManager.this);

		setupView();

		pDialog = new ProgressDialog(EncFileManager.this);

		// The retained list and the folder it lists come from onRetainNonConfigurationInstance, so
		// renames and deletes after a rotation resolve against that folder.
		Object data = getLastNonConfigurationInstance();
		// The array is unpacked in the same order onRetainNonConfigurationInstance packs it: index
		// 0 is the list, index 1 is the folder.
		if (data != null) {
			files = (ArrayList<MFile>) ((Object[]) data)[0];
			currentDir = (File) ((Object[]) data)[1];
		} else {
			loadDirectory();
		}
		// The encrypted list is not retained, so it is rescanned on every create, rotation
		// included.
		loadEncFiles();
	}

	protected void setupView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		viewPager.setAdapter(new MyPagerAdapter());

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						// Only pages 0 and 1 exist, matching MyPagerAdapter.getCount, so no other
						// case needs a title.
						switch (arg0) {
						case 0:
							setTitle("All Files");
							break;
						case 1:
							setTitle("Encrypted Files");
							break;
						}
					}

				});

		// The two lists are built in code rather than inflated; MyPagerAdapter hands these same
		// instances to the pager as its pages.
		fileManagerList = new ListView(this);
		fileManagerList.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		encFilesList = new ListView(this);
		encFilesList.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		encFilesList.setAdapter(encAdapter);
		encFilesList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedPos = arg2;
				encOptsDialog();
			}
		});

		fileManagerList.setAdapter(adapter);

		fileManagerList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A directory tap descends by appending the entry's title to currentDir and
				// reloading. A file tap only records the position and opens the options dialog.
				MFile file = files.get(arg2);
				if (file.isFile) {
					selectedPos = arg2;
					showOptsDialog();
				} else {
					currentDir = new File(currentDir, file.title);
					loadDirectory();
				}
			}
		});
	}

	private void showEncList() {
		viewPager.setCurrentItem(1);
	}

	private void showFileList() {
		viewPager.setCurrentItem(0);
	}

	private void encRenameDialog() {
		// The dialog and its EditText are built on first use and kept; each later call only
		// refills the text and shows it again.
		if (encRenameDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(EncFileManager.this);

			encRenText = new EditText(EncFileManager.this);
			encRenText.setMaxLines(1);
			encRenText.setInputType(InputType.TYPE_CLASS_TEXT);
			b.setView(encRenText);

			b.setMessage("Enter new name of the file and click save");

			b.setPositiveButton("Save",
					new AlertDialog.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							String newName = encRenText.getText().toString();
							if (newName.length() > 0) {
								FileUtils.IO.renameFile(new File(encryptedFolder,
										encFiles.get(selectedPos).title),
										new File(encryptedFolder, newName
												+ encFiles.get(selectedPos).splitTitle[1]),false);
								// The whole folder is rescanned after a rename instead of patching
								// encFiles in place.
								loadEncFiles();
							} else {
								Toast.makeText(getApplicationContext(),
										"Please enter a file name",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			b.setNegativeButton("Cancel",
					new AlertDialog.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.dismiss();
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			encRenameDialog = b.create();
		}
		// The field is prefilled on every show because the reused EditText would otherwise keep
		// the text from the previous file.
		encRenText.setText(encFiles.get(selectedPos).splitTitle[0]);
		encRenameDialog.show();
	}

	private void fileRenameDialog() {
		if (renameDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(EncFileManager.this);

			renText = new EditText(EncFileManager.this);
			renText.setMaxLines(1);
			renText.setInputType(InputType.TYPE_CLASS_TEXT);
			b.setView(renText);

			b.setMessage("Enter new name of the file and click save");

			b.setPositiveButton("Save",
					new AlertDialog.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							// As in the encrypted rename, an empty name is refused.
							if (renText.getText().length() == 0) {
								Toast.makeText(getApplicationContext(),
										"Please enter a file name",
										Toast.LENGTH_SHORT).show();
								return;
							}
							FileUtils.IO.renameFile(
									new File(currentDir,
											files.get(selectedPos).title),
									new File(currentDir, renText.getText()
											.toString()
											+ files.get(selectedPos).splitTitle[1]),
									false);
							// As with the encrypted rename, the listing is rebuilt by a fresh
							// FilesLoader rather than edited in place.
							loadDirectory();
						}
					});

			b.setNegativeButton("Cancel",
					new AlertDialog.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.dismiss();
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			renameDialog = b.create();
		}
		// The text is refreshed for the currently selected file each time, since the cached
		// dialog's EditText outlives a single use.
		renText.setText(files.get(selectedPos).splitTitle[0]);
		renameDialog.show();
	}

	private void encOptsDialog() {
		if (encDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(EncFileManager.this);
			CharSequence[] items = { "Decrypt", "Rename", "Delete" };
			// encWhich is this dialog's own choice, updated when an item is tapped. Pressing Okay
			// without tapping acts on the index chosen last in this dialog.
			b.setSingleChoiceItems(items, encWhich,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							encWhich = whichButton;
						}
					});
			b.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (encWhich) {
							case 0:
								new DecryptFiles().execute();
								break;
							case 1:
								encRenameDialog();
								break;
							case 2:
								// The result of delete is not checked, so the entry leaves
								// encFiles and the list even if the file stays on disk.
								new File(encryptedFolder,
										encFiles.get(selectedPos).title)
										.delete();
								encFiles.remove(selectedPos);
								encAdapter.notifyDataSetChanged();
								break;
							}
						}
					});
			b.setNegativeButton("Cancel",
					new AlertDialog.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.dismiss();
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			encDialog = b.create();
		}

		// The title is reset on each show, so the reused dialog names the file that was just
		// tapped.
		encDialog.setTitle(encFiles.get(selectedPos).title);
		encDialog.show();
	}

	private void showOptsDialog() {
		if (optsDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(EncFileManager.this);
			CharSequence[] items = { "View", "Encrypt", "Rename", "Delete" };
			b.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							optWhich = whichButton;
						}
					});
			b.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (optWhich) {
							case 0:
								// A failure here, such as an unknown type, opens nothing and says so.
								try {
									// The Uri is built from currentDir plus title, while the MIME
									// type is looked up through MediaFile from the entry's
									// fullPath.
									Uri uri = Uri.fromFile(new File(currentDir,
											files.get(selectedPos).title));
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setDataAndType(
											uri,
											MediaFile
													.getFileType(files
															.get(selectedPos).fullPath).mimeType);
									startActivity(Intent.createChooser(i,
											"View"));
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Unable to open this file",
											Toast.LENGTH_SHORT).show();
								}
								break;
							case 1:
								new EncryptFiles().execute();
								break;
							case 2:
								fileRenameDialog();
								break;
							case 3:
								// As with the encrypted delete, the list entry is removed whether
								// or not the delete succeeded.
								new File(currentDir,
										files.get(selectedPos).title).delete();
								files.remove(selectedPos);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					});
			b.setNegativeButton("Cancel",
					new AlertDialog.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.dismiss();
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			optsDialog = b.create();
		}

		// The title is set per show, because optsDialog is created once and reused for every file.
		optsDialog.setTitle(files.get(selectedPos).title);
		optsDialog.show();
	}

	private void loadEncFiles() {
		encFiles.clear();
		// list() returns null when the folder cannot be listed; encFiles then stays empty and the
		// list simply shows nothing.
		if (encryptedFolder != null) {
			String[] list = encryptedFolder.list();
			if (list != null) {
				for (String x : list) {
					encFiles.add(new MFile(new File(encryptedFolder, x)));
				}
			}
		}
		encAdapter.notifyDataSetChanged();
	}

	private FilesLoader filesLoader;

	private void loadDirectory() {
		// On the first call filesLoader is still null and the resulting exception is swallowed.
		// Later calls cancel a load still running, so a slower earlier listing does not land after
		// the new one.
		try {
			if (filesLoader.getStatus().equals(AsyncTask.Status.RUNNING)) {
				filesLoader.cancel(true);
			}
		} catch (Exception e) {
		}
		filesLoader = new FilesLoader();
		filesLoader.execute(currentDir.getAbsolutePath());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back on the encrypted page first returns to the file page, and the key is not passed
			// on.
			if (viewPager.getCurrentItem() == 1) {
				showFileList();
				return false;
			}
			// Below the storage root, Back climbs one level and reloads. At the root the case
			// falls through to default, so the base activity handles the key.
			if (!currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) {
				currentDir = currentDir.getParentFile();
				loadDirectory();
				return false;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// currentDir is retained along with the list, so actions after a rotation resolve names
		// against the folder the list was built from.
		return new Object[] { files, currentDir };
	}

	public ArrayList<MFile> specialSortFolderFileName(ArrayList<MFile> file) {
		// Entries whose length is 0 sort first. If ob1.length is 0 and ob2.length is 5, ret
		// becomes -1 and ob1 comes first. If both or neither are 0, ret stays 0 and the first
		// parts of splitTitle are compared ignoring case, giving -1, 0 or 1.
		Collections.sort(file, new Comparator<MFile>() {
			@Override
			public int compare(MFile ob1, MFile ob2) {
				int ret = 0;
				if (ob1.length == 0) {
					ret--;
				}
				if (ob2.length == 0) {
					ret++;
				}
				if (ret == 0) {
					if (ob1.splitTitle[0].compareToIgnoreCase(ob2.splitTitle[0]) > 0) {
						ret++;
					} else if (ob1.splitTitle[0]
							.compareToIgnoreCase(ob2.splitTitle[0]) < 0) {
						ret--;
					} else {
						ret += 0;
					}
				}
				return ret;
			}
		});
		return file;
	}

	public class EncAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public EncAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return encFiles.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the MFile; callers index encFiles themselves, as
			// the click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row has its child views looked up once and stored in a
			// ViewHolder tag, and a reused row takes them from that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.encfilemanager_listview, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.textView1);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.folder = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.data = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MFile f = encFiles.get(position);
			holder.title.setText(f.splitTitle[0]);
			if (f.image == null) {
				holder.icon.setImageResource(f.icon);
			} else {
				holder.icon.setImageBitmap(f.image);
			}
			// Every field is set on both branches because a recycled row may carry a file's size
			// or a folder's arrow from its previous item.
			if (f.isFile == true) {
				holder.folder.setImageBitmap(null);
				holder.data.setText(Formatter.formatFileSize(
						getApplicationContext(), f.length));
				holder.data.setVisibility(View.VISIBLE);
			} else {
				holder.folder.setImageResource(R.drawable.arrow);
				holder.data.setText("");
				holder.data.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public MyAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			// As in EncAdapter, the position stands in for the item, and the click listener reads
			// files itself.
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
						R.layout.encfilemanager_listview, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.textView1);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.folder = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.data = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// MyAdapter binds rows exactly as EncAdapter does, but from files instead of encFiles.
			MFile f = files.get(position);
			holder.title.setText(f.splitTitle[0]);
			if (f.image == null) {
				holder.icon.setImageResource(f.icon);
			} else {
				holder.icon.setImageBitmap(f.image);
			}
			if (f.isFile == true) {
				holder.folder.setImageBitmap(null);
				holder.data.setText(Formatter.formatFileSize(
						getApplicationContext(), f.length));
				holder.data.setVisibility(View.VISIBLE);
			} else {
				holder.folder.setImageResource(R.drawable.arrow);
				holder.data.setText("");
				holder.data.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView title;
		TextView data;
		ImageView icon;
		ImageView folder;
	}

	private class DecryptFiles extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			try {
				// The decrypted copy keeps the encrypted entry's title and is written directly
				// into the external storage root. A thrown exception leaves b false, so it is
				// reported like any other failure.
				b = enc.decryptAndCopy(new File(encryptedFolder, encFiles
						.get(selectedPos).title), new File(Environment
						.getExternalStorageDirectory(), encFiles
						.get(selectedPos).title));
			} catch (Exception e) {
			}
			return b;
		}

		@Override
		protected void onPreExecute() {
			pDialog.setTitle("Decrypting");
			pDialog.setMessage("Decrypting file... Please wait...");
			// The progress dialog cannot be cancelled, so the user cannot leave it while the task
			// reads selectedPos and the lists.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.hide();
			if (result) {
				Toast.makeText(getApplicationContext(),
						"File Decrypted to /sdcard/", Toast.LENGTH_SHORT)
						.show();
				// The decrypted copy goes to the storage root under the same title. It is added to
				// files only when the root is listed, and the encrypted entry is then removed by
				// selectedPos.
				if (currentDir.getAbsolutePath().equals(
						Environment.getExternalStorageDirectory().getAbsolutePath()))
					files.add(new MFile(new File(Environment
							.getExternalStorageDirectory(), encFiles
							.get(selectedPos).title)));
				adapter.notifyDataSetChanged();
				encFiles.remove(selectedPos);
				encAdapter.notifyDataSetChanged();
			} else
				Toast.makeText(getApplicationContext(),
						"File Decryption Failed", Toast.LENGTH_SHORT).show();
		}

	}

	private class EncryptFiles extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			try {
				b = enc.encryptAndCopy(new File(currentDir, files.get(
						selectedPos).title), new File(encryptedFolder,
						files.get(selectedPos).title));
			} catch (Exception e) {
			}
			return b;
		}

		@Override
		protected void onPreExecute() {
			// The shared pDialog is reconfigured before each show because decrypt and encrypt use
			// the same instance with different texts.
			pDialog.setTitle("Encrypting");
			pDialog.setMessage("Encrypting file... Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.hide();
			if (result) {
				Toast.makeText(getApplicationContext(),
						"File Encrypted",
						Toast.LENGTH_SHORT).show();
				// The add reads files.get(selectedPos) before the remove on the next lines;
				// reversing the order would name the wrong entry or run past the end.
				encFiles.add(new MFile(new File(encryptedFolder, files.get(
						selectedPos).title)));
				encAdapter.notifyDataSetChanged();
				files.remove(selectedPos);
				adapter.notifyDataSetChanged();
			} else
				Toast.makeText(getApplicationContext(),
						"File Encryption Failed", Toast.LENGTH_SHORT).show();
		}

	}

	private class FilesLoader extends AsyncTask<String, Void, ArrayList<MFile>> {

		@Override
		protected ArrayList<MFile> doInBackground(String... params) {
			ArrayList<MFile> mfile = null;
			File x = new File(params[0]);
			// An unreadable folder yields null, which onPostExecute turns into a toast while
			// leaving files empty.
			if ((x != null) && x.canRead()) {
				mfile = new ArrayList<MFile>();
				String files[] = x.list();
				for (int i = 0, size = files.length; i < size; ++i) {
					mfile.add(new MFile(new File(currentDir, files[i])));
				}
				return mfile;
			}
			return mfile;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the listing starts, so the old folder's entries
			// disappear at once instead of staying tappable during the load.
			files.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ArrayList<MFile> result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(),
						"Cannot read this directory", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The sorted result replaces the files object; the adapter sees it because it
				// reads the outer field on every call.
				files = result;
				files = specialSortFolderFileName(files);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view itself, as instantiateItem returns it, so
			// identity is the test.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View collection, int arg0) {
			View v = null;
			switch (arg0) {
			case 0:
				// The pager receives the prebuilt list instances, so destroyItem only detaches
				// them, and they can be added back later with their state intact.
				v = fileManagerList;
				break;
			case 1:
				v = encFilesList;
				break;
			}
			((ViewPager) collection).addView(v, 0);

			return v;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String s = "";
			// These titles match the ones onPageSelected sets on the activity when a page is
			// selected.
			switch (position) {
			case 0:
				s = "All Files";
				break;
			case 1:
				s = "Encrypted Files";
				break;
			}
			return s;
		}
	}
}
