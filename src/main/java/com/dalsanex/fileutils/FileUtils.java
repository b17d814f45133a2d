/*
 * Static file helpers grouped into nested classes. IO handles names and moves, Filters drops
 * dot-prefixed names, Sort hands off to HIPEncoder, and Calculate handles sizes. renameFile tries
 * a plain rename first and falls back to moveDirectory, or to copyFile followed by a delete;
 * copyFile streams the data through HttpUtils' copy. A name ending in "~" counts as encoded, and
 * newFileName numbers it in its decoded form. Most failures come back as false or a printed stack
 * trace rather than as an exception.
 */
package com.dalsanex.fileutils;

import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.http.HttpUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers of the vault: names, moves that also work across storages, hidden-file filters,
 * sorting and sizes.
 */
public class FileUtils {

	/**
	 * The parent folders are created first so that a new path can be written. An IOException is
	 * only printed, and the caller gets no signal.
	 */
	public static void writeStringToFile(String data, File f, boolean append) {
		try {
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			FileWriter w = new FileWriter(f, append);
			w.write(data);
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static class IO {

		/**
		 * Splits "a.jpg" into {"a", ".jpg"}; a name with no extension gives {"a", ""}.
		 */
		public static String[] splitName(String name) {
			// A dot at index 0 counts as no extension, so ".nomedia" gives {".nomedia", ""}. The
			// split happens at the last dot, so "a.tar.gz" gives {"a.tar", ".gz"}.
			int dot = name.lastIndexOf('.');
			if (dot <= 0)
				return new String[] { name, "" };
			return new String[] { name.substring(0, dot), name.substring(dot) };
		}

		public static String getTitle(String name) {
			return splitName(name)[0];
		}

		/** The extension without its dot, "" when there is none. */
		public static String getExt(String name) {
			String ext = splitName(name)[1];
			return ext.length() > 0 ? ext.substring(1) : ext;
		}

		/**
		 * The file itself when free, else the first free "name (n).ext" beside it; an encoded
		 * name is numbered before encoding, so that it still decodes.
		 */
		public static File newFileName(File f) {
			if (!f.exists())
				return f;
			// A trailing "~" marks a name in HIPEncoder's encoding.
			boolean encoded = f.getName().endsWith("~");
			String[] parts = splitName(encoded ? HIPEncoder.decodeName(f.getName()) : f.getName());
			File next;
			int i = 1;
			// Numbering starts at 1: if "a.jpg" is taken, the next tried is "a (1).jpg", then "a
			// (2).jpg". The loop stops at the first name that does not exist.
			do {
				String name = parts[0] + " (" + i++ + ")" + parts[1];
				next = new File(f.getParentFile(), encoded ? HIPEncoder.encodeName(name) : name);
			} while (next.exists());
			return next;
		}

		public static boolean renameFile(File from, File to) {
			return renameFile(from, to, false);
		}

		/**
		 * Moves from to to, by copy and delete when a rename cannot (another storage). An existing
		 * target is replaced only with overwrite.
		 */
		public static boolean renameFile(File from, File to, boolean overwrite) {
			// A missing source, or an occupied target without overwrite, returns false before
			// anything on disk changes.
			if (!from.exists() || (to.exists() && !overwrite))
				return false;
			if (to.getParentFile() != null)
				to.getParentFile().mkdirs();
			// With overwrite, the old target is deleted first so that the rename below does not
			// meet an existing file.
			if (overwrite)
				to.delete();
			if (from.renameTo(to))
				return true;
			// For a directory, the fallback moves it into the target's parent under its old name,
			// then renames it there to the target name.
			if (from.isDirectory())
				return moveDirectory(from, to.getParentFile()) && new File(to.getParentFile(), from.getName()).renameTo(to);
			return copyFile(from, to, overwrite) && from.delete();
		}

		/** Moves dir into destParent, keeping its name; never into itself or below itself. */
		public static boolean moveDirectory(File dir, File destParent) {
			File dest = new File(destParent, dir.getName());
			try {
				// Appending a separator to both paths keeps "/a/bc" from passing as being under
				// "/a/b". A destination equal to or inside dir is refused.
				if ((dest.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator))
					return false;
			} catch (IOException e) {
				return false;
			}
			dest.getParentFile().mkdirs();
			// The fast rename is tried only when dest is free. Otherwise the contents are merged
			// into dest child by child, and files with the same name are overwritten.
			if (!dest.exists() && dir.renameTo(dest))
				return true;
			dest.mkdirs();
			boolean ok = true;
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory())
						ok &= moveDirectory(child, dest);
					else
						ok &= copyFile(child, new File(dest, child.getName()), true) && child.delete();
				}
			}
			// dir is deleted only if every child was moved; otherwise it stays, holding the
			// children that failed.
			return ok && dir.delete();
		}

