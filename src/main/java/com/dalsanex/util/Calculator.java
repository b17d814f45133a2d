/*
 * Shows folder and file statistics in dialogs. The two AsyncTasks open a progress dialog as soon
 * as they are constructed, compute a summary string off the main thread, then dismiss the progress
 * and show the string in a plain OK dialog; any failure becomes a fixed error message.
 * showFileDetails runs synchronously, building parallel title and value lists that DetailsAdapter
 * renders as list rows inside a dialog.
 */
package com.dalsanex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;

public class Calculator {

	public static void startCalculation(Activity ctx, String path) {
		new CalculateDetails(ctx).execute(path);
	}

	public static void startCalculationForParent(Activity ctx, String path) {
		new CalculateParentDetails(ctx).execute(path);
	}

	static void showDialog(Activity mContext, String msg) {
		new AlertDialog.Builder(mContext).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new OnClickListener() {
					public void onClick(DialogInterface d, int arg1) {
						d.dismiss();
					}
				}).create().show();

	}

	private static class CalculateParentDetails extends
			AsyncTask<String, Void, String> {
		ProgressDialog progress;
		Activity activity;
		private boolean isCancelled = false;

		private CalculateParentDetails(Activity ctx) {
			this.activity = ctx;
			// The progress dialog is shown at construction rather than in onPreExecute, so the
			// task has to be created on the UI thread.
			progress = new ProgressDialog(activity);
			progress.setMessage(activity.getString(R.string.please_wait));
			progress.show();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... path) {
			String s = "Error Occurred , Please retry";
			try {
				File dir = new File(path[0]);
				Long size = 0L;
				int dirs, files = 0;
				// An unreadable or missing path returns the error text before any listing.
				if (dir == null || !dir.canRead()) {
					return "Error Occurred , Please retry";
				}
				// Only folders at the top level are counted. A null listing throws and falls back to
				// the error text.
				File children[] = dir.listFiles(FileUtils.Filters.nonHiddenFoldersFilter());
				dirs = children.length;
				for (File child : children) {
					// Each folder adds the names its filter accepts and its size; two folders
					// holding 3 and 4 files report Folders: 2 and Files: 7 files.
					files += child.list(FileUtils.Filters.nonHiddenFileNameFilter()).length;
					size += FileUtils.Calculate.sizeOfDirectory(child);
				}
				String sizeStr = FileUtils.Calculate.sizeToStr(size);
				s = "Folders: " + dirs + "\nFiles: " + files + " files"
						+ "\nTotal size: " + sizeStr;

			} catch (Exception e) {
				// Any exception, such as a child folder whose list() returns null, yields the
				// preset error string.
				return s;

			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A cancelled task skips the result dialog; exceptions while dismissing or
				// showing, for example after the activity has closed, are swallowed.
				if (!isCancelled) {
					progress.dismiss();
					showDialog(activity, result);
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected void onCancelled() {
			// Marks the task so a late onPostExecute shows nothing, then closes the progress
			// dialog.
			isCancelled = true;

			try {
				progress.dismiss();
			} catch (Exception e) {

			}

		}

	}

	private static class CalculateDetails extends
			AsyncTask<String, Void, String> {
		ProgressDialog progress;
		Activity activity;
		private boolean isCancelled = false;

		public CalculateDetails(Activity ctx) {
			this.activity = ctx;
			progress = new ProgressDialog(activity);
			progress.setMessage(activity.getString(R.string.please_wait));
			progress.show();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... path) {
			String s = "Error Occurred , Please retry";
			try {
				File dir = new File(path[0]);
				// The size covers whatever sizeOfDirectory counts, while the file count is only
				// the top-level entries the filter accepts.
				Long size = FileUtils.Calculate.sizeOfDirectory(dir);
				String sizeStr = FileUtils.Calculate.sizeToStr(size);
				int files = -1;
				files = dir.listFiles(FileUtils.Filters.nonHiddenFileNameFilter()).length;
				s = "Files: " + files + "\nTotal size: " + sizeStr;

			} catch (Exception e) {
				return s;

			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!isCancelled) {
					progress.dismiss();
					showDialog(activity, result);
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected void onCancelled() {
			isCancelled = true;

			try {
				progress.dismiss();
			} catch (Exception e) {

			}

		}

	}

	public static void showFileDetails(String filepath, Context ctx) {
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> details = new ArrayList<String>();
		File f = new File(filepath);
		// Each title added is followed by exactly one detail, keeping the two lists index-aligned
		// for the adapter.
		titles.add("Name");
		details.add(HIPEncoder.decodeName(f.getName()));
		titles.add("Last Modified");
		details.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
				f.lastModified()));
		Options opt = new BitmapFactory.Options();
		// Bounds-only decoding reads the image header without allocating pixels; for non-images
		// outWidth stays non-positive and the Dimensions row is left out.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
		if (opt.outWidth > 0) {
			titles.add(ctx.getString(R.string.Dimensions));
			details.add(opt.outWidth + "x" + opt.outHeight);
		}
		Long b = f.length();
		titles.add(ctx.getString(R.string.file_size));
		// For a 2048-byte file the row reads the sizeToStr text followed by (2048 bytes).
		details.add(FileUtils.Calculate.sizeToStr(b) + " (" + b + " bytes)");
		ListView lv = new ListView(ctx);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setAdapter(new DetailsAdapter(titles, details, ctx));
		Builder b1 = new Builder(ctx);
		b1.setView(lv);
		b1.setTitle(R.string.Details);
		b1.setPositiveButton(android.R.string.ok, new OnClickListener() {
			public void onClick(DialogInterface d, int arg1) {
				d.dismiss();
			}
		});
		b1.create().show();
	}
	private static class DetailsAdapter extends BaseAdapter {
		ArrayList<String> titles, details;
		LayoutInflater mInflater;

		public DetailsAdapter(ArrayList<String> titles,
				ArrayList<String> desc, Context c) {
			this.titles = titles;
			details = desc;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return titles.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not row data; rows are read straight from the two lists
			// in getView.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given and inflates a new one only otherwise.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.filemanager_detailsview, parent, false);
			}
			
			TextView title = (TextView) convertView.findViewById(com.tallevik.R.id.textView1);
			TextView desc = (TextView) convertView.findViewById(R.id.textView2);

			title.setText(titles.get(position));
			desc.setText(details.get(position));
			return convertView;
		}
	}

}
