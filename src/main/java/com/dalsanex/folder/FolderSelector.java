/*
 * Lets the user browse directories, starting at the path extra or at external storage, and returns
 * a writable folder's absolute path as the result intent's action. The current folder is shared
 * state. Tapping an item moves into it, the back key moves to its parent, and each move goes
 * through refreshView. refreshView lists and sorts the folder again and updates the adapter, the
 * path label and the empty text. A menu item creates a subfolder in the current folder. Only
 * directories are listed, and dot-named ones are hidden when showHidden is false.
 */
package com.dalsanex.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.arrowview.ArrowView;
import com.dalsanex.fileutils.FileUtils;

import java.io.File;
import java.io.FileFilter;

public class FolderSelector extends Activity {

	private File current;
	private File sdcard;
	private File[] fileList = new File[0];
	private ListView lv;
	private MyAdapter adapter;
	private boolean showHidden = false;
	private FileFilter filter;
	private TextView noFolder;
	AlertDialog createFolder = null;
	ArrowView arrowView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.folderselector);

		sdcard = Environment.getExternalStorageDirectory();
		current = sdcard;
		String path = getIntent().getStringExtra("path");
		if (path != null) {
			File p = new File(path);
			// A path that does not exist is ignored, and browsing starts at external storage.
			if (p != null & p.exists()) {
				current = p;
			}
		}

		// Hidden folders are shown unless the caller passes false.
		showHidden = getIntent().getBooleanExtra("showHidden", true);

		// The filter must exist before the first listing below.
		setupFilter();

		try {
			fileList = current.listFiles(filter);
			fileList = FileUtils.Sort.sort(fileList, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter reads fileList directly, so assigning a new array and calling
		// notifyDataSetChanged is enough to update the list.
		adapter = new MyAdapter();

		// setupView must run after the adapter exists, because it attaches the adapter, and before
		// noFolder is used below.
		setupView();
		if (fileList == null || fileList.length == 0)
			noFolder.setVisibility(View.VISIBLE);
		else
			noFolder.setVisibility(View.GONE);

	}

	public void setupView() {

		noFolder = (TextView) findViewById(R.id.textView1);
		noFolder.setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.ListView01);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// An unreadable folder is refused with a toast, and current stays unchanged.
				if (fileList[arg2].canRead()) {
					current = fileList[arg2];
					refreshView();
				} else {
					showToast("Cannot read this folder,Please choose another folder");
				}

			}

		});

		Button selectFolder = (Button) findViewById(R.id.Button01);
		selectFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a writable folder can be returned; otherwise the user is asked to pick
				// another.
				if (current.canWrite())
					returnPath();
				else
					showToast("Please choose another folder. We do not have write access to this folder");
			}
		});

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// An optional btnTitle extra relabels the select button.
			String btnTitle = b.getString("btnTitle");
			if (btnTitle != null)
				selectFolder.setText(btnTitle);

		}

		Button cancel = (Button) findViewById(R.id.Button02);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();

			}

		});

		arrowView = (ArrowView) findViewById(R.id.arrowView1);
		arrowView.setArrowPosition(ArrowView.ARROW_BOTTOM_LEFT);
		arrowView.setText(current.getAbsolutePath());
		arrowView.setArrowSize(20);
		arrowView.setPadding(5);
		arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	public void returnPath() {
		// Result code -1 equals RESULT_OK, and the path travels in the intent's action string
		// rather than in its data.
		setResult(-1, new Intent().setAction(current.getAbsolutePath()));
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group, item id and order are all 1, and the id matches the case in
		// onOptionsItemSelected.
		menu.add(1, 1, 1, "Create Folder")
				.setIcon(R.drawable.ic_menu_add);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			createFolderDialog();
			break;

		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back moves up one level while the parent is readable. At the root, or when the
			// parent is unreadable, it cancels and closes.
			File f = current.getParentFile();
			if (f != null && f.canRead()) {
				current = f;
				refreshView();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		}

		// Every key, including a back press handled above, is reported as not consumed.
		return false;
	}

	public void refreshView() {
		fileList = current.listFiles(filter);
		if (fileList != null)
			fileList = FileUtils.Sort.sort(fileList, 0);
		arrowView.setText(current.getAbsolutePath());
		adapter.notifyDataSetChanged();
		if (fileList == null || fileList.length == 0)
			noFolder.setVisibility(View.VISIBLE);
		else
			noFolder.setVisibility(View.GONE);
	}

	public void createFolderDialog() {
		// The dialog is built once and reused, so its EditText keeps the name typed last time.
		if (createFolder == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final EditText text = new EditText(this);
			builder.setView(text);
			builder.setPositiveButton("Create Folder",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String folder = text.getText().toString();
							// mkdir returns false for an existing or empty name or when the folder
							// can't be written to, and only success refreshes the list.
							if (new File(current, folder).mkdir()) {
								showToast("Folder Created");
								refreshView();
							} else {
								showToast("Error Occured while creating the folder");
							}

						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			builder.setMessage("Enter name of folder");
			builder.setTitle("Create a new folder");
			createFolder = builder.create();
		}

		createFolder.show();
	}

	public void showToast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	public void setupFilter() {
		if (!showHidden)
			filter = new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// Names starting with a dot count as hidden.
					return (!pathname.getName().startsWith(".") && pathname
							.isDirectory());
				}
			};
		else
			filter = new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			};
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null fileList counts as zero rows.
			int i = 0;
			try {
				if (fileList != null)
					i = fileList.length;
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Recycled rows are reused, and only a new row is inflated.
			if (row == null) {
				row = getLayoutInflater().inflate(
						R.layout.folderselector_listview, null);
			}

			TextView tv = (TextView) row.findViewById(R.id.TextView01);
			tv.setText(fileList[position].getName());
			return row;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the File.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
