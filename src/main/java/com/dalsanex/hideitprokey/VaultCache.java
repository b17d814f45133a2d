/*
 * Keeps decoded bitmaps of twelve vault tile drawables in a static map keyed by drawable id.
 * addToCache decodes them all on a minimum-priority thread, but only while the map is still empty.
 * get returns null for a bitmap that is missing or recycled.
 */
package com.dalsanex.hideitprokey;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.SparseArrayCompat;

public class VaultCache {
	public static SparseArrayCompat<Bitmap> cacheMap = new SparseArrayCompat<Bitmap>();
	public static final Integer[] images = new Integer[] {R.drawable.vault_pic,R.drawable.vault_video,R.drawable.vault_music,R.drawable.vault_apps,R.drawable.vault_lockapps,R.drawable.vault_filemanager,R.drawable.vault_browser, R.drawable.vault_message
		, R.drawable.vault_notes, R.drawable.vault_enc, R.drawable.vault_settings, R.drawable.vault_help };
	
	public static void addToCache(final Resources res) {
		Thread t = new Thread() {
			public void run() {
				// Any entry at all makes this skip, so a second call adds nothing.
				if (cacheMap.size() != 0)
					return;
				for (int i = 0, size = images.length; i < size; i++) {
					put(images[i], BitmapFactory.decodeResource(res, images[i]));
				}
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public static Bitmap get(Integer id) {
		Bitmap bm = cacheMap.get(id);
		if (bm != null) {
			if (bm.isRecycled())
				bm = null;
		}
		return bm;
	}

	public static synchronized void put(Integer id, Bitmap bitmap) {
		cacheMap.put(id, bitmap);
	}
}
