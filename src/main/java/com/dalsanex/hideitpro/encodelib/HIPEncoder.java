/*
 * Converts between the names stored on disk and the names shown to users, and sorts file arrays
 * for display. encodeName Base64-encodes a name's bytes and appends the "~" marker. decodeName
 * uses that marker to choose between Base64 decoding and the extension-swap lookup in
 * reverseSwappedNames. The name sorts in Sort call decodeName on every comparison, so they order
 * files by their readable names rather than their encoded ones.
 */
package com.dalsanex.hideitpro.encodelib;

import com.dalsanex.base64.Base64;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class HIPEncoder {

    /**
     * Maps a stored extension back to the extension shown to the user. Keys include the leading
     * dot because decodeNameOld looks them up with the substring that starts at the last dot. The
     * second .bin entry replaces the first, so .bin is restored as .jpg.
     */
    static HashMap<String, String> reverseSwappedNames = new HashMap<String, String>();
    static {
        reverseSwappedNames.put(".bin", ".jpeg");// .bin to be interpreted as a
        // jpeg
        reverseSwappedNames.put(".bin", ".jpg");
        reverseSwappedNames.put(".dll", ".png");// .dll to be interpreted as a
        // png
        reverseSwappedNames.put(".dat", ".gif");// .dat to be interpreted as a
        // gif
        reverseSwappedNames.put(".bmp", ".cue");// .bmp to be interpreted as a
        // cue
    }

    /**
     * Appended by encodeName and stripped by decodeName before decoding, this marker separates
     * Base64 names from names handled by the extension swap.
     */
    static String filepad = "~";

    /**
     * A name ending in the marker loses its last character and is Base64 decoded, and the bytes
     * become text in the platform default charset, matching getBytes in encodeName. Any other name
     * goes through decodeNameOld.
     */
    public static String decodeName(String filename) {
        if (filename.endsWith(filepad)) {
            return new String(Base64.decodeFast(filename.substring(0, filename.length() - 1)));
        }
        return decodeNameOld(filename);
    }

    /**
     * Restores a swapped extension only when the last dot is at index 2 or later: "photo.dll" (dot
     * at 5) becomes "photo.png", while "a.dll" (dot at 1), ".dat" (dot at 0), names with no dot
     * (-1) and unlisted extensions come back unchanged.
     */
    private static String decodeNameOld(String filename) {
        String[] ret = new String[2];
        int dot = filename.lastIndexOf(".");
        if (dot > 1) {
            ret[0] = filename.substring(0, dot);
            ret[1] = filename.substring(dot);
            if (reverseSwappedNames.containsKey(ret[1])) {
                filename = ret[0] + reverseSwappedNames.get(ret[1]);
            }
        }
        return filename;
    }

    /**
     * Encode filename
     * 
     * @return encoded filename
     */
    public static String encodeName(String filename) {
        // The bytes use the platform default charset, and the trailing marker is how decodeName
        // later recognises the result as Base64.
        return Base64.encodeToString(filename.getBytes(), false) + filepad;
    }

    /**
     * Each helper sorts the given array in place with Arrays.sort and returns that same array, so
     * the caller's array and the return value show the same new order.
     */
    public static class Sort {
        public static final int SORT_NAME_ASC = 0;

        public static final int SORT_NAME_DESC = 1;

        public static final int SORT_DATE_ASC = 2;

        public static final int SORT_DATE_DESC = 3;

        public static final int SORT_SIZE_ASC = 4;

        public static final int SORT_SIZE_DESC = 5;

        static File[] sortFileByDateDesc(final File[] files) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }
            });
            return files;
        }

        static File[] sortFileByDateAsc(final File[] files) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
                }
            });
            return files;
        }

        static File[] sortFileBySizeAsc(final File[] files) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return new Long(o1.length()).compareTo(new Long(o2.length()));
                }
            });
            return files;
        }

        static File[] sortFileBySizeDesc(final File[] files) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return new Long(o2.length()).compareTo(new Long(o1.length()));
                }
            });
            return files;
        }

        static File[] sortFileByNameAsc(final File[] files) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(final File object1, final File object2) {
                    // Decoding happens inside every comparison, so sorting n files decodes names
                    // about n log n times. Because case is ignored, "Beach" and "beach" compare
                    // equal and keep their input order, since Arrays.sort on objects is stable.
                    String name1 = HIPEncoder.decodeName(object1.getName());
                    String name2 = HIPEncoder.decodeName(object2.getName());
                    return name1.compareToIgnoreCase(name2);
                }
            });
            return files;
        }

        static File[] sortFileByNameDesc(final File[] files) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(final File object1, final File object2) {
                    String name1 = HIPEncoder.decodeName(object1.getName());
                    String name2 = HIPEncoder.decodeName(object2.getName());
                    return name2.compareToIgnoreCase(name1);
                }
            });
            return files;
        }

        /**
         * Picks the helper for one of the six SORT_ constants; any other value, such as -1 or 6,
         * falls back to name ascending.
         */
        public static File[] sort(File[] f, int sortOrder) {
            File[] file;
            switch (sortOrder) {
                case SORT_NAME_ASC:
                    file = sortFileByNameAsc(f);
                    break;
                case SORT_NAME_DESC:
                    file = sortFileByNameDesc(f);
                    break;
                case SORT_DATE_ASC:
                    file = sortFileByDateAsc(f);
                    break;
                case SORT_DATE_DESC:
                    file = sortFileByDateDesc(f);
                    break;
                case SORT_SIZE_ASC:
                    file = sortFileBySizeAsc(f);
                    break;
                case SORT_SIZE_DESC:
                    file = sortFileBySizeDesc(f);
                    break;
                default:
                    file = sortFileByNameAsc(f);
            }
            return file;
        }
    }
}
