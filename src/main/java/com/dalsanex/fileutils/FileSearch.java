/*
 * Searches a folder tree on a background thread for entries whose name exactly matches a given
 * name. It reports each match's absolute path to a listener and then reports completion. The
 * Handler is created in the constructor, so callbacks run on the thread that built the object, and
 * that thread needs a Looper. startSearch starts a thread that runs the recursive doSearch and
 * posts onFinish last.
 */
package com.dalsanex.fileutils;

import android.os.Handler;
import android.util.Log;

import java.io.File;

public class FileSearch {
	public String fileName;
	public boolean isFolder;
	public String scanInFolder;
	public String currentFile;
	public String finishFile;
	public fileSearchListener listener;
	private Handler handle;

	Runnable onFinish = new Runnable() {

		@Override
		public void run() {
			listener.onFinish();
		}
	};

	/**
	 * This class gives you ability to search for any file in any folder
	 * 
	 * @param fileName
	 *            The filename to search for
	 * @param isFolder
	 *            true if you're looking for a folder
	 * @param scanInFolder
	 *            The Folder path to scan in
	 * @param listener
	 *            The objects listener that implements {@link fileSearchListener}
	 */
	public FileSearch(String fileName, boolean isFolder, String scanInFolder,
			fileSearchListener listener) {
		this.fileName = fileName;
		this.isFolder = isFolder;
		this.scanInFolder = scanInFolder;
		this.listener = listener;
		handle = new Handler();
		Log.i("Searcher", "Searching for " + fileName);
	}

	/**
	 * Starts the search on a background thread.
	 */
	public void startSearch() {
		Thread t = new Thread() {
			@Override
			public void run() {
				File f = new File(scanInFolder);
				Log.i("Searcher", "scanning:" + scanInFolder);
				doSearch(f);
				// This is posted after every update post, so the listener sees all matches before
				// onFinish.
				handle.post(onFinish);
			}
		};
		t.start();

	}

	private Runnable getUpdateRunnable(final String currentFile) {
		return new Runnable() {
			@Override
			public void run() {
				listener.onUpdate(currentFile);
			}
		};
	}

	/** doSearch() is the recursive method that actually searches for the file */
	public void doSearch(File f) {
		// if can not read the file cancel operation
		if (f == null)
			return;
		if (!f.canRead())
			return;

		// run through all files and folders and recursively search files
		File[] files = f.listFiles();
		// listFiles returns null on an I/O error or for a non-directory, and that ends this
		// branch.
		if (files == null)
			return;
		for (File x : files) {
			if (x.isDirectory()) {
				// A matching folder is reported but not searched inside. When isFolder is false,
				// files match by name and every folder is searched.
				if (isFolder && x.getName().equals(fileName))
					handle.post(getUpdateRunnable(x.getAbsolutePath()));
				else
					doSearch(x);
			} else {
				if (x.getName().equals(fileName))
					handle.post(getUpdateRunnable(x.getAbsolutePath()));
			}
		}

	}

	/** Interface for FileSearch class */
	public interface fileSearchListener {
		public void onFinish();

		public void onUpdate(String currentFile);
	}

}