		public static boolean copyFile(File from, File to) {
			return copyFile(from, to, false);
		}

		public static boolean copyFile(File from, File to, boolean overwrite) {
			if (to.exists() && !overwrite)
				return false;
			if (to.getParentFile() != null)
				to.getParentFile().mkdirs();
			try {
				InputStream in = new FileInputStream(from);
				OutputStream out = new FileOutputStream(to);
				new HttpUtils().copy(in, out);
				in.close();
				out.close();
				// The copy keeps the source's modification time.
				to.setLastModified(from.lastModified());
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		public static boolean deleteFile(File f) {
			return f.delete();
		}

		/**
		 * This recurses into subfolders, and failures on children are ignored. The result reports
		 * only whether dir itself was deleted, which fails while any child remains.
		 */
		public static boolean deleteDirectory(File dir) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory())
						deleteDirectory(child);
					else
						child.delete();
				}
			}
			return dir.delete();
		}
	}

	public static class Filters {

		/**
		 * Hidden here means a name that starts with a dot.
		 */
		private static boolean visible(File f) {
			return !f.getName().startsWith(".");
		}

		public static FileFilter nonHiddenFilter() {
			return new FileFilter() {
				public boolean accept(File f) {
					return visible(f);
				}
			};
		}

		public static FileFilter nonHiddenFileFilter() {
			return new FileFilter() {
				public boolean accept(File f) {
					// isFile is false for a path that does not exist, so a missing path passes
					// neither this filter nor the folders filter.
					return visible(f) && f.isFile();
				}
			};
		}

		public static FileFilter nonHiddenFoldersFilter() {
			return new FileFilter() {
				public boolean accept(File f) {
					return visible(f) && f.isDirectory();
				}
			};
		}

		public static FilenameFilter nonHiddenFileNameFilter() {
			return new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return !name.startsWith(".");
				}
			};
		}
	}

	public static class Sort {

		/** The orders of HIPEncoder.Sort: 0 is name A-Z. */
		public static File[] sort(File[] files, int order) {
			return HIPEncoder.Sort.sort(files, order);
		}
	}

	public static class Calculate {

		/**
		 * File lengths are summed through every level; a folder whose listFiles returns null adds
		 * 0.
		 */
		public static long sizeOfDirectory(File dir) {
			long size = 0;
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children)
					size += child.isDirectory() ? sizeOfDirectory(child) : child.length();
			}
			return size;
		}

		public static String sizeToStr(long size) {
			String[] units = { "B", "KB", "MB", "GB", "TB" };
			double s = size;
			int unit = 0;
			// The size is divided by 1024 until it falls below 1024 or reaches TB. For example,
			// 1536 gives "1.5 KB", and 5 PB stays at "5,120 TB". The pattern shows at most one
			// decimal.
			while (s >= 1024 && unit < units.length - 1) {
				s /= 1024;
				unit++;
			}
			return new DecimalFormat("#,##0.#").format(s) + " " + units[unit];
		}

		public static String[] getNameListFromFiles(File[] files) {
			String[] names = new String[files.length];
			for (int i = 0; i < files.length; i++)
				names[i] = files[i].getName();
			return names;
		}
	}
}
