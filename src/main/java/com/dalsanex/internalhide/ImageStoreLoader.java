/*
 * Loads image and video thumbnails off the UI thread and shows them in ImageViews. A display call
 * records the path last asked of each view and serves a MemCache hit at once. On a miss it clears
 * the view and pushes a request onto a stack, which one low-priority worker thread drains newest
 * first. The worker takes the content resolver's thumbnail or, failing that, a 160-pixel square
 * thumbnail of the file, caches it by path, and posts it to the UI thread only if the view still
 * maps to that path. The stack's monitor guards every push, pop and removal and carries the
 * wake-up signal.
 */
package com.dalsanex.internalhide;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.util.MemCache;

import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageStoreLoader {

	/**
	 * Weak keys let a view that is no longer referenced drop out. The value is the path most
	 * recently asked of that view, and the worker compares against it so a reused view never shows
	 * an older request's bitmap.
	 */
	private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	PhotosQueue photosQueue=new PhotosQueue();
	PhotosLoader photoLoaderThread=new PhotosLoader();
	private ContentResolver cr;
	public ImageStoreLoader(Context context){
		ImageUtils.getInstance(context);
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
	}

	public ImageStoreLoader(Context context, ContentResolver cr){
		this.cr = cr;
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
		ImageUtils.getInstance(context);
	}

	public void DisplayImageThumb(long id, String filepath, int rotation, Activity activity, ImageView imageView)
	{
		DisplayThumb(id, false, rotation, filepath, activity, imageView);
	}
	private void DisplayThumb(long id, boolean isVideo, int rotation, String filepath, Activity activity, ImageView imageView){
		// Recorded before the cache lookup so that a request still in flight for an earlier path
		// is ignored when it finishes.
		imageViews.put(imageView, filepath);
		Bitmap bitmap=MemCache.get(filepath);
		if(bitmap!=null)
			imageView.setImageBitmap(bitmap);
		else
		{
			queuePhoto(id, filepath, isVideo, rotation, activity, imageView);
			// Clearing hides whatever bitmap a reused view last held until the worker delivers
			// this one.
			imageView.setImageBitmap(null);
		}  
	}
	
	public void DisplayVideoThumb(long id, String filepath, Activity activity, ImageView imageView)
	{
		DisplayThumb(id, true, 0, filepath, activity, imageView);    
	}



	private class PhotoToLoad
	{
		public long id;
		public String filepath;
		public ImageView imageView;
		boolean isVideo;
		public int rotation;
		public PhotoToLoad(long id, String filepath, ImageView i, boolean isVideo, int rotation){
			this.id=id; 
			this.filepath=filepath; 
			imageView=i;
			this.isVideo = isVideo;
			this.rotation = rotation;
		}
	}




	private void queuePhoto(long id, String filepath, boolean isVideo, int rotation, Activity activity, ImageView imageView)
	{
		// Only the newest request per view stays pending, because earlier ones for this view are
		// dropped before the push.
		photosQueue.Clean(imageView);
		PhotoToLoad p=new PhotoToLoad(id, filepath, imageView, isVideo, rotation);
		synchronized(photosQueue.photosToLoad){
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		//start thread if it's not started yet
		if(photoLoaderThread.getState()==Thread.State.NEW)
			photoLoaderThread.start();
	}

	private Bitmap getBitmap(long id, String filepath, boolean isVideo, int rotation)
	{
		Bitmap b;
		if (!isVideo)
		{

			// The stored thumbnail for the id is tried first, and the square 160 decode of the
			// file runs only when that gives null.
			b=ImageUtils.getCursorImageThumbnail(cr, id);
			
			if (b==null)
			{
				b = ImageUtils.getSquareImageThumbnail(filepath, 160, rotation);
			}
			MemCache.put(filepath, b);  
		}
		else
		{
			b=ImageUtils.getCursorVideoThumbnail(cr, id);
			
			if (b==null)
			{
				b = ImageUtils.getSquareVideoThumbnail(filepath, 160);
			}
			MemCache.put(filepath, b);  
		}
		return b;
	}

	public void stopThread()
	{
		// A worker blocked in wait exits through InterruptedException, and one between loads exits
		// at the interrupted check. Because queuePhoto starts the thread only while it is NEW,
		// later requests are queued but not loaded.
		photoLoaderThread.interrupt();
	}

	class PhotosQueue
	{
		private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();

		public void Clean(ImageView image)
		{
			try{
				// The index advances only when nothing was removed, because removal shifts later
				// items down. The loader pops under the same lock.
				synchronized(photosToLoad){
				for(int j = 0 ;j<photosToLoad.size();){
					if(photosToLoad.get(j).imageView==image)
						photosToLoad.remove(j);
					else
						++j;
				}
				}
			}catch (Exception e) {
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while(true)
				{
					//thread waits until there are images in the 
					//queue to be loaded
					// The check and the wait hold the lock that push holds to notify, so no request
					// is missed between them.
					synchronized(photosQueue.photosToLoad){
						if(photosQueue.photosToLoad.size()==0)
							photosQueue.photosToLoad.wait();
					}
					if(photosQueue.photosToLoad.size()!=0)
					{
						PhotoToLoad photoToLoad;
						synchronized(photosQueue.photosToLoad){
							// Clean may empty the stack after the check above, so it is checked
							// again under the lock.
							if(photosQueue.photosToLoad.isEmpty())
								continue;
							photoToLoad=photosQueue.photosToLoad.pop();
						}
						try{
							Bitmap bmp=getBitmap(photoToLoad.id, photoToLoad.filepath, photoToLoad.isVideo, photoToLoad.rotation);
							MemCache.put(photoToLoad.filepath, bmp);
							String tag=imageViews.get(photoToLoad.imageView);
	
							if(tag!=null && tag.equals(photoToLoad.filepath)){
								BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad.imageView);
								// A context that is not an Activity throws ClassCastException
								// here, which the catch below swallows, so that view gets nothing.
								Activity a=(Activity)photoToLoad.imageView.getContext();
	
								a.runOnUiThread(bd);
							}
						}catch (Exception e) {
						}
					}
	
	
					// Thread.interrupted also clears the flag, and it is checked once per loop, so
					// a load in progress finishes first.
					if(Thread.interrupted())
						break;
	
				} 
			} catch (InterruptedException e) {
				// allow thread to exit
			}
		}
	}



	//Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		ImageView imageView;
		public BitmapDisplayer(Bitmap b, ImageView i){
			bitmap=b; 
			imageView=i;
		}
		public void run()
		{
			// A null bitmap leaves the view as it was cleared when the request was queued.
			if(bitmap!=null)
				imageView.setImageBitmap(bitmap);
		}
	}
}
