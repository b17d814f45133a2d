/*
 * A file browser rooted at external storage. current holds the open folder, and load rebuilds
 * files from it and refreshes FilesAdapter. Each action (open, back, rename, delete, new folder)
 * changes current or the disk, then calls load. Tapping a file hands it to another app by MIME
 * type. The long-press menu and the options menu go through MyDialogs and Calculator, whose
 * listeners call back into this activity.
 */
package com.dalsanex.hideitprokey.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MyDialogs;

import java.io.File;
import java.util.ArrayList;

/**
 * Browses the storage: folders open, back goes up, a file opens in its viewer; a long press
 * offers rename, delete and details.
 */
public class FileManager extends LogoutActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Back climbs no higher than root; at root the key falls through to the usual handling.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	private File current = root;
	/**
	 * The rows on screen, with folders first; FilesAdapter reads them by position.
	 */
	private final ArrayList<MFile> files = new ArrayList<MFile>();
	private FilesAdapter adapter;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.filemanager);
		adapter = new FilesAdapter();
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setEmptyView(findViewById(R.id.textView1));
		lv.setOnItemLongClickListener(this);
		load();
	}

	private void load() {
		files.clear();
		// Dot-prefixed names are left out. listFiles returns null for a folder it cannot read,
		// which leaves the list empty and shows the empty view.
		File[] list = current.listFiles(FileUtils.Filters.nonHiddenFilter());
		if (list != null) {
			// Folders are taken from the order-0 sort (name A-Z); files are added after them,
			// taken from list.
			for (File f : FileUtils.Sort.sort(list, 0))
				if (f.isDirectory())
					files.add(new MFile(f));
			for (File f : list)
				if (f.isFile())
					files.add(new MFile(f));
		}
		setTitle(current.getAbsolutePath());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MFile f = files.get(position);
		// Tapping a folder opens it in place instead of starting another app.
		if (!f.isFile) {
			current = new File(f.fullPath);
			load();
			return;
		}
		MediaFile.MediaFileType type = MediaFile.getFileType(f.fullPath);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(f.fullPath)), type == null ? "*/*" : type.mimeType);
		try {
			startActivity(i);
		} catch (Exception e) {
			showError(R.string.no_app_to_open);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final MFile f = files.get(position);
		String[] opts = { getString(R.string.Rename), getString(R.string.Delete), getString(R.string.Details) };
		new AlertDialog.Builder(this).setTitle(f.title).setItems(opts, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into opts: 0 rename, 1 delete, 2 details. Details shows file
				// details for a file and starts a size calculation for a folder.
				if (which == 0)
					rename(f);
				else if (which == 1)
					delete(f);
				else if (f.isFile)
					Calculator.showFileDetails(f.fullPath, FileManager.this);
				else
					Calculator.startCalculation(FileManager.this, f.fullPath);
			}
		}).show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	private void rename(final MFile f) {
		MyDialogs.showRenameDialog(this, f.title, new MyDialogs.OnSelectionListener() {
			public void onSelected(String name) {
				File from = new File(f.fullPath);
				// The name is trimmed and a blank one is refused. The file is renamed within the
				// same folder, and an existing name is never overwritten, because overwrite is
				// false.
				if (name.trim().length() == 0 || !FileUtils.IO.renameFile(from, new File(from.getParentFile(), name.trim()), false))
					showError(R.string.error_rename_file);
				// The list is reloaded after success and after failure alike, so it always matches
				// the disk.
				load();
			}

			public void onDismissed() {
			}

			public void onCancelled() {
			}
		});
	}

	private void delete(final MFile f) {
		MyDialogs.deleteConfirmDialog(this, getString(R.string.delete_file, f.title), new MyDialogs.OnDeleteConfirmedListener() {
			public void onConfirmed() {
				File file = new File(f.fullPath);
				// A folder is deleted recursively; a file with a single delete.
				if (!(f.isFile ? FileUtils.IO.deleteFile(file) : FileUtils.IO.deleteDirectory(file)))
					showError(R.string.error_delete_files);
				load();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filemanager, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.createFolder:
			MyDialogs.createFolderDialog(this, new MyDialogs.OnSelectionListener() {
				public void onSelected(String name) {
					// mkdir creates one level only, and fails if the name already exists.
					if (!new File(current, name).mkdir())
						showError(R.string.error_create_folder);
					load();
				}

				public void onDismissed() {
				}

				public void onCancelled() {
				}
			}, current.getAbsolutePath());
			return true;
		case R.id.details:
			Calculator.startCalculation(this, current.getAbsolutePath());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up only while below root; at root it falls through, so the activity closes as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && !current.equals(root) && current.getParentFile() != null) {
			current = current.getParentFile();
			load();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FilesAdapter extends BaseAdapter {
		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View row, ViewGroup parent) {
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.filemanager_listview, parent, false);
			MFile f = files.get(position);
			// An image's thumbnail is decoded once, inside getView, and kept on its MFile.
			// inSampleSize 8 decodes at 1/8 of each side, so 4000x3000 becomes 500x375. A failed
			// decode leaves image null and is retried on the next getView.
			if (f.isImage() && f.image == null) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 8;
				f.setBitmap(BitmapFactory.decodeFile(f.fullPath, o));
			}
			ImageView icon = (ImageView) row.findViewById(R.id.imageView1);
			if (f.image != null)
				icon.setImageBitmap(f.image);
			else
				icon.setImageResource(f.icon);
			((TextView) row.findViewById(R.id.textView1)).setText(f.title);
			((TextView) row.findViewById(R.id.textView2)).setText(f.isFile ? FileUtils.Calculate.sizeToStr(f.length) : "");
			return row;
		}
	}
}
